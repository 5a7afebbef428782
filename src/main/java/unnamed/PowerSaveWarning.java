/*
 * Shows a one-button dialog advising the user to leave power save mode. It appears only when the
 * activity's skipRestart is false, a PowerManager is available, and that PowerManager reports
 * power save mode on. Errors are recorded with CrashHandler instead of being thrown.
 */
package unnamed;

import android.app.Dialog;
import android.os.PowerManager;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PowerSaveWarning {

    /** Shows a dialog to recommend the user to disable power save mode. */
    public static void showPowerSaveWarning(CustomActivity activity) {
        if (activity.skipRestart) {
            return;
        }
        try {
            PowerManager powerManager = SystemServices.getPowerManager();
            // A missing PowerManager is treated the same as power save being off, so nothing is
            // shown.
            if (powerManager == null || !powerManager.isPowerSaveMode()) {
                return;
            }

            String message = AppUtils.getStringSafe(R.string.power_save_message);
            Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.power_save_confirm), null)
                    .setMessage(message)
                    .setTitle("\uD83D\uDD0B\u267B\uFE0F")
                    .create();

            // Crash keys are set only when the dialog is actually shown.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("powerSaveEnabled", "true");
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
