/*
 * Shows the dialog where the baby side's parent password is entered. The field is prefilled with
 * the stored password, decoded, and OK stores the trimmed input Base64-encoded in AppPreferences.
 * The password switch is turned off when OK leaves the field empty, or when Cancel is pressed with
 * no password stored. The dialog is not cancelable, so back or an outside tap cannot close it, and
 * any failure is recorded and reported with a toast.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreferenceCompat;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.nio.charset.Charset;

public class WifiDirectHelper2 {

    /**
     * Asks for the password the baby side requires from parents; leaving it empty or cancelling
     * without a stored password switches the option off again.
     */
    public static void showPasswordDialog(Activity activity, SwitchPreferenceCompat passwordSwitch) {
        try {
            // For a missing or closing activity it returns without a dialog and leaves the switch
            // as it is.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            // The layout is inflated with the builder's context so that it takes the dialog's
            // theme.
            final View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.hotspot_dialog_layout, null);
            final TextInputEditText textInput = dialogView.findViewById(R.id.hotspotNameInput);
            final TextView helpText = dialogView.findViewById(R.id.hotspotNameHint);

            textInput.setText(PasswordVerifier.decodeBase64(AppPreferences.getPassword()));
            if (textInput.getText() != null) {
                // Puts the cursor after the prefilled text.
                textInput.setSelection(textInput.getText().length());
            }

            String hint = AppUtils.getStringSafe(R.string.passwordLabel);
            if (helpText != null) {
                helpText.setText(hint);
                helpText.setVisibility(View.VISIBLE);
            }

            final AlertDialog dialog = builder
                    .setTitle(AppUtils.getStringSafe(R.string.connect_with_password))
                    .setView(dialogView)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.ok), (dialogInterface, which) -> {})
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .setCancelable(false)
                    .create();

            CrashHandler.setCustomValue("zm_dialog", hint);
            dialog.show();

            textInput.requestFocus();
            DialogUtils2.bindSubmitOnEnter(textInput, dialog);

            // The soft keyboard is requested 1000 ms later from the field's message queue, and
            // only when the input method manager is available.
            textInput.postDelayed(() -> {
                InputMethodManager imm = SystemServices.getInputMethodManager();
                if (imm != null) {
                    imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 1000);

            // getButton returns the buttons only once the dialog is shown, which is why these
            // handlers are set after show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Surrounding spaces are dropped, so "  abc " is stored as "abc"; null text counts
                // as empty.
                String input = textInput.getText() != null ? textInput.getText().toString().trim() : "";
                // Stored Base64-encoded, the form PasswordVerifier and AppUtils.validateRequest decode.
                AppPreferences.setPassword(Base64.encodeToString(input.getBytes(Charset.defaultCharset()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                // Empty input still overwrites the stored password before the switch goes off.
                if (TextUtils.isEmpty(input)) {
                    passwordSwitch.setChecked(false);
                }
                dialog.dismiss();
            });

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                // Cancel keeps an already stored password and leaves the switch on; only when none
                // is stored does it switch off.
                if (AppPreferences.getPassword().isEmpty()) {
                    passwordSwitch.setChecked(false);
                }
                dialog.dismiss();
            });

        } catch (Throwable e) {
            CrashHandler.recordError(e);
            ToastHelper.showDefaultToast(activity);
        }
    }
}
