/*
 * Shows a one-button message dialog, but only while the activity is non-null, not finishing and
 * not destroyed. Any failure goes to CrashHandler instead of the caller.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MessageDialogHelper {
    public static void showMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        try {
            if (activity != null) {
                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        // The dialog is cancelable only when no listener is given, so a dialog
                        // with a listener can be closed only through its OK button.
                        Dialog dialog = new MaterialAlertDialogBuilder(activity)
                                .setPositiveButton(R.string.ok, listener)
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(listener == null)
                                .create();


                        // Finishing is checked again just before show, and the message is stored
                        // under the crash key "zm_dialog" so a crash while it is visible carries
                        // its text.
                        if (!activity.isFinishing()) {
                            CrashHandler.setCustomValue("zm_dialog", message);
                            dialog.show();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
