/*
 * Reacts to Wi-Fi Direct broadcasts for WiFiDirectActivity. A peer change triggers a peer list
 * request, and a connection change that reports a connection triggers a connection info request,
 * which is answered by handleConnectionInfo. When this device is a client, that method records the
 * group owner's IP and starts ConnectionProbeTask. The task checks on a background executor
 * whether the server answers at that address. Then, on the UI thread, it either opens the client
 * view or resets and restarts discovery.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import androidx.core.content.IntentCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;

public class WifiDirectReceiver extends CustomBroadcastReceiver {

    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final WiFiDirectActivity activity;
    /**
     * Written by handleConnectionInfo and read later by ConnectionProbeTask, both when probing and
     * when storing it as the device name.
     */
    public String groupOwnerIp;
    public WifiP2pManager.PeerListListener peerListener;

    public WifiDirectReceiver(WifiP2pManager managerP2p,
                              WifiP2pManager.Channel channelP2p,
                              WiFiDirectActivity activity,
                              WifiP2pManager.PeerListListener peerListener) {
        this.manager = managerP2p;
        this.channel = channelP2p;
        this.activity = activity;
        this.peerListener = peerListener;
    }

    public final void handleConnectionInfo(WifiP2pInfo info) {
        // Only a client device probes. Missing info, a missing owner address or this device being
        // the group owner all end the method here.
        if (info == null || info.groupOwnerAddress == null || info.isGroupOwner) {
            return;
        }

        groupOwnerIp = info.groupOwnerAddress.getHostAddress();
        if (groupOwnerIp == null) {
            // Default group owner address of a Wi-Fi Direct group
            groupOwnerIp = WiFiDirectActivity.getGroupOwnerDefault();
        }

        try {
            new ConnectionProbeTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable t) {
            this.activity.showDefaultSnackbar();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ConnectionProbeTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            return LocalNetworkUtils.probeBabyCamServer(groupOwnerIp, 10000);
        }

        @Override
        public void onPostExecute(Boolean connected) {
            activity.hideProgressDialog();

            // A failed probe reports the error, closes existing connections and starts peer
            // discovery again so the user can retry.
            if (!connected) {
                activity.showSnackbar(AppUtils.getStringSafe(R.string.wifi_direct_connection_failed));
                activity.cleanupConnections();
                activity.initDiscovery();
                return;
            }

            // The pending label is saved as the last connection's name only when it is set. A null
            // label leaves the stored name unchanged.
            String deviceLabel = AppState.pendingLabel;
            if (deviceLabel != null) {
                AppPreferences.setWifiDirectDeviceNameLastConnection(deviceLabel);
            }

            AppState.setDeviceName(groupOwnerIp);

            // When an interstitial may be shown, opening the client is passed to it as the
            // continuation instead of being called here.
            if (InterstitialAds.canShowOn(activity)) {
                InterstitialAds.showAd(activity, activity::openClientWithDirect);
            } else {
                activity.openClientWithDirect();
            }

            AppPreferences.markWifiDirectConnectedOnce();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (shouldIgnore()) {
            return;
        }

        String action = intent.getAction();

        // Peer changes are handled only by asking the manager for the current peer list, which is
        // delivered to peerListener.
        if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (manager != null) {
                manager.requestPeers(channel, peerListener);
            }
            return;
        }

        if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = IntentCompat.getParcelableExtra(
                    intent,
                    WifiP2pManager.EXTRA_NETWORK_INFO,
                    NetworkInfo.class
            );

            if (networkInfo != null) {
                AppState.networkState = networkInfo.getState();
            }

            if (networkInfo != null && networkInfo.isConnected()) {
                WifiDirectReceiver receiver = WifiDirectReceiver.this;
                manager.requestConnectionInfo(
                        channel,
                        receiver::handleConnectionInfo
                );
            }
        }
    }

}
