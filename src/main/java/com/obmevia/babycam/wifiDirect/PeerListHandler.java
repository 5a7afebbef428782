/*
 * Keeps the activity's three peer lists (addresses, names, devices) in step with Wi-Fi Direct peer
 * updates and turns a tap on a listed name into a connect request. onPeersAvailable merges each
 * update at matching indexes and rebuilds the adapter only when a new peer appears. The adapter
 * calls connectToPeer with the tapped position, which indexes all three lists, and ConnectListener
 * carries on from there.
 */
package com.obmevia.babycam.wifiDirect;

import android.annotation.SuppressLint;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;

import com.obmevia.babycam.R;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.WifiHelper;

public class PeerListHandler implements WifiP2pManager.PeerListListener {

    final WiFiDirectActivity activity;

    public PeerListHandler(WiFiDirectActivity activity) {
        this.activity = activity;
    }


    public final void connectToPeer(int position) {

        // With Wi-Fi off and no fallback mode, the list is emptied and a snackbar asks to enable
        // Wi-Fi instead of connecting.
        if (!WifiHelper.isWifiEnabled2() && !activity.fallbackMode) {
            activity.clearPeers();
            activity.requireLocation(null);
            return;
        }
        if( activity.isFinishing() )
            return;

        activity.showProgressDialog(null, AppUtils.getStringSafe(R.string.connecting),true);
        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = activity.peerAddresses.get(position);

        // A tap on the address already stored as the current device skips a new connect unless its
        // status is invited, failed or unavailable; for any other status only connection info is
        // requested.
        if(activity.peerAddresses.get(position).equals(activity.getDeviceAddress())){
            if(!activity.isConnectableStatus(activity.peerDevices.get(position).status)){
                activity.requestConnectionInfo();
                return;
            }
        }

        // The tapped name becomes the pending label, which GroupOwnerConnectTask saves as the
        // last-connection name after a successful probe.
        activity.setPendingServerName(activity.peerNames.get(position));
        activity.setDeviceAddress(activity.peerAddresses.get(position));

        activity.resetDiscoveryConnection();
        activity.discoveryManager.connect(activity.discoveryChannel, config, new ConnectListener(this));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {

        try {

            if (!WifiHelper.isWifiEnabled2() && !activity.fallbackMode) {
                activity.clearPeers();
                activity.requireLocation(null);
                return;
            }

            boolean somethingChanged = false;
            String myName = AppPreferences.getWifiDirectDeviceNameLastConnection();

            for (WifiP2pDevice device : wifiP2pDeviceList.getDeviceList()) {

                // Each list gains the same entry at the same index; the peer whose name matches
                // the last connection goes to index 0 in all three, so [A, B] becomes [C, A, B]
                // when C matches.
                if (!activity.peerDevices.contains(device)) {

                    if (myName.equals(device.deviceName)) {
                        activity.peerAddresses.add(0, device.deviceAddress);
                        activity.peerNames.add(0, device.deviceName);
                        activity.peerDevices.add(0, device);
                    } else {
                        activity.peerAddresses.add(device.deviceAddress);
                        activity.peerNames.add(device.deviceName);
                        activity.peerDevices.add(device);
                    }

                    somethingChanged = true;
                } else {
                    // A known device is replaced in place so its status stays current; this alone
                    // does not rebuild the list.
                    activity.peerDevices.set(activity.peerDevices.indexOf(device), device);
                }
            }

            if (!somethingChanged)
                return;

            activity.peerCountView.setText(AppUtils.getPlural(R.plurals.devicesFound, activity.peerNames.size(), AppUtils.formatCount(activity.peerNames.size())));
            activity.peerCountView.setVisibility(View.VISIBLE);

            StringListAdapter adapter = new StringListAdapter(activity, activity.peerNames);
            adapter.setListener(this::connectToPeer);
            activity.peersList.setAdapter(adapter);
            activity.hideProgressDialog();

        } catch (Throwable t) {
            activity.showDefaultSnackbar();
        }
    }
}
