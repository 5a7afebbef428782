/*
 * Shows a premium prompt dialog whose positive button opens PremiumActivity. Every failure is
 * caught and reported rather than thrown.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obmevia.babycam.premium.PremiumActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PremiumDialogs {

    public static void showPremiumDialog(Activity activity) {
        try {
            // Skips a missing or closing activity, since showing a dialog on one would fail.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            String title = AppUtils.getStringSafe(R.string.TITLE);
            String message = AppUtils.getStringSafe(R.string.MESSAGE);

            Dialog alertDialog = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.POSITIVE),
                            (dialog, which) -> {
                                // A failure to start the premium screen shows an error snackbar
                                // instead of crashing.
                                try {
                                    Intent intent = new Intent(activity, PremiumActivity.class);
                                    activity.startActivity(intent);
                                } catch (Throwable th) {
                                    SnackbarHelper.showErrorSnackbar(activity);
                                }
                            })
                    .setNegativeButton(AppUtils.getStringSafe(R.string.NEGATIVE),
                            null)
                    .setMessage(message)
                    .setTitle(title)
                    .setCancelable(false)
                    .create();

            // Checked again because the activity may start finishing while the dialog is built.
            if (!activity.isFinishing()) {
                // Records the shown message under the crash key "zm_dialog" before showing.
                CrashHandler.setCustomValue("zm_" + "dialog", message);
                alertDialog.show();
            }
        } catch (Throwable th) {
            // Any failure, including one from show, is logged and the user gets a toast instead.
            CrashHandler.recordError(th);
            ToastHelper.showDefaultToast(activity);
        }
    }
}
