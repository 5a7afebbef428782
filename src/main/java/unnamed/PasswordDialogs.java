/*
 * Shows a non-cancelable password dialog, optionally prefilled from the remembered value, and
 * passes an encoded form of the entry to PasswordController.checkPassword along with the dialog
 * and the caller's enPass. The entry is checked on the accept button, or at once on showing while
 * shouldPrompt is true and the field is prefilled. The static fields keep the latest dialog,
 * checkbox, entered text and auto-submit flag across calls.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class PasswordDialogs {
    public static MaterialCheckBox rememberCheckBox;
    public static AlertDialog dialog;
    public static String lastPassword;
    /**
     * Starts true; a manual submit or an empty field on showing clears it, after which showing no
     * longer auto-submits.
     */
    public static Boolean shouldPrompt = true;

    public static void showPasswordDialog(final ClientActivity ctx, final String enPass) {
        try {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);
            final View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_password, null);
            final TextInputEditText input = view.findViewById(R.id.password_input);
            final TextView hint = view.findViewById(R.id.dialog_message);
            rememberCheckBox = view.findViewById(R.id.remember_checkbox);
            rememberCheckBox.setVisibility(View.VISIBLE);

            final String theme1 = AppUtils.getStringSafe(R.string.password_message);
            if (hint != null) {
                hint.setText(theme1);
                hint.setVisibility(View.VISIBLE);
            }
            rememberCheckBox.setChecked(AppPreferences.isPasswordRememberEnabled());
            if (AppPreferences.isPasswordRememberEnabled()) {
                input.setText(AppPreferences.getPasswordRememberValue());
            }

            // The title is the string resource followed by a non-breaking space and one further
            // character; the dialog can only be left through its buttons.
            dialog = builder
                    .setTitle(AppUtils.getStringSafe(R.string.password_title) + (char) 0x00A0 + "\uD83D\uDD10")
                    .setCancelable(false)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.accept), null)
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), (di, w) -> ctx.leaveActivity(true))
                    .setView(view)
                    .create();

            // When the activity is finishing or destroyed the dialog is created and stored but
            // never shown or wired.
            if (!ctx.isFinishing() && !ctx.isDestroyed()) {
                CrashHandler.setCustomValue("zm_dialog", theme1);
                dialog.show();
                input.requestFocus();
                DialogUtils2.bindSubmitOnEnter(input, dialog);

                // The keyboard is raised after a one-second delay only when no password is
                // remembered.
                if (AppPreferences.getPasswordRememberValue().isEmpty()) {
                    input.postDelayed(() -> {
                        final InputMethodManager imm = SystemServices.getInputMethodManager();
                        if (imm != null) {
                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 1000);
                }

                final View.OnClickListener listener = button -> {
                    final String password = input.getText() != null ? input.getText().toString().trim() : "";
                    if (!password.isEmpty()) {
                        shouldPrompt = false;
                        lastPassword = password;

                        String hash;
                        // Servers reporting a nonzero version up to 2.29 get the password as
                        // URL-safe Base64 without padding or line breaks, so "ab" becomes "YWI"; a
                        // version of 0 or above 2.29 gets the lowercase hex SHA-256 of its UTF-8
                        // bytes, 64 characters long. A blank trimmed entry is ignored and the
                        // dialog stays open.
                        if (ctx.serverVersion != 0 && ctx.serverVersion <= 2.29F) {
                            hash = Base64.encodeToString(lastPassword.getBytes(Charset.defaultCharset()), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                        } else {
                            hash = Hashing.sha256().hashString(lastPassword, StandardCharsets.UTF_8).toString();
                        }

                        PasswordController.checkPassword(ctx, dialog, enPass, hash);
                    }
                };

                // getButton returns the button only once the dialog is shown, and a listener set
                // this way replaces the builder's null one so a click no longer dismisses the
                // dialog by itself.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);

                // A prefilled entry is encoded and checked just as on a click, but shouldPrompt is
                // not cleared here, so later showings retry it while the flag stays true; an empty
                // field clears the flag instead.
                if (shouldPrompt) {
                    final String password = input.getText() != null ? input.getText().toString().trim() : "";
                    if (!password.isEmpty()) {
                        lastPassword = password;

                        String hash;
                        if (ctx.serverVersion != 0 && ctx.serverVersion <= 2.29F) {
                            hash = Base64.encodeToString(lastPassword.getBytes(Charset.defaultCharset()), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                        } else {
                            hash = Hashing.sha256().hashString(lastPassword, StandardCharsets.UTF_8).toString();
                        }

                        PasswordController.checkPassword(ctx, dialog, enPass, hash);
                    } else {
                        shouldPrompt = false;
                    }
                }
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

}
