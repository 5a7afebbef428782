/*
 * Shows a Material dialog whose checkbox sets the night-vision info "don't show again" preference;
 * no failure escapes the method.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CheckboxDialog {

    public static void showCheckboxDialog(Activity currentActivity) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(currentActivity);
            View vci = LayoutInflater.from(builder.getContext()).inflate(R.layout.checkbox_dialog, null);
            CheckBox checkBox = vci.findViewById(R.id.DONT_SHOW_CHECKBOX);
            TextView textView = vci.findViewById(R.id.DONT_SHOW_HINT);
            // The preference is written on every toggle, before the dialog closes, so unchecking
            // again writes false.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.setNightVisionPopupInfoDontShowAgain(isChecked));
            String hint = AppUtils.getStringSafe(R.string.ALERT_HINT);
            // The hint view may be absent from the layout; the dialog then shows without it.
            if (textView != null) {
                textView.setText(hint);
                textView.setVisibility(View.VISIBLE);
            }

            // A null listener on OK means the button only dismisses the dialog.
            Dialog dialog = builder.setTitle(AppUtils.getStringSafe(R.string.CHECKBOX_DIALOG_TITLE)).setView(vci).setCancelable(true).setPositiveButton(AppUtils.getStringSafe(R.string.OK), null).create();

            // Nothing is shown on a finishing activity. Any failure, including inflation, is
            // recorded and swallowed by the catch below.
            if (!currentActivity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", hint);
                dialog.show();
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }

    }

}
