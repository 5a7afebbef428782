/*
 * Handles Wi-Fi P2P broadcasts on the connecting side. A peer change asks the manager to deliver
 * the peer list to the supplied listener. A connection change records the network state and, while
 * connected, requests connection info through a ConnectionInfoCallback bound to this receiver.
 * ConnectTask then checks whether hostAddress answers off the main thread. On the main thread it
 * either stores the connection and moves the activity on, or reports the failure and restarts
 * discovery.
 */
package com.obmevia.babycam.wifiDirect;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import androidx.core.content.IntentCompat;

import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.AdHelper;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.AppPreferences;
import com.obmevia.babycam.utils.ConnectionUtils;
import state.AppState;

public class WiFiDirectBroadcastReceiverClient extends CustomBroadcastReceiver {

    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final WiFiDirectActivity activity;
    public final WifiP2pManager.PeerListListener peerListListener;

    public static final int DEFAULT_STATE = 0;
    /**
     * Read by ConnectTask both for the background check and again when the task succeeds, so it
     * must be set before the task is executed.
     */
    public String hostAddress;

    public WiFiDirectBroadcastReceiverClient(WifiP2pManager manager, WifiP2pManager.Channel channel, WiFiDirectActivity activity, WiFiDirectActivity.PeerListCallback peerListListener) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
        this.peerListListener = peerListListener;
    }

    public final class ConnectTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... params) {
            // Runs on a background thread, and the Boolean it returns is passed to onPostExecute
            // on the main thread.
            return ConnectionUtils.isHostReachable(10000, hostAddress);
        }

        @Override
        public final void onPostExecute(Boolean connected) {
            WiFiDirectActivity host = activity;
            // The progress indicator is hidden before either outcome is handled.
            host.hideProgress();

            if (connected) {
                String lastName = AppState.lastConnectedDeviceName;
                // The last device name is saved only when one is known, so a null never replaces a
                // stored name.
                if (lastName != null) {
                    AppPreferences.saveString("WIFI_DIRECT_DEVICE_NAME_LAST_CONNECTION", lastName);
                }
                AppState.connectedHostAddress = hostAddress;
                // When an ad is due, onDeviceConnected runs only from the ad's completion callback
                // rather than immediately.
                if (AdHelper.shouldShowAds(host)) {
                    AdHelper.showAd(host, () -> host.onDeviceConnected());
                } else {
                    host.onDeviceConnected();
                }
                AppPreferences.saveBoolean("WIFI_DIRECT_CONNECTED_ONCE_OR_MORE", true, false);
            } else {
                // On failure the connection is reset and discovery restarted, so the user can pick
                // a device again.
                host.showMessage(AppUtils.getString(R.string.wifi_direct_error_connect_device));
                host.resetConnection();
                host.restartDiscovery();
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A disabled receiver ignores every broadcast.
        if (super.disabled) {
            return;
        }

        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (manager != null) {
                manager.requestPeers(channel, peerListListener);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            NetworkInfo networkInfo = IntentCompat.getParcelableExtra(intent, WifiP2pManager.EXTRA_NETWORK_INFO, NetworkInfo.class);
            // The state is recorded for every connection change that carries network info,
            // disconnects included, while connection info is requested only when connected.
            if (networkInfo != null){
                AppState.networkState = networkInfo.getState();
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                manager.requestConnectionInfo(channel, new ConnectionInfoCallback(this));
            }
        }
    }
}
