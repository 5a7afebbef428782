/*
 * Shows a one-button message dialog on the activity, records the message for crash reports first,
 * and sends any failure to CrashHandler.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DialogUtils {
	public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
		try {
			Dialog dialog = new MaterialAlertDialogBuilder(activity)
					.setPositiveButton(R.string.ok, listener)
					.setMessage(message)
					.setCancelable(listener == null)
					.create();
			if (!activity.isFinishing()) {
				CrashHandler.setCustomValue("zm_dialog", message);
				dialog.show();
			}
		} catch (Throwable t) {
			CrashHandler.recordError(t);
		}
	}
}
