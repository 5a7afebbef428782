/*
 * Handles the result of the connect request that PeerListHandler.connectToPeer sends, acting on
 * the activity through the handler's reference.
 */
package com.obmevia.babycam.wifiDirect;

import android.net.wifi.p2p.WifiP2pManager;

import com.obmevia.babycam.R;

import unnamed.AppUtils;
import unnamed.ThreadPoolHelper;

public class ConnectListener implements WifiP2pManager.ActionListener {

    private final PeerListHandler peerListHandler;

    public ConnectListener(PeerListHandler peerListHandler) {
        this.peerListHandler = peerListHandler;
    }


    @Override
    public void onFailure(int i) {

        // A failed connect tears down and restarts discovery, but only while the activity is
        // alive.
        if (!peerListHandler.activity.isFinishing()) {
            peerListHandler.activity.showSnackbar(AppUtils.getStringSafe(R.string.connectionFailed));
            peerListHandler.activity.hideProgressDialog();
            peerListHandler.activity.cleanupConnections();
            peerListHandler.activity.initDiscovery();
        }

    }

    @Override
    public void onSuccess() {
        // Callbacks arrive on the discovery channel's main looper, so this 1500 ms pause holds
        // that thread before connection info is requested.
        ThreadPoolHelper.sleepMillis(1500);
        peerListHandler.activity.requestConnectionInfo();
    }
}
