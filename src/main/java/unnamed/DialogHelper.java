/*
 * Shows a non-cancellable warning dialog with a fixed title and one OK button wired to the
 * caller's listener, so the only way to close it is through that button.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DialogHelper {

    public static void showWarningDialog(Activity activity, String message, DialogInterface.OnClickListener clickListener) {

        try {

            Dialog ad = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.ok, clickListener)
                    .setTitle("⚠️")
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
            // A finishing activity gets no dialog, and in that case the message is not recorded
            // under zm_dialog either.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                ad.show();
            }
        } catch (Throwable thr) {
            // A failure in building or showing the dialog is reported and swallowed, so the caller
            // never sees an exception.
            CrashHandler.recordError(thr);
        }
    }
}
