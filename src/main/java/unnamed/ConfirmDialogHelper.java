/*
 * Builds a non-cancelable dialog with a title, a message and one OK button that runs nextAction.
 * It is shown only while the activity is not finishing. The shown dialog is returned, or null when
 * the activity is finishing or any step throws; a throw is recorded.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDialogHelper {
	
	public static AlertDialog showConfirmDialog(Activity activity, DialogInterface.OnClickListener nextAction) {
		try{
			String message = AppUtils.getStringSafe(R.string.dialog_message);
			
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
					.setPositiveButton(R.string.ok, nextAction)
					.setMessage(message)
					.setTitle(AppUtils.getStringSafe(R.string.dialog_title))
					.setCancelable(false);
			AlertDialog dialog = builder.create();
			
			if(!activity.isFinishing()){
				// The message is stored as a crash key before showing, so a later report carries
				// the dialog text.
				CrashHandler.setCustomValue("zm_dialog", message);
				dialog.show();
				return dialog;
			}
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
		return null;
	}
}
