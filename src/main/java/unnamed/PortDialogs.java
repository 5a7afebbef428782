/*
 * Shows a dialog that edits the server port stored in AppPreferences and mirrors the saved value
 * in a preference summary. Input passes through AppUtils.normalizeDigits. The positive button is
 * rewired after show(), so rejected input keeps the dialog open. An empty field saves the default
 * port. The ports 8080 and 8443 are saved directly. Any other port from 1024 to 65535 outside the
 * blocked set is saved only after a confirmation dialog. Errors are recorded, never thrown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

public class PortDialogs {
    @SuppressLint("SetTextI18n")
    public static void showPortDialog(final Activity activity, final Preference preference) {
        try {
            // Asegurarse de que la actividad sigue existiendo y no ha sido destruida.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Starts at 8080 and becomes 8443 when remote config makes HTTPS the default. This
            // value serves as the hint and as the port saved for empty input.
            int port = 8080;
            final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
            View dialogLayout = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_port, null);
            final TextInputEditText portEditText = dialogLayout.findViewById(R.id.port_input);
            portEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            final TextView supportText = (TextView) dialogLayout.findViewById(R.id.port_support_text);

            portEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // The filter replaces each inserted span with normalizeDigits' result for it, so typed
            // and pasted text are both converted before reaching the field.
            portEditText.setFilters(new InputFilter[]{
                    (source, start, end, dest, dstart, dend) -> AppUtils.normalizeDigits(source.subSequence(start, end).toString())
            });
            // The field is prefilled with the stored port and the cursor is placed at its end.
            portEditText.setText(AppPreferences.getPort() + "");
            if (portEditText.getText() != null) {
                portEditText.setSelection(portEditText.getText().length());
            }
            if (RemoteConfigHelper.isUseHttpsByDefault()) {
                port = 8443;
            }
            portEditText.setHint(port + "");
            String dialogMessage = AppUtils.getStringSafe(R.string.port_message);
            if (supportText != null) {
                supportText.setText(dialogMessage);
                supportText.setVisibility(View.VISIBLE);
            }
            portEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // This title goes only to the crash-log key; the dialog itself shows the set_title
            // string.
            String title = AppUtils.getStringSafe(R.string.port_title);
            // Configuración final del diálogo
            final AlertDialog alertDialog = dialogBuilder
                    .setTitle(AppUtils.getStringSafe(R.string.set_title))
                    .setView(dialogLayout)
                    .setCancelable(true)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.send_positive_button), null)
                    .setNegativeButton(AppUtils.getStringSafe(R.string.send_negative_button), null)
                    .create();
            // Final copy of the default so the button lambda below can capture it.
            final int defaultPort = port;
            // Checks the activity again, since it may have finished while the dialog was being
            // built.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                CrashHandler.setCustomValue("zm_dialog", title);
                alertDialog.show();
                portEditText.requestFocus();
                DialogUtils2.bindSubmitOnEnter(portEditText, alertDialog);
                // The keyboard is requested 1000 ms after focus, and only if the input manager
                // service is available.
                portEditText.postDelayed(() -> {
                    InputMethodManager imm = SystemServices.getInputMethodManager();
                    if (null != imm) {
                        imm.showSoftInput(portEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 1000);
                // Setting the listener on the shown dialog's button replaces AlertDialog's
                // automatic dismiss. Each rejected branch below therefore just returns and leaves
                // the dialog open.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    // The text is normalized again and trimmed; null text is treated as empty.
                    String portStr = portEditText.getText() != null ? AppUtils.normalizeDigits(portEditText.getText().toString().trim()) : "";
                    // Example: with HTTPS as the default, an empty field saves 8443 and shows
                    // "8443" as the summary.
                    if (portStr.isEmpty()) {
                        preference.setSummary(defaultPort + "");
                        AppPreferences.setPort(defaultPort);
                        alertDialog.dismiss();
                        return;
                    }
                    if (!AppUtils.isInteger(portStr)) {
                        portEditText.setTextColor(Color.RED);
                        return;
                    }
                    int portNumber = Integer.parseInt(portStr);

                    // Example: 80 and 70000 are both rejected, turning the text red without
                    // closing the dialog.
                    if (portNumber < 1024 || portNumber > 65535) {
                        portEditText.setTextColor(Color.RED);
                        return;
                    }

                    // These four ports are refused even though they lie in range, and a short
                    // toast is shown.
                    if (portNumber == 6060 || portNumber == 8081 ||
                            portNumber == 8082 || portNumber == 50002) {
                        portEditText.setTextColor(Color.RED);
                        ToastHelper.showShortToast(activity, "🚫");
                        return;
                    }

                    // Runs only if the confirmation is accepted. It saves the port, closes the
                    // port dialog and logs the analytics event, and records any error.
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        try {
                            preference.setSummary(portStr);
                            AppPreferences.setPort(portNumber);
                            alertDialog.dismiss();
                            UtilsFirebaseEvent.portChanged(portNumber);
                        } catch (Throwable e) {
                            CrashHandler.recordError(e);
                        }
                    };
                    // The two standard ports skip confirmation, and the analytics event fires only
                    // when the value differs from the stored one.
                    if (portNumber == 8080 || portNumber == 8443) {
                        if (AppPreferences.getPort() != portNumber) {
                            UtilsFirebaseEvent.portChanged(portNumber);
                        }
                        preference.setSummary(portStr);
                        AppPreferences.setPort(portNumber);
                        alertDialog.dismiss();
                        return;
                    }
                    // Example: 9000 opens a confirmation with the port_recommend text. Nothing is
                    // saved unless its positive button runs the listener.
                    DialogHelper2.showConfirmDialog(
                            activity,
                            null,
                            AppUtils.getStringSafe(R.string.port_recommend),
                            listener,
                            null,
                            true
                    );
                });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
