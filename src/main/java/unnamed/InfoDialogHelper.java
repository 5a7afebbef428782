/*
 * Shows a Material info dialog with a localized title, message and an OK button whose null
 * listener only dismisses it. Any failure while building or showing the dialog is caught and sent
 * to CrashHandler.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Helper class for displaying informational dialogs.
 */
public class InfoDialogHelper {

	public InfoDialogHelper() {
		super();
	}

	/**
	 * Show an informational dialog.
	 */
	@SuppressWarnings("deprecation")
	public static void showInfoDialog(final Activity context) {
		try {
			final String dialogBody = AppUtils.getStringSafe(R.string.INFO_MESSAGE);
			Dialog dialog = new MaterialAlertDialogBuilder(context)
			.setPositiveButton(AppUtils.getStringSafe(R.string.OK_BUTTON), null)
			.setMessage(dialogBody)
			.setTitle(AppUtils.getStringSafe(R.string.INFO_TITLE)).create();

			// The dialog is already created at this point, so a finishing activity just drops it
			// unshown. The message is recorded as a crash key only when the dialog is really
			// shown.
			if (!context.isFinishing()) {
				CrashHandler.setCustomValue("zm_dialog", dialogBody);
				dialog.show();
			}
		} catch (Throwable th) {
			// Alert dialog cannot be created
			CrashHandler.recordError(th);
		}
	}
}
