/*
 * Shows a one-button warning dialog with the out-of-memory message, recording that message with
 * CrashHandler right before showing it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obmevia.babycam.R;

/**
 * Tells the user that the phone is running out of memory.
 */
public class MemoryWarningDialog {

    public static void show(Activity activity) {
        try {
            String message = AppUtils.getStringSafe(R.string.outOfMemoryMessage);
            Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setTitle("\u26a0\ufe0f")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
            // The dialog is built first but shown only while the activity is not finishing; any
            // failure while building or showing it is recorded with CrashHandler and not rethrown.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
