/*
 * Shows a bell-titled reminder whose OK button requests the notification permission. Nothing is
 * shown while the activity is finishing, and failures are recorded rather than thrown.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ReminderDialog {

    public static void showReminder(Activity context) {
        try {
            var message = AppUtils.getStringSafe(R.string.reminderMessage);
            var dialog = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.ok), (positive, dismiss) -> PermissionUtils.requestNotificationPermission(context))
                    .setMessage(message)
                    .setTitle("🔔")
                    .create();
            if (!context.isFinishing()) {
                // The message is stored as a crash key just before showing.
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

}
