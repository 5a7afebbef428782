/*
 * Keeps the group owner's hotspot details and device name current on the hosting side. Connection
 * changes queue requestGroupInfo on a thread pool. Changes to this device store its name on the
 * activity, resend the name as an app-internal broadcast, and schedule two delayed rereads of the
 * group info. requestGroupInfo copies the group's SSID, passphrase and, where supported, its
 * frequency into static fields of ServerActivity.
 */
package com.obmevia.babycam.wifiDirect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import androidx.core.content.IntentCompat;

import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.server.ServerActivity;
import unnamed.ThreadPoolHelper;

public class WiFiDirectBroadcastReceiverServer extends CustomBroadcastReceiver {

    public final WiFiDirectActivity activity;
    public static final int INITIAL_STATE = 0;
    public int state = INITIAL_STATE;

    public WiFiDirectBroadcastReceiverServer(WiFiDirectActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reads the group's name, passphrase and frequency into ServerActivity, where the hotspot QR
     * and help screens show them.
     */
    public final void requestGroupInfo() {
        // Nothing is requested unless the activity holds both a group manager and a channel, so
        // the ServerActivity fields keep their previous values.
        if ((activity.groupManager != null) && (activity.groupChannel != null)) {
            activity.groupManager.requestGroupInfo(activity.groupChannel, group -> {
                // A null group, for example when no group exists yet, leaves the earlier values in
                // place.
                if (group != null) {
                    ServerActivity.hotspotSsid = group.getNetworkName();
                    ServerActivity.hotspotPassword = group.getPassphrase();
                    // WifiP2pGroup.getFrequency exists only from API 29, so on older devices
                    // wifiFrequency is left untouched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        ServerActivity.wifiFrequency = group.getFrequency();
                }
            });
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A disabled receiver ignores every broadcast.
        if (super.disabled) {
            return;
        }

        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Connection changes read the group's details on a background task and nothing else
            // in this method runs for them.
            ThreadPoolHelper.submitTask(this::requestGroupInfo);
            return;
        }
        if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = IntentCompat.getParcelableExtra(intent, WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, WifiP2pDevice.class);
            if (device != null) {
                activity.serverDeviceName = device.deviceName;
                // Setting the package limits delivery of this rebroadcast to receivers inside the
                // app.
                Intent it = new Intent("com.obmevia.babycam.wifiDirect.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
                it.putExtra("nameDeviceServer", device.deviceName);
                it.setPackage("com.obmevia.babycam");
                context.sendBroadcast(it);

                // The group's details are read again 2 s and 5 s after the name change.
                ThreadPoolHelper.executeDelayed(2000L, this::requestGroupInfo);
                ThreadPoolHelper.executeDelayed(5000L, this::requestGroupInfo);
            }
        }
    }
}
