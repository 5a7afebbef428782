/*
 * Shows a Material dialog where the user edits the device name, prefilled from
 * AppState.getLocalAddress(). On accept, the trimmed text is saved with
 * AppPreferences.setDeviceNameCustom and the given preference's summary is refreshed. Any
 * throwable during setup is recorded through CrashHandler, and a generic toast is shown in its
 * place.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

public class DeviceNameDialog {

    public static void showDeviceNameDialog(Activity activity, Preference deviceNamePreference) {
        try {

            // Returns at once when there is no live activity to attach a dialog window to.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

            // Inflating with the builder's context gives the layout the dialog's Material theme.
            LayoutInflater themedInflater = LayoutInflater.from(builder.getContext());
            View dialogDeviceNameCustom = themedInflater.inflate(R.layout.dialog_device_name_custom, null);
            final TextInputEditText inputEmail = dialogDeviceNameCustom.findViewById(R.id.device_name_input);
            inputEmail.setHint(AppConstants.defaultDeviceName);
            inputEmail.setText(AppState.getLocalAddress());

            if (inputEmail.getText() != null) {
                // Puts the cursor after the prefilled text, so typing appends to it.
                int cursorPosition = inputEmail.getText().length();
                inputEmail.setSelection(cursorPosition);
            }

            AlertDialog dialog = builder.setTitle(AppUtils.getStringSafe(R.string.device_name))
                .setView(dialogDeviceNameCustom)
                .setPositiveButton(AppUtils.getStringSafe(R.string.accept), (dialogInterface, i) -> {
                })
                .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                .setCancelable(true)
                .create();

            if (!activity.isFinishing() && !activity.isDestroyed()) {

                // Tags later crash reports with the dialog that was open.
                CrashHandler.setCustomValue("zm_dialog", "DialogDeviceNameCustom");
                dialog.show();



                inputEmail.requestFocus();

                DialogUtils2.bindSubmitOnEnter(inputEmail,dialog);

                // Opens the keyboard after a 1000 ms delay, once the dialog is on screen; a null
                // manager simply skips it.
                inputEmail.postDelayed(() -> {
                    InputMethodManager imm = SystemServices.getInputMethodManager();
                    if (imm != null) {
                        imm.showSoftInput(inputEmail, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 1000);

                // The buttons get their own click listeners after show(), because getButton has no
                // button before the dialog is shown. Replacing the button's listener bypasses the
                // builder's empty one and its automatic dismissal, so the dialog closes only
                // through the explicit dismiss calls.
                Button buttonDeviceName = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonDeviceName.setOnClickListener(p -> {
                    // A null text becomes an empty name, and surrounding spaces are dropped, so "
                    // Crib  " is stored as "Crib".
                    final String deviceName = inputEmail.getText() != null ? inputEmail.getText().toString().trim() : "";
                    AppPreferences.setDeviceNameCustom(deviceName);
                    // The summary is read back from AppState rather than set to the typed text, so
                    // it shows whatever getLocalAddress() returns after the save.
                    deviceNamePreference.setSummary(AppState.getLocalAddress());
                    dialog.dismiss();
                });

                Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setOnClickListener(p -> dialog.dismiss());
            }

        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
            ToastHelper.showDefaultToast(activity);
        }
    }
}
