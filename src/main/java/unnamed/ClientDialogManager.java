/*
 * Manages one server-search confirmation dialog at a time for the client activity, using static
 * fields guarded by the class lock. showServerChanged either shows the dialog or, when the user
 * accepted it before or the connection uses mobile data, dismisses any dialog and starts the
 * server search directly. Accepting dismisses the dialog, starts the search and sets
 * positiveClicked, so later calls skip the prompt. Cancelling only dismisses. Errors go to
 * CrashHandler instead of propagating.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Gestiona los diálogos de la actividad cliente.
 */
public class ClientDialogManager {

    public static AlertDialog dialog;
    public static boolean dialogShowing = false;
    public static boolean positiveClicked = false;
    public static boolean startedOnMobileData;

    public static synchronized boolean canSwitchServer() {
        return !dialogShowing;
    }

    public static synchronized void dismissDialog(ClientActivity activity) {
        try {
            if (dialog != null) {
                // The flag is cleared even when the activity is gone, so canSwitchServer allows a
                // new dialog. The reference below is dropped in both cases.
                dialogShowing = false;
                // Dismissing the dialog of a finishing or destroyed activity is skipped.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public static synchronized boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * Muestra el diálogo, o lanza directamente la búsqueda si ya se aceptó antes o se usan datos móviles.
     */
    public static synchronized void showServerChanged(ClientActivity activity) {
        try {
            // Does nothing while a dialog is showing or when there is no activity.
            if (!canSwitchServer() || activity == null) return;
            if (!positiveClicked && !AppPreferences.isConnectionMobileData()) {
                String mymessage = AppUtils.getStringSafe(R.string.server_search_message);
                AlertDialog localDialog = new MaterialAlertDialogBuilder(activity)
                        .setPositiveButton(AppUtils.getStringSafe(R.string.server_search_button), (d, w) -> {
                            // Runs later from the button click and re-enters the synchronized
                            // dismissDialog, which clears the showing flag before the search
                            // starts.
                            dismissDialog(activity);
                            ConnectionChecker.startServerSearch(activity);
                            // While this stays true, later calls go straight to the else branch
                            // and never prompt again.
                            positiveClicked = true;
                        })
                        .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), (d, w) -> dismissDialog(activity))
                        .setMessage(mymessage)
                        .setTitle("⚠️")
                        .setCancelable(false)
                        .create();

                // The fields are recorded only after show. If the activity is finishing, the built
                // dialog is discarded and the state stays unchanged.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    CrashHandler.setCustomValue("zm_dialog", mymessage);
                    localDialog.show();
                    dialogShowing = true;
                    dialog = localDialog;
                }
            } else {
                dismissDialog(activity);
                ConnectionChecker.startServerSearch(activity);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
