package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmevia.babycam.R.Id;
import com.obmevia.babycam.R.Layout;
import com.obmevia.babycam.R.StringRes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CheckboxDialog {

    /**
     * Shows a dialog whose checkbox stores the night-vision "don't show again" preference.
     */
    public static void showCheckboxDialog(Activity currentActivity) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(currentActivity);
            View vci = LayoutInflater.from(builder.getContext()).inflate(Layout.CHECKBOX_DIALOG, null);
            CheckBox checkBox = vci.findViewById(Id.DONT_SHOW_CHECKBOX);
            TextView textView = vci.findViewById(Id.DONT_SHOW_HINT);
            // The preference changes on every toggle, not only when OK is pressed.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.setNightVisionPopupInfoDontShowAgain(isChecked));
            String hint = AppUtils.getStringSafe(StringRes.ALERT_HINT);
            // A null hint view is skipped so a layout without it still shows the dialog.
            if (textView != null) {
                textView.setText(hint);
                textView.setVisibility(View.VISIBLE);
            }

            Dialog dialog = builder.setTitle(AppUtils.getStringSafe(StringRes.CHECKBOX_DIALOG_TITLE)).setView(vci).setCancelable(true).setPositiveButton(AppUtils.getStringSafe(StringRes.OK), null).create();

            // A finishing activity cannot show a dialog, so it is skipped.
            if (!currentActivity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", hint);
                dialog.show();
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }

    }

}
