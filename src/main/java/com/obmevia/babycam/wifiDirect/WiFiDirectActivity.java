/*
 * Runs the Wi-Fi Direct screen in one of two roles chosen by the buttons: server, which creates a
 * group and opens ServerActivity, or client, which discovers peers and opens ClientActivity once a
 * server answers at the group owner's address. The server path goes startServerFlow, permission
 * and ad gates, resetAndInit, initGroupManager, then one of three group-creation methods. The
 * client path goes prepareDiscovery, initDiscovery, PeerListHandler, ConnectListener,
 * onConnectionInfo, GroupOwnerConnectTask. Both paths share failureCount, fallbackMode and the
 * static retryEnabled, and cleanupConnections tears down both manager/channel pairs before
 * restarts.
 */
package com.obmevia.babycam.wifiDirect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.server.LullabyActivity;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.wifiDirect.help.HowToUseWiFiDirectActivity;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.InterstitialAds;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.LocalNetworkUtils;
import unnamed.LullabyPlayer;
import unnamed.PermissionUtils;
import unnamed.ThreadPoolHelper;
import unnamed.ServiceController;
import unnamed.SystemServices;
import unnamed.WarningDialog;
import unnamed.WifiP2pBuilderFactory;
import unnamed.WifiDirectHelper;
import unnamed.WiFiDirectDialogs;
import unnamed.WifiDirectReceiver;
import unnamed.WifiHelper;
import unnamed.WifiSettingsDialog;
import unnamed.LastItemSkippingDivider;
import unnamed.ScreenUtils;

public class WiFiDirectActivity extends BannerAdsActivity {

    /**
     * Static, so its value carries over to later instances of this screen. When false,
     * initGroupManager goes straight to createGroupDefault; it is cleared after a second failure
     * or any exception in the configured or reflective paths, and set again when a failure finds a
     * hotspot active.
     */
    public static boolean retryEnabled = true;

    /**
     * The group owner's address in a Wi-Fi Direct group, 192.168.49.1 unless the system property
     * babycam.wifiDirect.groupOwner names another (runs and tests point it at 127.0.0.1).
     */
    public static String getGroupOwnerDefault() {
        return System.getProperty("babycam.wifiDirect.groupOwner", "192.168.49.1");
    }

    /**
     * These three lists are kept index-aligned: position n in each refers to the same peer, which
     * connectToPeer relies on.
     */
    public List<String> peerAddresses = new ArrayList<>();
    public List<String> peerNames = new ArrayList<>();
    public List<WifiP2pDevice> peerDevices = new ArrayList<>();
    /**
     * Handed to the WifiDirectReceiver created in initDiscovery.
     */
    public WifiP2pManager.PeerListListener peerListListener = new PeerListHandler(WiFiDirectActivity.this);
    /**
     * Client-side manager and channel, created by initDiscovery and used for discovery, connect
     * and connection info.
     */
    public WifiP2pManager discoveryManager;
    public WifiP2pManager.Channel discoveryChannel;
    public String groupOwnerAddress;
    public WifiDirectReceiver peerReceiver;
    public WiFiDirectBroadcastReceiverServer connectionReceiver;
    public boolean clientMode;
    public RecyclerView peersList;
    public TextView peerCountView;
    /**
     * Read from preferences in onCreate and set by handleCreateFailure; when true, the
     * Wi-Fi-enabled checks are bypassed and each group-creation or discovery success marks the
     * possible-error preference.
     */
    public boolean fallbackMode = false;
    /**
     * Shared by group creation and peer discovery: each success there resets it to 0, and each
     * failure handler escalates on its value.
     */
    public int failureCount = 0;
    public String deviceAddress;
    /**
     * Server-side manager and channel, recreated by each initGroupManager call and used to create
     * or remove the group.
     */
    public WifiP2pManager groupManager;
    public WifiP2pManager.Channel groupChannel;
    public String serverDeviceName;
    /**
     * Reset on each initGroupManager and set once the reflective channel call succeeds.
     */
    public boolean channelConnected = false;

    /**
     * On Android 10 and up, builds a throwaway config from the stored network name and passphrase
     * only to check that they are accepted; if building throws, both preferences are reset to a
     * default name and an empty passphrase. Below Android 10 nothing happens.
     */
    public static void configureNetworkName() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                WifiDirectHelper.prepare();
                WifiP2pBuilderFactory.newBuilder()
                        .setNetworkName(AppPreferences.getWifiDirectNetworkName())
                        .setPassphrase(AppPreferences.getWifiDirectNetworkPass())
                        .build();
            } catch (Throwable t) {
                AppPreferences.setWifiDirectNetworkName("DIRECT-WIFI-BABYCAM");
                AppPreferences.setWifiDirectNetworkPass("");
            }
        }
    }

    /**
     * Replaces the lists with new ones rather than clearing them, hides the count and installs an
     * empty adapter, so the list view and PeerListHandler both start from zero peers.
     */
    void clearPeers() {
        setDeviceAddress(null);
        setDeviceAddress(null);
        peerAddresses = new ArrayList<>();
        peerNames = new ArrayList<>();
        peerDevices = new ArrayList<>();
        if (peerCountView != null)
            peerCountView.setVisibility(View.GONE);
        if (peersList != null) {
            peerNames = new ArrayList<>(0);
            StringListAdapter emptyAdapter = new StringListAdapter(this, peerNames);
            peersList.setAdapter(emptyAdapter);
        }
    }

    public boolean fromClientChoose = false;

    private void openHelp(View view) {
        startActivityChecked(HowToUseWiFiDirectActivity.class);
    }

    // Hide the progress dialog on the UI thread and open ServerActivity
    private void openServerActivity() {
        runOnUiThread(WiFiDirectActivity.this::hideProgressDialog);
        AppState.resetConnections();

        Intent intent = new Intent(WiFiDirectActivity.this, ServerActivity.class);
        intent.putExtra("WiFiDirect", true);
        intent.putExtra("nameDeviceServerWiFiDirect", serverDeviceName);
        startActivitySafely(intent);
    }

    /**
     * Unlike openServerActivity it leaves AppState connections untouched and posts the launch to
     * the main thread; onStart uses it to return to a running server.
     */
    private void openServerDelayed() {
        runOnUiThread(WiFiDirectActivity.this::hideProgressDialog);
        Intent intent = new Intent(WiFiDirectActivity.this, ServerActivity.class);
        intent.putExtra("WiFiDirect", true);
        intent.putExtra("nameDeviceServerWiFiDirect", serverDeviceName);
        runOnMainThread(() -> launchIntent(intent));
    }

    /**
     * Order: cancel and remove both groups, then release and unregister both receivers, then empty
     * the peer lists. Each receiver has its own try, so a failed unregister, for example of one
     * never registered, leaves that field set but still lets the other receiver and the lists be
     * cleaned; the outer catch records anything else.
     */
    public void cleanupConnections() {

        try {
            resetDiscoveryConnection();

            if ((groupManager != null) && (groupChannel != null)) {
                groupManager.cancelConnect(groupChannel, null);
                groupManager.removeGroup(groupChannel, null);
            }

            if (peerReceiver != null) {
                try {
                    peerReceiver.release();
                    getApplicationContext().unregisterReceiver(peerReceiver);
                    peerReceiver = null;
                } catch (Throwable ignored) {
                }
            }

            if (connectionReceiver != null) {
                try {
                    connectionReceiver.release();
                    getApplicationContext().unregisterReceiver(connectionReceiver);
                    connectionReceiver = null;
                } catch (Throwable ignored) {
                }
            }

            clearPeers();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Listeners are null, so the outcome of cancelling and removing is not observed; connectToPeer
     * calls this right before a new connect.
     */
    public final void resetDiscoveryConnection() {
        if ((discoveryManager != null) && (discoveryChannel != null)) {
            discoveryManager.cancelConnect(discoveryChannel, null);
            discoveryManager.removeGroup(discoveryChannel, null);
        }
    }

    /**
     * Used below Android 10 when the device has 5 or 6 GHz support: calls the hidden
     * setWifiP2pChannels method through reflection with arguments 0 and 1, then creates a default
     * group in the same session on success.
     */
    public final void setChannelsReflective() {
        try {
            Method setWifiP2pChannels = groupManager.getClass().getMethod("setWifiP2pChannels", new Class[]{
                    WifiP2pManager.Channel.class,
                    int.class, int.class, WifiP2pManager.ActionListener.class
            });
            setWifiP2pChannels.invoke(groupManager, groupChannel, 0, 1, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reason) {

                    // Trace: the first failure makes failureCount 1 and retries this path through
                    // initGroupManager; the second makes it 2, clears retryEnabled, and the retry
                    // then uses createGroupDefault.
                    failureCount++;
                    if (failureCount > 1)
                        retryEnabled = false;

                    cleanupConnections();
                    initGroupManager();
                }

                @Override
                public void onSuccess() {
                    channelConnected = true;
                    // Now crear el grupo en la misma sesión
                    createGroupDefault();
                }
            });

        } catch (Throwable t) {
            // A missing or throwing hidden method disables this path at once and retries with the
            // default group.
            CrashHandler.recordError(t);
            retryEnabled = false;
            cleanupConnections();
            initGroupManager();
        }
    }


    /**
     * Android 10 and up: rechecks the stored name, then creates the group with that name,
     * passphrase and an operating band argument. The band is 0 when the device supports neither 5
     * nor 6 GHz or the 5 GHz preference is on, else 1; a 5 GHz-capable device with the preference
     * off passes 1. Below Android 10 it does nothing.
     */
    public final void createGroupWithConfig() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                configureNetworkName();
                WifiDirectHelper.prepare();

                WifiP2pConfig config = WifiP2pBuilderFactory.newBuilder()
                        .setNetworkName(AppPreferences.getWifiDirectNetworkName())
                        .setPassphrase(AppPreferences.getWifiDirectNetworkPass())
                        .setGroupOperatingBand(((!WifiHelper.is5GHzSupported() && !WifiHelper.is6GHzSupported()) || AppPreferences.isWifiDirect5ghz()) ? 0 : 1)
                        .build();

                groupManager.createGroup(groupChannel, config, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {

                        // On success a receiver starts watching connection and this-device changes
                        // for the server side before ServerActivity opens; cleanupConnections
                        // later unregisters it.
                        failureCount = 0;
                        if (fallbackMode)
                            AppPreferences.markPossibleErrorWifiDirect();
                        connectionReceiver = new WiFiDirectBroadcastReceiverServer(WiFiDirectActivity.this);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                        ContextCompat.registerReceiver(getApplicationContext(), connectionReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

                        AppPreferences.markWifiDirectConnectedOnce();
                        openServerActivity();
                    }

                    @Override
                    public void onFailure(int reason) {
                        // Same two-strike rule as the reflective path: the second failure clears
                        // retryEnabled so the next attempt uses createGroupDefault.
                        failureCount++;
                        if (failureCount > 1)
                            retryEnabled = false;

                        cleanupConnections();
                        initGroupManager();
                    }
                });
            }
        } catch (Throwable t) {

            // An exception mentioning the network name resets the stored name to the default
            // before retrying; retryEnabled is cleared either way, so on Android 10 and up the
            // retry goes through createGroupDefault.
            if ((t.getMessage() != null) && t.getMessage().contains("network name"))
                AppPreferences.setWifiDirectNetworkName("DIRECT-WIFI-BABYCAM");

            CrashHandler.recordError(t);
            retryEnabled = false;
            cleanupConnections();
            initGroupManager();
        }
    }

    /**
     * Creates a group with system defaults; initGroupManager falls back to this once retryEnabled
     * is false.
     */
    public final void createGroupDefault() {

        groupManager.createGroup(groupChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

                failureCount = 0;
                if (fallbackMode)
                    AppPreferences.markPossibleErrorWifiDirect();
                connectionReceiver = new WiFiDirectBroadcastReceiverServer(WiFiDirectActivity.this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                ContextCompat.registerReceiver(getApplicationContext(), connectionReceiver,  intentFilter, ContextCompat.RECEIVER_EXPORTED);

                AppPreferences.markWifiDirectConnectedOnce();
                openServerActivity();
            }

            @Override
            public void onFailure(int reason) {

                // Escalation after cleanup: an active hotspot only shows a message and re-enables
                // retry. Otherwise the first failure retries once, the second and third only show
                // a snackbar, and from the fourth on the snackbar repeats if Wi-Fi Direct has
                // worked before and no possible-error flag is set, else fallback mode starts and
                // the failure is recorded. Because failureCount is shared, two reflective failures
                // leave it at 2, so the first failure here makes 3 and gets no automatic retry.
                cleanupConnections();

                if (WifiHelper.isWifiApEnabled()) {
                    showSnackbar(AppUtils.getStringSafe(R.string.hotspotEnabled));
                    retryEnabled = true;
                    return;
                }

                failureCount++;
                if (failureCount == 1)
                    initGroupManager();
                else if (failureCount <= 3)
                    showDefaultSnackbar();
                else if ((AppPreferences.isWifiDirectConnectedOnce()) && (!AppPreferences.isPossibleErrorWifiDirectIfWifiEnabled()))
                    showDefaultSnackbar();
                else {
                    handleCreateFailure();
                    if (reason == WifiP2pManager.ERROR)
                        CrashHandler.recordError(new Exception("WiFiDirect createGroup onFailure " + reason));
                    else if (reason == WifiP2pManager.BUSY)
                        CrashHandler.recordError(new Exception("WiFiDirect createGroup onFailure " + reason));
                    else
                        CrashHandler.recordError(new Exception("WiFiDirect createGroup onFailure " + reason));
                }
            }
        });
    }

    /**
     * Returns false with a message when no P2P manager exists or the Wi-Fi Direct feature is not
     * listed; an exception is recorded and treated as available.
     */
    public final boolean checkWifiDirectFeature() {

        try {

            if (SystemServices.getWifiP2pManager() == null) {
                showSnackbar(AppUtils.getStringSafe(R.string.wifiDirectNotSupported));
                return false;
            }

            for (FeatureInfo feature : getPackageManager().getSystemAvailableFeatures()) {
                if ((feature != null) && (feature.name != null) && (feature.name.equalsIgnoreCase(PackageManager.FEATURE_WIFI_DIRECT)))
                    return true;
            }
            showSnackbar(AppUtils.getStringSafe(R.string.wifiDirectNotSupported));
            return false;
        }catch (Throwable t){
            CrashHandler.recordError(t);
            return true;
        }
    }

    /**
     * Switches to fallback mode, which lets later flows run without the Wi-Fi-enabled check, and
     * calls ServiceController.stopServices before tearing down connections.
     */
    public final void handleCreateFailure() {
        showDefaultSnackbar();
        fallbackMode = true;
        ServiceController.stopServices(WiFiDirectActivity.this);
        cleanupConnections();
    }

    public final String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * True only for INVITED, FAILED and UNAVAILABLE; connectToPeer sends a new connect to the
     * current address only in these states.
     */
    public final boolean isConnectableStatus(int status) {
        return status == WifiP2pDevice.INVITED || status == WifiP2pDevice.FAILED || status == WifiP2pDevice.UNAVAILABLE;
    }

    /**
     * Client entry point. Any pending AdMob load is discarded first. Each missing requirement
     * (nearby-Wi-Fi permission on Android 13 and up, location permission or enabled location below
     * that) shows a prompt and returns; onRequestPermissionsResult or onActivityResult resumes
     * here. Only with everything in place are old connections removed and discovery started with
     * the pending name and address cleared.
     */
    public void prepareDiscovery() {

        if (InterstitialAds.admobLoadTime != 0L) {
            InterstitialAds.admobLoadTime = 0L;
            InterstitialAds.setLoading(false);
            InterstitialAds.destroyAdmob();
        }

        if ((WifiHelper.isWifiEnabled2() || fallbackMode)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                if (!PermissionUtils.hasNearbyWifiPermission(this)) {
                    PermissionUtils.requestNearbyWifiPermission(this);
                    return;
                }

            } else if (!PermissionUtils.hasLocationPermissions(this)) {
                WiFiDirectDialogs.showWifiDirectPrompt(this);
                return;
            } else if (!PermissionUtils.isLocationEnabled(this)) {
                if (AppUtils.isPlayServicesAvailable(this))
                    WiFiDirectDialogs.showLocationPrompt(this);
                else
                    WiFiDirectDialogs.showLocationSettingsPrompt(this);
                return;
            }

            cleanupConnections();
            showProgressDialog(null, AppUtils.getStringSafe(R.string.searchingDevices) + "\n\n" + AppUtils.getStringSafe(R.string.supportedBands) + WifiHelper.getSupportedBandsLabel(),true);
            setPendingServerName(null);
            setDeviceAddress(null);
            initDiscovery();

        } else {

            // With Wi-Fi off and no fallback, the Wi-Fi dialog is given this method as its
            // callback to rerun the flow.
            clearPeers();
            requireLocation(this::prepareDiscovery);
        }
    }

    /**
     * Used by ClientProbeTask when a server answers at the default group owner address without any
     * tapped peer; that address becomes both the device name and the stored server IP.
     */
    public final void openClientActivity2() {

        AppState.setDeviceName(getGroupOwnerDefault());
        AppPreferences.setIpServer(getGroupOwnerDefault());
        Intent intent = new Intent(WiFiDirectActivity.this, ClientActivity.class);
        intent.putExtra("WiFiDirect", true);
        startActivitySafely(intent);
    }

    /**
     * Server entry point. Clears any AdMob load, starts an AppLovin load when
     * AdConfig.isVersionAllowedA is false, and clears the static hotspot credentials in
     * ServerActivity. The gates mirror prepareDiscovery, except that below Android 13 the location
     * check uses the network provider.
     */
    public void startServerFlow() {

        if (InterstitialAds.admobLoadTime != 0L) {
            InterstitialAds.admobLoadTime = 0L;
            InterstitialAds.setLoading(false);
            InterstitialAds.destroyAdmob();
        }

        if (!AdConfig.isVersionAllowedA()) {
            InterstitialAds.setApplovinLoading(false);
            InterstitialAds.loadApplovin();
        }

        Activity a = AppState.serverActivity;
        ServerActivity.hotspotSsid = null;
        ServerActivity.hotspotPassword = null;

        if ((WifiHelper.isWifiEnabled2() || fallbackMode)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                if (!PermissionUtils.hasNearbyWifiPermission(this)) {
                    PermissionUtils.requestNearbyWifiPermission(this);
                    return;
                }

            } else if (!PermissionUtils.hasLocationPermissions(this)) {
                WiFiDirectDialogs.showWifiDirectPrompt(this);
                return;
            } else if (!PermissionUtils.isNetworkProviderEnabled()) {
                if (AppUtils.isPlayServicesAvailable(this))
                    WiFiDirectDialogs.showLocationPrompt(this);
                else
                    WiFiDirectDialogs.showLocationSettingsPrompt(this);
                return;
            }

            // Group creation waits on the ad: while AdMob is still loading, WaitTask waits then
            // shows it or proceeds; a showable ad runs resetAndInit when done; otherwise it
            // proceeds directly unless the screen is locked, in which case show-when-locked is
            // turned off and nothing is started.
            if (InterstitialAds.isAdmobLoading()) {
                try {
                    new WaitTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
                } catch (Throwable t) {
                    resetAndInit();
                }
            } else if (InterstitialAds.canShowOn(WiFiDirectActivity.this))
                InterstitialAds.showAd(this, this::resetAndInit);
            else if (!ScreenUtils.isDeviceLocked())
                resetAndInit();
            else
                ScreenUtils.setShowWhenLocked(this, false);

        } else {

            // Wi-Fi off and no fallback: unless finishing, empties the list and offers the Wi-Fi
            // dialog with this method as the callback.
            if( !isFinishing() ) {
                clearPeers();
                requireLocation(this::startServerFlow);
            }
        }
    }

    /**
     * A null callback, as passed from PeerListHandler, only shows an enable-Wi-Fi snackbar;
     * otherwise the Wi-Fi settings dialog receives the callback.
     */
    public final void requireLocation(Runnable afterOn) {

        try {

            if (afterOn == null) {
                showSnackbar(AppUtils.getStringSafe(R.string.enableWifi));
            } else {
                WifiSettingsDialog.showWifiDialog(WiFiDirectActivity.this, afterOn);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Each call makes a new channel on the main looper, so P2P callbacks run on the UI thread, and
     * a new receiver for peer and connection changes. Every caller shown here runs
     * cleanupConnections first, so the previous receiver is unregistered. Discovery and
     * ClientProbeTask then run side by side.
     */
    public void initDiscovery() {

        try {

            discoveryManager = SystemServices.getWifiP2pManager();

            if (discoveryManager == null) {
                showDefaultSnackbar();
                return;
            }

            discoveryChannel = discoveryManager.initialize(getApplicationContext(), getMainLooper(), null);
            peerReceiver = new WifiDirectReceiver(discoveryManager, discoveryChannel, WiFiDirectActivity.this, peerListListener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            ContextCompat.registerReceiver(getApplicationContext(), peerReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

            discoverPeers();

            new ClientProbeTask().executeOnExecutor(ThreadPoolHelper.getExecutor());

        } catch (Throwable t) {
            CrashHandler.recordError(t);
            showDefaultSnackbar();
        }
    }

    /**
     * Picks the group-creation path after making a new server channel. Android 10 and up: the
     * configured group when retryEnabled and a stored name exist, else default. Older: the
     * reflective channel call when retryEnabled, 5 or 6 GHz support and the 5 GHz preference off,
     * else default; an Android 9 phone with 5 GHz and the preference off takes the reflective
     * path.
     */
    public final void initGroupManager() {

        try {

            groupManager = SystemServices.getWifiP2pManager();

            if (groupManager == null) {
                showDefaultSnackbar();
                return;
            }

            groupChannel = groupManager.initialize(getApplicationContext(), getMainLooper(), null);
            channelConnected = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (retryEnabled && (!AppPreferences.getWifiDirectNetworkName().isEmpty()))
                    createGroupWithConfig();
                else
                    createGroupDefault();
            } else {
                if (retryEnabled && (WifiHelper.is5GHzSupported() || WifiHelper.is6GHzSupported()) && !AppPreferences.isWifiDirect5ghz())
                    setChannelsReflective();
                else
                    createGroupDefault();
            }

        } catch (Throwable t) {
            CrashHandler.recordError(t);
            showDefaultSnackbar();
        }
    }

    /**
     * Resumes the flow for the current role; used after the location settings result.
     */
    public final void startByMode() {

        if (clientMode){
            prepareDiscovery();
        }
        else {
            startServerFlow();
        }
    }

    public final void openSettingsFromDialog(View v) {
        PermissionUtils.openAppSettings(WiFiDirectActivity.this);
    }

    /**
     * clientMode is set before the check so later permission and settings callbacks resume the
     * chosen role.
     */
    public final void onClientChosen(boolean wifiDirectAvailable, View v) {
        clientMode = true;
        if (wifiDirectAvailable) {
            dismissSnackbar();
            prepareDiscovery();
        } else
            showSnackbar(AppUtils.getStringSafe(R.string.wifiDirectNotSupported));
    }

    public final void onServerChosen(boolean wifiDirectAvailable, View v) {
        clientMode = false;
        if (wifiDirectAvailable) {
            dismissSnackbar();
            startServerFlow();
        } else
            showSnackbar(AppUtils.getStringSafe(R.string.wifiDirectNotSupported));
    }

    public final void openSettingsOnDenied(View v) {
        PermissionUtils.openAppSettings(WiFiDirectActivity.this);
    }

    public final void openSettingsOnLocationDenied(View v) {
        PermissionUtils.openAppSettings(WiFiDirectActivity.this);
    }

    /**
     * Confirm handler of the warning shown after a granted permission: turns on location first if
     * needed, otherwise resumes the current role.
     */
    public final void onPermissionDialogConfirmed(DialogInterface dialogInterface, int i) {

        if (!PermissionUtils.isLocationEnabled(WiFiDirectActivity.this))
            PermissionUtils.enableLocation(WiFiDirectActivity.this);
        else if (clientMode)
            prepareDiscovery();
        else
            startServerFlow();
    }

    /**
     * For code 214, success restarts the current role after 1000 ms and cancel shows the location
     * settings prompt. For code 516 the location state is read again: enabled resumes the role,
     * otherwise a timed snackbar with a settings button appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 214) {
            if (resultCode == Activity.RESULT_OK) {
                runOnMainThreadDelayed(1000, () -> startByMode());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                WiFiDirectDialogs.showLocationSettingsPrompt(WiFiDirectActivity.this);
            }
        } else if (requestCode == 516) {
            if (PermissionUtils.isLocationEnabled(WiFiDirectActivity.this)) {
                if (clientMode) {
                    prepareDiscovery();
                } else {
                    startServerFlow();
                }
            } else {
                // Still disabled — show snackbar with settings button
                showActionSnackbarTimed(
                        AppUtils.getStringSafe(R.string.permissionRequired) + "\n\n" + AppUtils.getStringSafe(R.string.grantPermissionInSettings),
                        AppUtils.getStringSafe(R.string.settings),
                        5000,
                        this::openSettingsFromDialog);
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            // fallbackMode is loaded before any flow can start. The feature check runs once and
            // its result is captured by the button lambdas, so it holds for this screen's
            // lifetime.
            super.onCreate(savedInstanceState);

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    WiFiDirectActivity.this.navigateBack();
                }
            });

            setContentView(R.layout.activity_wifi_direct);

            AppState.resetConnections();

            fallbackMode = AppPreferences.isPossibleErrorWifiDirectIfWifiEnabled();
            boolean wifiDirectAvailable = checkWifiDirectFeature();

            bannerLayout = findViewById(R.id.bannerContainer);
            peerCountView = findViewById(R.id.peerCount);
            peersList = findViewById(R.id.peerList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            peersList.setLayoutManager(layoutManager);
            peersList.addItemDecoration(new LastItemSkippingDivider(this, layoutManager.getOrientation()));

            Button clientBtn = findViewById(R.id.clientButton);
            clientBtn.setOnTouchListener(AppUtils.createPressFeedbackListener());
            clientBtn.setOnClickListener(v -> onClientChosen(wifiDirectAvailable, v));

            Button serverBtn = findViewById(R.id.serverButton);
            serverBtn.setOnTouchListener(AppUtils.createPressFeedbackListener());
            serverBtn.setOnClickListener(v -> onServerChosen(wifiDirectAvailable, v));

            Button helpBtn = findViewById(R.id.helpButton);
            helpBtn.setOnTouchListener(AppUtils.createPressFeedbackListener());
            helpBtn.setOnClickListener(this::openHelp);

            // Coming from ClientChoose? Flag it so we return there on back
            Intent intent = getIntent();
            fromClientChoose = intent.getBooleanExtra("FromClientChooseActivity", false);

            // Calls getSupportedBandsLabel once on a background thread at startup;
            // prepareDiscovery calls it again for its progress message.
            ThreadPoolHelper.submitTask(WifiHelper::getSupportedBandsLabel);

        } catch (OutOfMemoryError ofm) {
            AppState.alarmScheduled = true;
            showToast(AppUtils.getStringSafe(R.string.outOfMemory));
            CrashHandler.recordError(ofm);
            finish();
        } catch (Throwable t) {
            showErrorDialog();
            CrashHandler.recordError(t);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideProgressDialog();

        // Connections are kept when the screen now current is one this flow opens (client, server,
        // help, hotspot QR or lullaby), because cleanupConnections would remove the group and
        // receivers while it runs.
        if ((!(CrashHandler.currentActivity instanceof ClientActivity))
                && (!(CrashHandler.currentActivity instanceof ServerActivity))
                && (!(CrashHandler.currentActivity instanceof HowToUseWiFiDirectActivity))
                && (!(CrashHandler.currentActivity instanceof QrCodeActivityWiFiDirectHotspot))
                && (!(CrashHandler.currentActivity instanceof LullabyActivity)))
            cleanupConnections();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty result arrays, as from an interrupted request, do nothing. Any denied permission
        // shows a settings snackbar for code 103 or 111 and stops.
        if ((permissions.length > 0) && (grantResults.length > 0)) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    if (requestCode == 103)
                        showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissionRequired) + "\n\n" + AppUtils.getStringSafe(R.string.grantPermissionInSettings), AppUtils.getStringSafe(R.string.settings), 5000, this::openSettingsOnDenied);
                    else if (requestCode == 111)
                        showActionSnackbarTimed(AppUtils.getStringSafe(R.string.grantPermissionInSettings), AppUtils.getStringSafe(R.string.settings), 5000, this::openSettingsOnLocationDenied);

                    return;
                }
            }

            // With all granted, code 103 counts the attempt and, if PermissionUtils reports P2P
            // busy, shows a warning whose confirm continues via onPermissionDialogConfirmed;
            // otherwise location is enabled or the role resumes. Code 111 resumes the role
            // directly.
            if (requestCode == 103) {
                AppPreferences.incrementAttemptsPermissionGps();
                if (PermissionUtils.isWifiP2pBusy())
                    WarningDialog.showWarning(this, "",
                            WiFiDirectActivity.this::onPermissionDialogConfirmed);
                else if (!PermissionUtils.isLocationEnabled(WiFiDirectActivity.this))
                    PermissionUtils.enableLocation(WiFiDirectActivity.this);
                else if (clientMode)
                    prepareDiscovery();
                else
                    startServerFlow();
            } else if (requestCode == 111) {
                if (clientMode)
                    prepareDiscovery();
                else
                    startServerFlow();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        LullabyPlayer.setActivity(null);

        // A set startupDone flag is consumed and the server reopens after 2500 ms with a progress
        // dialog; otherwise a still-running server activity is reopened without delay.
        if (AppState.startupDone) {
            AppState.startupDone = false;
            showProgressDialog(null, AppUtils.getStringSafe(R.string.server) + " - " + AppUtils.getStringSafe(R.string.connecting),true);
            runOnMainThreadDelayed(2500, WiFiDirectActivity.this::openServerDelayed);
        } else {
            Activity p = AppState.serverActivity;
            if ((p != null) && !p.isFinishing())
                openServerDelayed();
        }
    }

    /**
     * Success resets failureCount and records that Wi-Fi Direct has worked. Failure follows the
     * same escalation as createGroupDefault, except the single automatic retry restarts discovery.
     */
    public final void discoverPeers() {

        if ((discoveryManager != null) && (discoveryChannel != null)) {
            discoveryManager.discoverPeers(discoveryChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    failureCount = 0;
                    if (fallbackMode)
                        AppPreferences.markPossibleErrorWifiDirect();
                    AppPreferences.markWifiDirectConnectedOnce();
                }

                @Override
                public void onFailure(int reason) {
                    hideProgressDialog();
                    cleanupConnections();

                    if (WifiHelper.isWifiApEnabled()) {
                        showSnackbar(AppUtils.getStringSafe(R.string.hotspotEnabled));
                        retryEnabled = true;
                        return;
                    }

                    failureCount++;
                    if (failureCount == 1)
                        initDiscovery();
                    else if (failureCount <= 3)
                        showDefaultSnackbar();
                    else if ((AppPreferences.isWifiDirectConnectedOnce()) && (!AppPreferences.isPossibleErrorWifiDirectIfWifiEnabled()))
                        showDefaultSnackbar();
                    else {
                        handleCreateFailure();
                        if (reason == WifiP2pManager.ERROR)
                            CrashHandler.recordError(new Exception("WiFiDirect discoverPeers onFailure " + reason));
                        else if (reason == WifiP2pManager.BUSY)
                            CrashHandler.recordError(new Exception("WiFiDirect discoverPeers onFailure " + reason));
                        else
                            CrashHandler.recordError(new Exception("WiFiDirect discoverPeers onFailure " + reason));
                    }
                }
            });
        }
    }

    /**
     * Acts only when a group formed with the other device as owner; if the address has no host
     * string the default owner address is used, then GroupOwnerConnectTask probes it.
     */
    public final void onConnectionInfo(WifiP2pInfo info) {

        if (info != null) {
            InetAddress groupOwnerAddress = info.groupOwnerAddress;
            if (groupOwnerAddress != null && !info.isGroupOwner) {
                WiFiDirectActivity.this.groupOwnerAddress = groupOwnerAddress.getHostAddress();
                if (WiFiDirectActivity.this.groupOwnerAddress == null)
                    WiFiDirectActivity.this.groupOwnerAddress = getGroupOwnerDefault();
                new GroupOwnerConnectTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        }
    }

    public void resetAndInit() {
        cleanupConnections();
        initGroupManager();
    }

    public final void launchIntent(Intent intent) {
        startActivitySafely(intent);
    }

    public void navigateBack() {
        if(fromClientChoose)
            startActivityWithTransition(ClientChooseActivity.class);
        else
            startActivityWithTransition(MainActivity.class);
    }

    public final void setDeviceAddress(String address) {
        this.deviceAddress = address;
    }

    /**
     * Kept in AppState.pendingLabel; GroupOwnerConnectTask saves it as the last-connection name,
     * which PeerListHandler uses to put that peer first.
     */
    public final void setPendingServerName(String label) {
        AppState.pendingLabel = label;
    }

    public void openClientWithDirect() {
        Intent intent = new Intent(WiFiDirectActivity.this, ClientActivity.class);
        intent.putExtra("WiFiDirect", true);
        startActivitySafely(intent);
    }

    /**
     * Needs discoveryManager and discoveryChannel from initDiscovery; the reply arrives at
     * onConnectionInfo.
     */
    public final void requestConnectionInfo() {
        discoveryManager.requestConnectionInfo(discoveryChannel, this::onConnectionInfo);
    }

    /**
     * Created only by startServerFlow while an AdMob interstitial is still loading; replaces the
     * progress dialog, waits, then shows the ad if possible, with resetAndInit run after it or
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class WaitTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        public void onPreExecute() {
            hideProgressDialog();
            showProgressDialog(null, "",false);
        }

        @Override
        public Boolean doInBackground(Void... v) {

            // Wait up to ~4 seconds for the pending ad to finish loading
            int maxRetries = 80;
            while (maxRetries-- > 0 && InterstitialAds.isAdmobLoading()) {
                ThreadPoolHelper.sleepMillis(50);
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean v) {
            hideProgressDialog();
            if (InterstitialAds.canShowOn(WiFiDirectActivity.this))
                InterstitialAds.showAd(WiFiDirectActivity.this, WiFiDirectActivity.this::resetAndInit);
            else
                resetAndInit();
        }
    }

    /**
     * Probes the group owner address found in onConnectionInfo, passing 10000 as the second
     * argument. A positive result saves the pending name, records the owner as device name and
     * opens ClientActivity, after an ad if one can be shown; a negative result shows a failure
     * message and restarts discovery from a clean state.
     */
    @SuppressLint("StaticFieldLeak")
    public class GroupOwnerConnectTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... override) {
            return LocalNetworkUtils.probeBabyCamServer(groupOwnerAddress, 10000);
        }

        @Override
        public void onPostExecute(Boolean valid) {

            hideProgressDialog();

            if (valid) {
                String pendingLabel = AppState.pendingLabel;
                if (pendingLabel != null) {
                    AppPreferences.setWifiDirectDeviceNameLastConnection(pendingLabel);
                }
                AppState.setDeviceName(groupOwnerAddress);

                if (InterstitialAds.canShowOn(WiFiDirectActivity.this))
                    InterstitialAds.showAd(WiFiDirectActivity.this, WiFiDirectActivity.this::openClientWithDirect);
                else
                    openClientWithDirect();

                AppPreferences.markWifiDirectConnectedOnce();

            } else {
                showSnackbar(AppUtils.getStringSafe(R.string.connectionFailed));
                cleanupConnections();
                initDiscovery();
            }
        }
    }

    /**
     * Started by each initDiscovery. After a 3000 ms pause it probes the default group owner
     * address, but only in client mode; if a server answers there, ClientActivity opens without a
     * peer being tapped. Cancellation hides the progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class ClientProbeTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public void onCancelled(Boolean aBoolean) {
            hideProgressDialog();
            super.onCancelled(aBoolean);
        }

        @Override
        public void onCancelled() {
            hideProgressDialog();
        }

        @Override
        public Boolean doInBackground(Void... override) {

            ThreadPoolHelper.sleepMillis(3000);

            if (!clientMode)
                return false;

            return LocalNetworkUtils.probeBabyCamServer(getGroupOwnerDefault(), 5000);
        }

        @Override
        public void onPostExecute(Boolean valid) {

            try {

                // clientMode is checked again because the buttons can change the role while the
                // probe runs.
                if (clientMode && valid) {
                    hideProgressDialog();
                    openClientActivity2();
                }

            } catch (Throwable t) {
                CrashHandler.recordError(t);
                showDefaultSnackbar();
            }
        }
    }
}
