/*
 * Shows a confirm/cancel dialog on the client activity, at most one at a time, using the static
 * dialogShowing flag as the guard. Confirming sets the activity's clientDialogAccepted to true.
 * Dismissing or cancelling clears the flag so the dialog can be shown again. Any exception is
 * passed to CrashHandler instead of propagating.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Helper class showing important dialogs on the client.
 */
public class ClientDialogs {

    /** Avoids showing this dialog twice. */
    public static boolean dialogShowing;
    public static float pendingPercentage;
    public static boolean muted;

    /** Shows the client dialog, unless it is already showing. */
    public static void showDialog(ClientActivity activity) {
        try {
            if (!dialogShowing) {
                String msg = AppUtils.getStringSafe(R.string.client_dialog_message);
                // Only the positive button records acceptance; the negative button has no listener
                // and just closes the dialog.
                DialogInterface.OnClickListener listener = (dialog, id) -> activity.clientDialogAccepted = true;

                Dialog dialog = new MaterialAlertDialogBuilder(activity)
                        .setPositiveButton(AppUtils.getStringSafe(R.string.client_dialog_confirm), listener)
                        .setNegativeButton(AppUtils.getStringSafe(R.string.client_dialog_cancel), null)
                        .setMessage(msg)
                        .setTitle(AppUtils.getStringSafe(R.string.client_dialog_title))
                        .setCancelable(true)
                        .setOnDismissListener(dialogInterface -> dialogShowing = false)
                        .setOnCancelListener(dialogInterface -> dialogShowing = false)
                        .create();

                if (!activity.isFinishing()) {
                    CrashHandler.setCustomValue("zm_dialog", msg);
                    dialog.show();
                    // The flag is set only after show() returns, so a finishing activity leaves it
                    // false and a later call may still show the dialog.
                    dialogShowing = true;
                }
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
