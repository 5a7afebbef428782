/*
 * Shows a network hint dialog at most once per process, with an OK button and a button that opens
 * the Wi-Fi Direct screen, and reports whether it was shown.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class NetworkHintDialog {

    /**
     * Static one-shot flag; once it is cleared, later calls return false for the rest of the
     * process.
     */
    public static boolean firstShowPending = true;

    public static boolean showNetworkHintDialog(Activity activity) {
        try {
            if (!firstShowPending) return false;
            // Cleared before the dialog is built, so a failure or a finishing activity still uses
            // up the single show.
            firstShowPending = false;
            String message = AppUtils.getStringSafe(R.string.networkHintMessage);
            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.okButton, null)
                    .setNeutralButton(R.string.openWifiDirect, (dialog, which) -> {
                        try {
                            activity.startActivity(new Intent(activity, WiFiDirectActivity.class));
                        } catch (Throwable e) {
                            CrashHandler.recordError(e);
                        }
                    })
                    .setMessage(message)
                    .setCancelable(false);
            Dialog dialog = alertBuilder.create();
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
                // True only when the dialog was actually shown.
                return true;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return false;
    }
}
