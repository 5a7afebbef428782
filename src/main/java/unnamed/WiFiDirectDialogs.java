/*
 * Shows three location prompts in a WiFiDirectActivity. They share the pairing message and the
 * enable-location title and differ in what the positive button does: turn on location, request
 * location permissions, or open settings. Each dialog is shown only while the activity is not
 * finishing, after its message is set as the zm_dialog crash key. Build and show errors are
 * recorded instead of thrown.
 */
package unnamed;

import android.content.Intent;

import com.obmevia.babycam.R;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;

/**
 * Helper class for managing WiFi Direct permission dialogs
 */
public class WiFiDirectDialogs {

    /**
     * This prompt has only a positive button, which hands off to PermissionUtils.enableLocation.
     */
    public static void showLocationPrompt(final WiFiDirectActivity activity) {
        try {
            String message = AppUtils.getStringSafe(R.string.pairing);
            final android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.send_positive_button), (dialog2, which) -> PermissionUtils.enableLocation(activity))
                    .setMessage(message)
                    .setTitle(AppUtils.getStringSafe(R.string.enable_location))
                    .create();

            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Same as showLocationPrompt, except the button requests location permissions through
     * PermissionUtils.
     */
    public static void showWifiDirectPrompt(final WiFiDirectActivity activity) {
        try {
            String message = AppUtils.getStringSafe(R.string.pairing);
            final android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.send_positive_button), (dialog2, which) -> PermissionUtils.requestLocationPermissions(activity))
                    .setMessage(message)
                    .setTitle(AppUtils.getStringSafe(R.string.enable_location))
                    .create();

            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * The only prompt with a negative button, which closes the dialog with no other action.
     */
    public static void showLocationSettingsPrompt(final WiFiDirectActivity activity) {
        try {
            String message = AppUtils.getStringSafe(R.string.pairing);
            final android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.wifi_settings), (dialog2, which) -> {
                        try {
                            // Opens location source settings with request code 516. If that launch
                            // throws, for example ActivityNotFoundException, the general settings
                            // screen is tried instead.
                            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 516);
                        } catch (Throwable e) {
                            try {
                                activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            } catch (Throwable e2) {
                                // Both launches failed; the error is recorded and an error
                                // snackbar is shown.
                                CrashHandler.recordError(e2);
                                SnackbarHelper.showErrorSnackbar(activity);
                            }
                        }
                    })
                    .setNegativeButton(AppUtils.getStringSafe(R.string.send_negative_button), null)
                    .setMessage(message)
                    .setTitle(AppUtils.getStringSafe(R.string.enable_location))
                    .create();

            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            // Unlike the other two prompts, a failure here also shows an error snackbar.
            CrashHandler.recordError(e);
            SnackbarHelper.showErrorSnackbar(activity);
        }
    }
}
