/*
 * Shows at most one modal error dialog at a time on the current activity, with the static
 * canShowDialog flag as the gate. Pressing OK reopens the gate and, for status 403, makes the
 * client activity leave.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Dialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.ErrorResponse;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ErrorDialog {
    /**
     * Cleared only after a dialog is actually shown, and set back to true when OK is pressed or
     * showing fails. While it is false, further calls do nothing.
     */
    public static boolean canShowDialog = true;

    public static void showErrorDialog(final ErrorResponse error, final int statusCode) {
        try {
            if (canShowDialog) {
                final Dialog dialog = new MaterialAlertDialogBuilder(CrashHandler.currentActivity)
                        .setPositiveButton(AppUtils.getStringSafe(R.string.OK),
                                (dialogInterface, i) -> {
                                    try {
                                        canShowDialog = true;
                                        ClientActivity clientActivity = AppState.clientActivity;
                                        // Status 403 with a live client activity leaves that
                                        // activity; any other code just closes the dialog.
                                        if (clientActivity != null && statusCode == 403) {

                                            clientActivity.leaveActivity(true);
                                        }

                                    } catch (Throwable e) {
                                        CrashHandler.recordError(e);
                                    }

                                })
                        .setMessage(error.getMessage())
                        .setTitle(error.getError())
                        .setCancelable(false).create();
                // The dialog cannot be cancelled, so after a successful show only OK resets the
                // flag. On a finishing activity nothing is shown and the flag stays true.
                if (!CrashHandler.currentActivity.isFinishing()) {

                    CrashHandler.setCustomValue("zm_dialog", error.getMessage());
                    dialog.show();
                    canShowDialog = false;
                }
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
            canShowDialog = true;
        }

    }
}
