/*
 * Shows a dialog for entering the server address and passes the accepted text to a
 * ClientChooseActivity. It has two modes. In IPv4 mode, where WifiHelper.isVpnActive() is true and
 * isClearAddress is false, input is filtered to partial IPv4 text, prefilled with the local
 * network prefix and checked as IPv4 on submit. In free-form mode, used otherwise, any address or
 * DNS name is accepted and prefilled from stored remote addresses. The neutral button reopens the
 * dialog in free-form mode, and the static savedAddress carries the last submitted text into later
 * dialogs and into applyServerAddress.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

public class IpAddressDialog {

    /**
     * maskedAddress is the local address with its last part shown as "XXX". applyServerAddress
     * reads savedAddress instead of taking a parameter, so savedAddress must be set before that
     * call.
     */
    public static String maskedAddress = "", savedAddress = "";

    public static void showServerAddressDialog(Activity activity, boolean isShowIpKeyboard, boolean isClearAddress) {

        try {
            // Only lets through a partial IPv4 address whose parts are at most 255
            InputFilter ipAddressFilter = (source, start, end, dest, dstart, dend) -> {

                try {
                    String newString = AppUtils.normalizeDigits(source.subSequence(start, end).toString());

                    // Text that starts with "[" is treated as bracketed IPv6 and let through
                    // unchecked, because returning null keeps the typed characters as they are.
                    if (dest.toString().startsWith("[") || source.toString().startsWith("[")) {
                        return null;
                    }

                    // Only insertions are checked; a deletion has end == start and reaches return
                    // null, which accepts it.
                    if (end > start) {
                        String destTxt = dest.toString();
                        String resultingTxt = destTxt.substring(0, dstart)
                                + newString
                                + destTxt.substring(dend);

                        // The pattern allows up to four dot-separated groups of one to three
                        // digits, and the text may end on a dot, so "192.168." passes and
                        // "192.1681" fails; returning "" drops the inserted characters.
                        if (!resultingTxt.matches("^\\d{1,3}(\\." +
                                "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {

                            return "";
                        } else {

                            // Empty parts from a trailing dot are skipped. For example, appending
                            // "300" to "192.168.1." makes the last part 300, so the insertion is
                            // refused.
                            String[] splits = resultingTxt.split("\\.");
                            for (String split : splits) {
                                if (!split.isEmpty()) {
                                    if (Integer.parseInt(split) > 255) {
                                        return "";
                                    }
                                }
                            }
                        }

                        // Returning newString instead of null replaces the typed characters with
                        // their digit-normalized form.
                        return newString;
                    }

                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                }

                return null;
            };

            InputFilter[] filters = new InputFilter[1];
            filters[0] = ipAddressFilter;

            boolean showNotice = true,
            isVpnActive = WifiHelper.isVpnActive();

            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity);
            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            View editView = inflater.inflate(R.layout.dialog_server_address, null);
            TextInputEditText textInputEditText = editView.findViewById(R.id.server_address_input);

            textInputEditText.setTextDirection(View.TEXT_DIRECTION_LTR);

            TextView textViewNotice = editView.findViewById(R.id.server_address_notice);

            // The filter is installed only in IPv4 mode, so names and IPv6 can be typed freely in
            // free-form mode.
            if (!isClearAddress && isVpnActive)
                textInputEditText.setFilters(filters);

            try {
                String localHostAddress = LocalNetworkUtils.getLocalHostAddressString();

                if (AppUtils.isTestMode())
                    localHostAddress = "192.168.1.1";

                if (localHostAddress != null) {
                    maskedAddress = localHostAddress.substring(0, localHostAddress.lastIndexOf(".")) + ".XXX";
                    textInputEditText.setHint(maskedAddress);
                    textInputEditText.setText(maskedAddress.replace("XXX", ""));
                } else
                    textInputEditText.setHint("192.168.XXX.XXX");
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                textInputEditText.setHint("192.168.XXX.XXX");
            }

            // A previously submitted address comes first, then the stored last address unless it
            // is the "CONNECTION_BY_CLOUD" marker, then the prefix. Using a stored value clears
            // showNotice, so the keyboard is not raised.
            if (savedAddress != null && !savedAddress.isEmpty()) {
                textInputEditText.setText(savedAddress);
                showNotice = false;
            } else if (!AppPreferences.getLastAddress().isEmpty() && !"CONNECTION_BY_CLOUD".equals(AppPreferences.getLastAddress())) {
                textInputEditText.setText(AppPreferences.getLastAddress());
                showNotice = false;
            }

            if (textInputEditText.getText() != null)
                textInputEditText.setSelection(textInputEditText.getText().length());

            textInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            String textHelp = "";

            // The help text is built in order: the intro only when isShowIpKeyboard is set, then
            // the help string and masked address, then troubleshooting once AppState.cycleCounter
            // exceeds 2 or WifiDialogHelper.enabled is false.
            if (isShowIpKeyboard && isVpnActive && !isClearAddress)
                textHelp = AppUtils.getStringSafe(R.string.server_address_intro) + "\n\n";

            if (isVpnActive && !isClearAddress) {
                textHelp += AppUtils.getStringSafe(R.string.server_address_help);
                textHelp += "\n" + maskedAddress;

                if (AppState.cycleCounter > 2 || !WifiDialogHelper.enabled)
                    textHelp += "\n\n"+ AppUtils.getStringSafe(R.string.connection_troubleshooting);
            }

            if (isVpnActive && !isClearAddress) {

                // setRawInputType changes only the keyboard type, not the key listener, so dots
                // can still be typed and the filter does the checking.
                textInputEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

            } else {

                // Free-form mode replaces any local prefill, preferring the last remote address
                // and then the first stored remote address.
                textHelp += AppUtils.getStringSafe(R.string.server_address_help);
                textInputEditText.setHint("XXX.XXX.XXX.XXX / DNS");

                if (!AppPreferences.getLastRemoteAddress().isEmpty()) {
                    textInputEditText.setText(AppPreferences.getLastRemoteAddress());
                    showNotice = false;
                } else if (!AppPreferences.getRemoteAddresses().isEmpty()) {
                    textInputEditText.setText(AppPreferences.getRemoteAddresses().get(0));
                    showNotice = false;
                }
            }

            if (textViewNotice != null && !textHelp.isEmpty()) {
                textViewNotice.setText(textHelp);
                textViewNotice.setVisibility(View.VISIBLE);
            }

            builder.setTitle(AppUtils.getStringSafe(R.string.server_address_title) + (!isVpnActive || isClearAddress ? " (4G/VPN/IPv6)" : ""))
                    .setView(editView)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.connect), (dialog, which) -> {})
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null);

            // The neutral button exists only in IPv4 mode, because it leads to free-form mode.
            if (isVpnActive && !isClearAddress)
                builder.setNeutralButton("4G/VPN/IPv6", (dialog1, which) -> {});

            AlertDialog dialog = builder.create();

            // A dialog cannot be attached to the window of a finishing or destroyed activity, so
            // showing it and wiring its buttons happen only while the activity is live.
            if (!activity.isFinishing() && !activity.isDestroyed()) {

                CrashHandler.setCustomValue("zm_dialog", textHelp);

                dialog.show();

                textInputEditText.requestFocus();

                DialogUtils2.bindSubmitOnEnter(textInputEditText, dialog);

                if (showNotice) {
                    // When no stored address was prefilled, the soft keyboard is requested one
                    // second after the dialog shows; if there is no InputMethodManager, this step
                    // is skipped.
                    textInputEditText.postDelayed(() -> {
                        InputMethodManager imm = SystemServices.getInputMethodManager();
                        if (imm != null)
                            imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_IMPLICIT);
                    }, 1000);
                }

                // The listener is replaced after show(), once getButton returns the button, so a
                // click no longer dismisses the dialog on its own and invalid input leaves it open
                // and marked red.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {

                    // A non-blank entry is validated. A blank entry in IPv4 mode only toasts the
                    // masked address and help.
                    if (textInputEditText.getText() == null || !TextUtils.isEmpty(textInputEditText.getText().toString().trim())) {

                        if (textInputEditText.getText() == null)
                            savedAddress = "";
                        else
                            savedAddress = AppUtils.normalizeDigits(textInputEditText.getText().toString().trim());

                        // If the address starts with two backslashes, every pair of backslashes in
                        // it is removed.
                        if (savedAddress.startsWith("\\\\"))
                            savedAddress = savedAddress.replace("\\\\", "");

                        // Valid bracketed IPv6 is tested first, so it skips the trailing-character
                        // and IPv4 checks below. Text with a bracket that fails this test is
                        // refused with a toast.
                        if (LocalNetworkUtils.isBracketedIpv6(savedAddress)) {

                            applyServerAddress(activity, dialog);

                        } else if ((savedAddress.startsWith("[") || savedAddress.endsWith("]"))
                                && !LocalNetworkUtils.isBracketedIpv6(savedAddress)) {

                            textInputEditText.setTextColor(Color.RED);
                            ToastHelper.showLongToast(activity, "Invalid IPv6");

                        } else if (savedAddress.endsWith(".") || savedAddress.endsWith(":")) {

                            // An address ending in a dot or colon is incomplete, so it is only
                            // marked red.
                            textInputEditText.setTextColor(Color.RED);

                        } else if (!isClearAddress && isVpnActive
                                && (savedAddress.endsWith(".0")
                                || savedAddress.endsWith(".00")
                                || savedAddress.endsWith(".000")
                                || !LocalNetworkUtils.isIpv4Address(savedAddress)
                                || savedAddress.isEmpty())) {

                            textInputEditText.setTextColor(Color.RED);

                            if (maskedAddress != null && !maskedAddress.isEmpty()) {
                                ToastHelper.showLongToast(activity, maskedAddress + "\n\n"+ AppUtils.getStringSafe(R.string.server_address_help));
                            }
                        } else
                            applyServerAddress(activity, dialog);
                    } else if (isVpnActive && !isClearAddress)
                        ToastHelper.showLongToast(activity, maskedAddress + "\n\n"+ AppUtils.getStringSafe(R.string.server_address_help));
                });

                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                    dialog.dismiss();
                    // Reopens in free-form mode with no intro. savedAddress is kept, but a stored
                    // remote address overrides it as the prefill.
                    showServerAddressDialog(activity, false, true);
                });
            }
        } catch (Throwable t) {
            // Any error while building or showing the dialog is recorded, and a default toast is
            // shown instead.
            CrashHandler.recordError(t);
            ToastHelper.showDefaultToast(activity);
        }
    }

    public static void applyServerAddress(Activity activity, AlertDialog dialog) {

        // Only a ClientChooseActivity receives the address, but the dialog is dismissed in every
        // case.
        if (activity instanceof ClientChooseActivity) {

            String text = savedAddress;

            if (!LocalNetworkUtils.isBracketedIpv6(text)) {

                text = text.replace(":8080", "")
                        .replace(".8080", "")
                        .replace("http://", "")
                        .replace("https://", "")
                        .replace("//", "");

                if (text.contains(":"))
                    text = text.substring(0, text.indexOf(":"));
            }

            ((ClientChooseActivity) activity).connectToAddress(text);
        }

        dialog.dismiss();
    }
}
