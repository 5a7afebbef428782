package unnamed;

import android.app.Activity;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Confirms a completed purchase; onClose runs once the dialog is closed by its button or, when
 * cancelable, by back or an outside tap.
 */
public class PurchaseCompleteDialog {

    public static void show(Activity activity, Runnable onClose, boolean cancelable) {
        try {
            // With no usable activity, onClose still runs at once so the caller's flow goes on
            // without the dialog.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (onClose != null) onClose.run();
                return;
            }
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(AppUtils.getStringSafe(R.string.premium_purchased))
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> {
                        if (onClose != null) onClose.run();
                    })
                    .show();
        } catch (Throwable t) {
            // A failure still runs onClose so the caller is not left waiting.
            CrashHandler.recordError(t);
            if (onClose != null) onClose.run();
        }
    }
}
