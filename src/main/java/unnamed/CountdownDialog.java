/*
 * Shows one error dialog at a time, wrapped in intro and footer strings, and counts it down. A
 * pool thread wakes every second and posts a message update to the main thread until
 * formatCountdown returns an empty string, then dismisses the dialog and calls the cancel
 * listener. The static dialogShowing flag is shared by both threads: it blocks a second dialog and
 * ends the loop, and it is cleared by the dismiss listener, on expiry, or when the activity
 * finishes.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Muestra un diálogo con cuenta regresiva que se cierra solo al expirar.
 */
public class CountdownDialog {

    /**
     * showDialog returns early while this is true, so dialogs never stack.
     */
    public static boolean dialogShowing = false;

    /**
     * Muestra un diálogo con cuenta regresiva basada en el momento de apertura.
     * Actualiza dinámicamente el mensaje del diálogo con el tiempo restante
     * y cierra automáticamente el diálogo al expirar, ejecutando el listener dado.
     */
    public static void showDialog(CustomActivity activity, String title, String message, DialogInterface.OnClickListener okDown, DialogInterface.OnClickListener cancelDown) {
        try {
            if (activity == null || dialogShowing) {
                return;
            }
            String finalMessage = AppUtils.getStringSafe(R.string.ERROR_DIALOG_INTRO) + "\n\n" + message + "\n\n" + AppUtils.getStringSafe(R.string.ERROR_DIALOG_FOOTER);
            final AlertDialog waitDialog = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.POSITIVE_BUTTON, okDown)
                    .setNegativeButton(R.string.NEGATIVE_BUTTON, cancelDown)
                    .setTitle(title).setMessage(finalMessage)
                    .setCancelable(false)
                    .create();
            // Clearing the flag on dismiss also covers button clicks, so the countdown loop stops
            // after any close.
            waitDialog.setOnDismissListener(d -> dialogShowing = false);
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", finalMessage);
                waitDialog.show();
                // The flag is set only after show, so a finishing activity leaves it false and no
                // countdown starts.
                dialogShowing = true;
                runCountdown(activity, waitDialog, finalMessage, System.currentTimeMillis(), cancelDown);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            activity.showDefaultSnackbar();
        }
    }

    public static void runCountdown(CustomActivity activity, AlertDialog waitDialog, String finalMessage, long timestamp, DialogInterface.OnClickListener cancelDown) {
        ThreadPoolHelper.executeQuietly(() -> {
            // The update runs later on the main thread, so one more update may be posted after the
            // dialog closes, and the isShowing check then ignores it.
            while (dialogShowing) {
                if (activity.isFinishing()) {
                    dialogShowing = false;
                    break;
                }
                activity.runOnMainThread(() -> {
                    if (!activity.isFinishing() && waitDialog.isShowing()) {
                        // The remaining time is computed from the opening timestamp on each tick,
                        // so late ticks don't add drift.
                        String timeLeft = AppUtils.formatCountdown(timestamp, 30);
                        if (!timeLeft.isEmpty()) {
                            String cdMessage = finalMessage + " ⏱️ " + timeLeft;
                            waitDialog.setMessage(cdMessage);
                        } else {
                            dialogShowing = false;
                            waitDialog.dismiss();
                            // Expiry acts like the negative button but passes a null dialog and 0
                            // as the which value, so the listener must accept a null
                            // DialogInterface.
                            cancelDown.onClick(null, 0);
                        }
                    }
                });
                ThreadPoolHelper.sleepMillis(1000L);
            }
        });
    }
}
