/*
 * Shows a Material OK/Cancel confirmation with the given title, message, listeners and cancelable
 * flag.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DialogHelper2 {

    public static AlertDialog showConfirmDialog(Activity context, String title, String message, DialogInterface.OnClickListener onConfirmListener, DialogInterface.OnClickListener onCancelListener, boolean cancelable) {
        try {
            AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(R.string.ok, onConfirmListener)
                    .setNegativeButton(R.string.cancel, onCancelListener)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .create();
            // Shown only while the activity is not finishing, with the message stored as a crash
            // key first. Returns the shown dialog, or null if the activity is finishing or
            // building threw.
            if (!context.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
                return dialog;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return null;
    }

}
