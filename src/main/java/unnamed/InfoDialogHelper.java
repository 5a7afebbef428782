package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.obmevia.babycam.AppResources.StringRes;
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
			final String dialogBody = AppUtils.getStringSafe(StringRes.INFO_MESSAGE);
			Dialog dialog = new MaterialAlertDialogBuilder(context)
			.setPositiveButton(AppUtils.getStringSafe(StringRes.OK_BUTTON), null)
			.setMessage(dialogBody)
			.setTitle(AppUtils.getStringSafe(StringRes.INFO_TITLE)).create();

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
