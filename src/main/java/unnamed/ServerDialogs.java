/*
 * Shows a warning dialog on the server screen with two choices: open settings, which finishes the
 * server first, or restart. The exit flag decides whether back or outside taps can dismiss the
 * dialog and whether the restart button ends the server.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Dialog;

import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.settings.SettingsActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ServerDialogs {

    public static void showServerDialog(final ServerActivity activity, boolean exit) {
        try {
            String message = AppUtils.getStringSafe(R.string.serverWarningMessage);
            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.goToSettings, (dialog, which) -> {
                        activity.finishServer(false);
                        activity.startActivityChecked(SettingsActivity.class);
                    })
                    .setNegativeButton(R.string.restartButton, (dialog, which) -> {
                        // Restart acts only when exit is true, and then finishes the server only
                        // when there is no network or the connection is cellular; otherwise it
                        // just closes the dialog.
                        if (exit) {
                            if (!WifiHelper.isNetworkConnected() || WifiHelper.isCellularConnected()) {
                                activity.finishServer(true);
                            }
                        }
                    })
                    .setTitle("\u26A0\uFE0F")
                    .setMessage(message)
                    .setCancelable(!exit);
            Dialog dialog = alertBuilder.create();
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
