package unnamed;

import android.app.Activity;

import com.obmevia.babycam.R;

/**
 * Shows the Wi-Fi name and password read from a QR code, so the user can pick that network in
 * the system Wi-Fi panel opened next.
 */
public class WifiCredentialHelper {

    /**
     * Values are joined as they are; a null ssid or password shows as the text "null".
     */
    public static void showCredentials(Activity activity, String ssid, String password) {
        MessageDialogHelper.showMessageDialog(activity, "WiFi",
                AppUtils.getStringSafe(R.string.wifi_network_label) + " " + ssid + "\n"
                        + AppUtils.getStringSafe(R.string.wifi_password_label) + " " + password, null);
    }
}
