/*
 * Shows a non-cancellable warning with a fixed message under the given title. Its neutral button
 * opens the app's settings page through PermissionUtils, and its OK button runs the caller's
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class WarningDialog {

    public static void showWarning(Activity activity, String title, DialogInterface.OnClickListener okListener) {
        try {
            String message = AppUtils.getStringSafe(R.string.WARNING_MESSAGE);
            final Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.OK_BUTTON, okListener)
                    .setNeutralButton(R.string.NEUTRAL_BUTTON, (dialogInterface, i) -> PermissionUtils.openAppSettings(activity))
                    .setTitle("⚠️ " + title).setMessage(message)
                    .setCancelable(false)
                    .create();
            // Nothing is shown for a finishing activity; otherwise the message is stored as a
            // crash key just before the dialog appears.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
