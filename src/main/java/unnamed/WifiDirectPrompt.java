/*
 * Shows a non-cancelable Wi-Fi prompt with two paths: open Wi-Fi settings now, or defer and get a
 * timed snackbar leading to the Wi-Fi Direct screen. The combined message is stored as a crash key
 * before showing, and nothing is shown while the activity is finishing. Any failure to build or
 * show the prompt is recorded.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class WifiDirectPrompt {

    public static void showWifiDirectPrompt(CustomActivity context) {
        try {
            String message = AppUtils.getStringSafe(R.string.wifiPromptMessage) + "\n\n" + AppUtils.getStringSafe(R.string.wifiPromptHint);
            var dialog = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.wifiSettingsButton),
                            (thisDialog, which) -> {
                                try {
                                    // Android 10 and later open the Wi-Fi settings panel and set
                                    // pendingWifiNotice, while older versions start the Wi-Fi
                                    // Direct task directly. If either throws, the general settings
                                    // screen opens instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        context.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
                                        AppState.pendingWifiNotice = true;
                                    } else {
                                        context.startWifiDirectTask();
                                    }
                                } catch (Throwable throwable) {
                                    context.startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
                                }
                            })
                    .setNegativeButton(AppUtils.getStringSafe(R.string.laterButton),
                            (thisDialog, which) -> {
                                // The snackbar stays for 5000 ms, and its action opens
                                // WiFiDirectActivity.
                                context.showActionSnackbarTimed(AppUtils.getStringSafe(R.string.wifiDirectSearchMessage),
                                        AppUtils.getStringSafe(R.string.wifiDirectActionLabel),
                                        5000,
                                        view -> context.startActivityChecked(WiFiDirectActivity.class));
                            })
                    .setMessage(message)
                    .setTitle("WiFi")
                    .setCancelable(false)
                    .create();
            if (!context.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }

    }

}
