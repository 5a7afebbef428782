package com.obmevia.babycam.wifiDirect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.appcompat.widget.v1;
import androidx.core.content.IntentCompat;

import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.utils.ThreadUtils;

/**
 * Handles Wi-Fi P2P broadcasts on the serving side: connection changes and changes to this
 * device's own P2P details.
 */
public class WiFiDirectBroadcastReceiverServer extends CustomBroadcastReceiver {

    public final WiFiDirectActivity activity;
    public static final int INITIAL_STATE = 0;
    public int state = INITIAL_STATE;

    public WiFiDirectBroadcastReceiverServer(WiFiDirectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A disabled receiver ignores every broadcast.
        if (super.disabled) {
            return;
        }

        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Connection changes are handed to a background task and nothing else in this method
            // runs for them.
            ThreadUtils.execute(new v1(this, (byte) 16));
            return;
        }
        if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = IntentCompat.getParcelableExtra(intent, WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, WifiP2pDevice.class);
            if (device != null) {
                activity.deviceName = device.deviceName;
                // The device name is rebroadcast only to this app's own package, so other
                // components in the app can show it.
                Intent it = new Intent("com.obmevia.babycam.wifiDirect.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
                it.putExtra("nameDeviceServer", device.deviceName);
                it.setPackage("com.obmevia.babycam");
                context.sendBroadcast(it);

                // Follow-up work is delayed by 2 s and 5 s after the name change.
                ThreadUtils.postDelayed(new androidx.core.content.res.h_2(device, context, (byte) 7), 2000L);
                ThreadUtils.postDelayed(new com.applovin.adview.b_2(device, (byte) 12), 5000L);
            }
        }
    }
}
