/*
 * Shows a non-cancelable Material alert whose positive button leads the user to Wi-Fi setup. On
 * API 29 and later it opens the system Wi-Fi panel. On older versions it tries to switch Wi-Fi on
 * directly and falls back to a settings screen. onConfigured runs only on the older path, two
 * seconds after enableWifi returns true, and only if Wi-Fi then reports enabled. Errors while
 * building or showing the dialog, or inside the button handler, are caught and reported rather
 * than thrown to the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialog que guía al usuario para configurar su Wi-Fi.
 */
public class WifiSettingsDialog {

    public static void showWifiDialog(final CustomActivity activity, Runnable onConfigured) {
        try {
            // All texts come through AppUtils.getStringSafe, and the two message parts are joined
            // by a blank line.
            String message = AppUtils.getStringSafe(R.string.wifi_dialog_message)
                    + "\n\n" + AppUtils.getStringSafe(R.string.wifi_dialog_message_extra);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.wifi_dialog_open_settings), (dialog, which) -> {
                        try {
                            // From Q onward the panel is opened without waiting, so onConfigured
                            // is never called on this branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                activity.startActivitySafely(new Intent(Settings.Panel.ACTION_WIFI));
                            } else {
                                // When enableWifi returns false, the user is sent to a settings
                                // screen with a hint toast instead.
                                boolean isWifiOn = WifiHelper.enableWifi();
                                if (!isWifiOn) {
                                    // A default device name containing HUAWEI, in any letter case,
                                    // gets the Wi-Fi settings screen. Any other name gets the
                                    // wireless settings screen.
                                    boolean isHuawei = AppConstants.defaultDeviceName.toUpperCase().contains("HUAWEI");
                                    activity.startActivitySafely(isHuawei ? new Intent(Settings.ACTION_WIFI_SETTINGS) : new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                    activity.showToast(AppUtils.getStringSafe(R.string.wifi_enable_hint));
                                } else {
                                    SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.wifi_enabling));
                                    // Waits 2000 ms on the main handler before checking the state.
                                    // If Wi-Fi is still off by then, a hint snackbar is shown
                                    // instead of running onConfigured.
                                    AppUtils.getMainHandler().postDelayed(() -> {
                                        if (WifiHelper.isWifiEnabled2()) {
                                            onConfigured.run();
                                        } else {
                                            SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.wifi_enable_hint));
                                        }
                                    }, 2000);
                                }
                            }
                        } catch (Throwable ignored) {
                            // An exception inside the click handler only produces an error
                            // snackbar and is not passed to CrashHandler.
                            SnackbarHelper.showErrorSnackbar(activity);
                        }
                    })
                    .setNegativeButton(AppUtils.getStringSafe(R.string.dialog_cancel), null)
                    .setMessage(message)
                    .setTitle(R.string.wifi_dialog_title)
                    .setCancelable(false);

            Dialog dialog = builder.create();
            // The dialog is always built, but it is shown only while the activity is not
            // finishing.
            if (!activity.isFinishing()) {
                // Passes the message text to CrashHandler under the key zm_dialog just before
                // showing the dialog.
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable throwable) {
            // Any failure here, such as a string lookup or builder error, is recorded and
            // swallowed, so the caller gets no sign that the dialog did not appear.
            CrashHandler.recordError(throwable);
        }
    }
}
