/*
 * Collects the Wi-Fi Direct group name and then its passphrase through two chained input dialogs,
 * saves both in preferences and writes them into the preference summary. The name dialog adds the
 * DIRECT- prefix when it is missing and, once the name validates, opens the passphrase dialog. On
 * Android 10 and later, both validators try building a Wi-Fi P2P config from the values and treat
 * any exception as invalid. The OK handlers are attached after show(), so a rejected entry keeps
 * its dialog open.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

public class HotspotDialogs {

    public static void showHotspotNameDialog(Activity activity,
                                             Preference wifiDirectPreference,
                                             SwitchPreferenceCompat wifiDirectSwitch) {
        try {
            // A missing, finishing or destroyed activity cannot host the dialog, so nothing is
            // shown.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            final View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.hotspot_dialog_layout, null);
            final TextInputEditText textInput = dialogView.findViewById(R.id.hotspotNameInput);
            final TextView helpText = dialogView.findViewById(R.id.hotspotNameHint);

            textInput.setHint("DIRECT-XYZ");
            // Pre-fills the saved name, or DIRECT-WIFI-BABYCAM when none is saved, and puts the
            // cursor at the end.
            textInput.setText(AppPreferences.getWifiDirectNetworkName().isEmpty() ? "DIRECT-WIFI-BABYCAM" : AppPreferences.getWifiDirectNetworkName());

            if (textInput.getText() != null) {
                textInput.setSelection(textInput.getText().length());
            }

            String hint = AppUtils.getStringSafe(R.string.hotspotNameMessage);
            if (helpText != null) {
                helpText.setText(hint);
                helpText.setVisibility(View.VISIBLE);
            }

            // The empty OK listener only makes the button exist. The real handler is set after
            // show(), because a builder listener always closes the dialog on click.
            final AlertDialog dialog = builder
                    .setTitle(AppUtils.getStringSafe(R.string.hotspotDialogTitle))
                    .setView(dialogView)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.ok), (dialogInterface, which) -> {})
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .setCancelable(false)
                    .create();

            // Checked again because the activity may have begun finishing while the dialog was
            // being built.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            CrashHandler.setCustomValue("zm_dialog", hint);
            dialog.show();

            textInput.requestFocus();

            // Configure input behavior
            DialogUtils2.bindSubmitOnEnter(textInput, dialog);

            // Show keyboard
            textInput.postDelayed(() -> {
                // Runs 1000 ms after show, giving the dialog time to take focus. A null
                // InputMethodManager skips the keyboard.
                InputMethodManager imm = SystemServices.getInputMethodManager();
                if (imm != null) {
                    imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 1000);

            // Trimmed input is checked in order: empty clears everything, a missing prefix is
            // added, a bare prefix becomes the default, then the name is validated. Each rewrite
            // returns without closing, so the user sees the corrected text and taps OK again:
            // MyCam becomes DIRECT-MyCam.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String input = textInput.getText() != null ? textInput.getText().toString().trim() : "";
                if (TextUtils.isEmpty(input)) {
                    // Empty name clears the saved name and password
                    AppPreferences.setWifiDirectNetworkName("");
                    AppPreferences.setWifiDirectNetworkPass("");
                    wifiDirectPreference.setSummary("");
                    wifiDirectSwitch.setChecked(true);
                    dialog.dismiss();
                    return;
                }
                if (!input.startsWith("DIRECT-")) {
                    // Add DIRECT- prefix
                    textInput.setText("DIRECT-" + input);
                    textInput.setSelection(textInput.getText().length());
                    return;
                }
                // Only reached with the prefix present. Input "DIRECT- " trims to DIRECT- and is
                // replaced by DIRECT-WIFI-BABYCAM.
                if (input.equals("DIRECT-")) {
                    textInput.setText("DIRECT-WIFI-BABYCAM");
                    textInput.setSelection(textInput.getText().length());
                    return;
                }

                // A valid name is saved and the dialog closed, then the summary shows the name
                // with the current passphrase before the passphrase dialog opens. An invalid name
                // shows a generic toast and keeps the dialog open.
                if (isValidNetworkName(input)) {
                    AppPreferences.setWifiDirectNetworkName(input);
                    dialog.dismiss();
                    // Update the preference summary
                    wifiDirectPreference.setSummary(AppUtils.getStringSafe(R.string.hotspotNameMessage) + " " + AppPreferences.getWifiDirectNetworkName() + "\n\n" +
                            AppUtils.getStringSafe(R.string.passwordLabel) + " " + AppPreferences.getWifiDirectNetworkPass());

                    // Now show password dialog
                    showPassphraseDialog(activity, wifiDirectPreference);
                } else {
                    ToastHelper.showDefaultToast(activity);
                }
            });

            // Handle cancel button
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                // If no name was ever saved, cancelling clears the summary and turns the switch
                // on, the same as submitting an empty name.
                dialog.dismiss();
                if (AppPreferences.getWifiDirectNetworkName().isEmpty()) {
                    wifiDirectPreference.setSummary("");
                    wifiDirectSwitch.setChecked(true);
                    dialog.dismiss();
                }
            });

        } catch (
                Throwable e) {
            // Any failure while building the dialog is recorded and reported to the user with a
            // generic toast.
            CrashHandler.recordError(e);
            ToastHelper.showDefaultToast(activity);
        }
    }

    /**
     * Reuses the name dialog's layout for the passphrase. It checks the activity only just before
     * showing, not before building.
     */
    public static void showPassphraseDialog(Activity activity,
                                            Preference wifiDirectPreference) {
        try {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            final View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.hotspot_dialog_layout, null);
            final TextInputEditText textInput = dialogView.findViewById(R.id.hotspotNameInput);
            final TextView helpText = dialogView.findViewById(R.id.hotspotNameHint);
            // Set initial value
            String randomPassword = AppUtils.randomId();
            // The random id is generated once per dialog. It shows as the hint and becomes the
            // passphrase if OK is tapped on an empty field.
            textInput.setHint(randomPassword);
            textInput.setText(AppPreferences.getWifiDirectNetworkPass());

            if (textInput.getText() != null) {
                textInput.setSelection(textInput.getText().length());
            }

            String hint = AppUtils.getStringSafe(R.string.passwordLabel);
            if (helpText != null) {
                helpText.setText(hint);
                helpText.setVisibility(View.VISIBLE);
            }

            final AlertDialog dialog = builder
                    .setTitle(AppUtils.getStringSafe(R.string.hotspotDialogTitle))
                    .setView(dialogView)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.ok), (dialogInterface, which) -> {})
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .setCancelable(false)
                    .create();

            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            CrashHandler.setCustomValue("zm_dialog", hint);
            dialog.show();

            textInput.requestFocus();

            // Configure input behavior
            DialogUtils2.bindSubmitOnEnter(textInput, dialog);

            // Show keyboard
            textInput.postDelayed(() -> {
                InputMethodManager imm = SystemServices.getInputMethodManager();
                if (imm != null) {
                    imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 1000);

            // Empty input saves the generated passphrase. Otherwise, input must have at least 8
            // characters and pass isValidPassphrase, or a long toast explains and the dialog stays
            // open. For example, "abc" is refused as too short.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String input = textInput.getText() != null ? textInput.getText().toString().trim() : "";

                if (TextUtils.isEmpty(input)) {
                    // Set default random password
                    AppPreferences.setWifiDirectNetworkPass(randomPassword);
                } else {
                    if (input.length() < 8) {
                        ToastHelper.showLongToast(activity,
                                AppUtils.getStringSafe(R.string.passphraseTooShort));
                        return; // Don't dismiss dialog
                    }

                    if (!isValidPassphrase(input)) {
                        ToastHelper.showLongToast(activity,
                                AppUtils.getStringSafe(R.string.passphraseInvalid));
                        return; // Don't dismiss dialog
                    }

                    // Valid custom password
                    AppPreferences.setWifiDirectNetworkPass(input);
                }
                // Reached only after a passphrase is saved, so the summary always shows a stored
                // value.
                dialog.dismiss();

                wifiDirectPreference.setSummary(AppUtils.getStringSafe(R.string.hotspotNameMessage) + " " + AppPreferences.getWifiDirectNetworkName() + "\n\n" +
                        AppUtils.getStringSafe(R.string.passwordLabel) + " " + AppPreferences.getWifiDirectNetworkPass());

            });

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                dialog.dismiss();
                wifiDirectPreference.setSummary(AppUtils.getStringSafe(R.string.hotspotNameMessage) + " " + AppPreferences.getWifiDirectNetworkName() + "\n\n" +
                        AppUtils.getStringSafe(R.string.passwordLabel) + " " + AppPreferences.getWifiDirectNetworkPass());

            });
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            ToastHelper.showDefaultToast(activity);
        }
    }


    /**
     * Rejects non-printable text and anything over 63 characters after trimming. Combined with the
     * dialog's 8-character minimum, accepted passphrases are 8 to 63 characters long. On Android
     * 10 and later, the P2P builder must also accept the passphrase together with the saved name.
     */
    public static boolean isValidPassphrase(String passphrase) {
        try {
            if (!AppUtils.isPrintable(passphrase)) {
                return false;
            }
            if (passphrase.trim().length() > 63) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiDirectHelper.prepare();
                WifiP2pBuilderFactory.newBuilder().setNetworkName(AppPreferences.getWifiDirectNetworkName()).setPassphrase(passphrase).build();
            }
            return true;
        } catch (Throwable throwable) {
            return false;
        }

    }

    /**
     * Below Android 10 any name is accepted. From 10 on, a name is valid only if building a config
     * with it throws nothing.
     */
    public static boolean isValidNetworkName(String networkName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiDirectHelper.prepare();
                // Checks the name with the saved passphrase, or a generated one while none is saved.
                String passphrase = AppPreferences.getWifiDirectNetworkPass();
                WifiP2pBuilderFactory.newBuilder().setNetworkName(networkName).setPassphrase(passphrase.isEmpty() ? AppUtils.randomId() : passphrase).build();
            }
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }
}
