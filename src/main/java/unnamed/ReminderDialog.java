package unnamed;

import android.app.Activity;

import com.obmevia.babycam.Resources.StringRes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shows the notification reminder; OK requests the notification permission.
 */
public class ReminderDialog {

    public static void showReminder(Activity context) {
        try {
            var message = AppUtils.getStringSafe(StringRes.reminderMessage);
            var dialog = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(AppUtils.getStringSafe(StringRes.ok), (positive, dismiss) -> PermissionUtils.requestNotificationPermission(context))
                    .setMessage(message)
                    .setTitle("🔔")
                    .create();
            // Showing on a finishing activity would fail, so the dialog is built but silently
            // dropped.
            if (!context.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

}
