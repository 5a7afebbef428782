/*
 * Shows a dialog listing the addresses at which the device's web page can be opened: the local
 * ones always, and the UPnP-mapped public ones when the mapping is open. The text is stored as a
 * crash custom value before the dialog is shown. Nothing is shown for a null or empty local IP,
 * and any failure is only recorded.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.DeviceConnectivityStatus;
import com.obmevia.babycam.domain.InfoStatus4G;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class WebAccessDialog {

    public static void showWebAccessDialog(Activity activity, String localIp, InfoStatus4G upnpInfo) {
        try {
            if (!(localIp == null || localIp.isEmpty())) {
                int port = AppPreferences.getPort();
                String message = "";
                // With port 8443 the list shows 8080 and 8443; otherwise the configured port, then
                // 8443. For example, port 8081 gives localIp:8081 and localIp:8443, each prefixed
                // by getProtocol for its own port.
                if (port == 8443) {
                    message = message + "\n\n" + AppUtils.getProtocol(8080) + localIp + ":8080\n" + AppUtils.getProtocol(8443) + localIp + ":8443";
                } else {
                    message = message + "\n\n" + AppUtils.getProtocol(port) + localIp + ":" + port + "\n" + AppUtils.getProtocol(8443) + localIp + ":8443";
                }
                // Public entries need non-null info, an open mapping and an OPEN IPv4 status; the
                // same test below decides whether the public IPv4 follows the local IP.
                if (!(upnpInfo == null || !upnpInfo.isOpen() || !DeviceConnectivityStatus.OPEN.equals(upnpInfo.getIpv4Status()))) {
                    message = message + "\n\n" + AppUtils.getProtocol(upnpInfo.getPort()) + upnpInfo.getIpv4() + ":" + upnpInfo.getPort() + "\n" + AppUtils.getProtocol(8443) + upnpInfo.getIpv4() + ":8443";
                }
                String iceMessage = AppUtils.formatString(R.string.web_access_message, message) + "\n\n___________________________\n\n" + "IP " + AppUtils.getStringSafe(R.string.local_ip_label) + "\n" + localIp;
                if (!(upnpInfo == null || !upnpInfo.isOpen() || !DeviceConnectivityStatus.OPEN.equals(upnpInfo.getIpv4Status()))) {
                    iceMessage = iceMessage + "\n" + upnpInfo.getIpv4();
                }

                Dialog succesDialog = new MaterialAlertDialogBuilder(activity)
                        .setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null)
                        .setNeutralButton(AppUtils.getStringSafe(R.string.watch_video), (DialogInterface.OnClickListener) (dialog, which) -> MediaFiles.openWifiDirectVideo(activity))
                        .setTitle("BabyCam Web \ud83d\udcbb").setMessage(iceMessage).create();
                // show() is skipped once the activity is finishing.
                if (!activity.isFinishing()) {
                    CrashHandler.setCustomValue("zm_dialog", iceMessage);
                    succesDialog.show();
                }
            }

        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }
}
