package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obmevia.babycam.R;

/**
 * Warns before the lullaby volume slider goes above its safe range. The client keeps the slider
 * value from before the drag in previousValue and sets limited while the slider was held back.
 */
public class SensitivityWarningDialog {

    public static float previousValue;
    public static boolean limited;
    public static boolean showing;

    public static void show(Activity activity) {
        try {
            // Keeps dialogs from stacking while the slider keeps firing; the dismiss listener
            // clears the flag.
            if (showing) {
                return;
            }
            String message = AppUtils.getStringSafe(R.string.lullaby_volume_warning);
            Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setTitle("\u26a0\ufe0f")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dialogInterface -> showing = false)
                    .create();
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
                // Set only after a real show, so a skipped or failed show leaves it false and a
                // later call can try again.
                showing = true;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
