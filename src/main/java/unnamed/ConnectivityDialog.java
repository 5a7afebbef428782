/*
 * Shows a dialog that cannot be cancelled, telling the user about connectivity. One button opens
 * network settings and the other offers Wi-Fi Direct as an alternative. The dialog appears only if
 * the activity is not finishing, and any failure is recorded rather than thrown.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConnectivityDialog {

    public static void showConnectivityDialog(final CustomActivity activity) {
        try {
            String message = AppUtils.getStringSafe(R.string.connectivityMessage);
            // The alternative button shows a 5-second snackbar whose action opens
            // WiFiDirectActivity.
            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.openSettingsButton), (dialog, which) -> {
                        try {
                            // Android 10 and later open the system internet connectivity panel and
                            // set pendingWifiNotice; older versions start the Wi-Fi Direct task
                            // instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                activity.startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
                                AppState.pendingWifiNotice = true;
                            } else activity.startWifiDirectTask();
                        } catch (Throwable e) {
                            // If launching fails, the general settings screen opens as a fallback.
                            activity.startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
                        }
                    })
                    .setNegativeButton(AppUtils.getStringSafe(R.string.alternativeButton), (dialog, which) ->
                            activity.showActionSnackbarTimed(
                                    AppUtils.getStringSafe(R.string.alternativeMessage),
                                    AppUtils.getStringSafe(R.string.openWifiDirect),
                                    5000,
                                    v -> activity.startActivityChecked(WiFiDirectActivity.class)
                            ))
                    .setMessage(message)
                    .setTitle(AppUtils.getStringSafe(R.string.connectivityTitle))
                    .setCancelable(false);
            Dialog dialog = alertBuilder.create();
            if (!activity.isFinishing()) {
                // The message is attached to crash reports under the key zm_dialog right before
                // the dialog appears.
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
