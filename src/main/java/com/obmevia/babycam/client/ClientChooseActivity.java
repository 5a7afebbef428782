package com.obmevia.babycam.client;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.applovin.impl.h9;
import com.applovin.impl.ya;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.AdsInitializer;
import com.obmevia.babycam.ads.AdsPreloadTask;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.ads.InterstitialAds;
import com.obmevia.babycam.dialogs.ConnectionHelpDialog;
import com.obmevia.babycam.dialogs.LocalNetworkDialogs;
import com.obmevia.babycam.dialogs.NetworkTipsDialog;
import com.obmevia.babycam.dialogs.WifiDialogs;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.DeviceRecent;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.ActivityHelper;
import com.obmevia.babycam.utils.AdsEligibility;
import com.obmevia.babycam.utils.AppGlobals;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.ButtonTouchListener;
import com.obmevia.babycam.utils.ConnectResult;
import com.obmevia.babycam.utils.ConnectionUtils;
import com.obmevia.babycam.utils.DialogUtils;
import com.obmevia.babycam.utils.LoadingDialog;
import com.obmevia.babycam.utils.PermissionUtils;
import com.obmevia.babycam.utils.PreferencesUtils;
import com.obmevia.babycam.utils.ServerDiscovery;
import com.obmevia.babycam.utils.ThreadUtils;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.utils.WakeLockUtils;

import java.util.ArrayList;

import session.ConnectionSession;

public class ClientChooseActivity extends BannerAdsActivity {

    public InfoStatus infoStatus;

    public RelativeLayout lastDeviceLayout;
    public RelativeLayout searchDeviceLayout;
    public Button         lastDeviceButton;
    public TextView       lastDeviceText;
    public TextView       searchDeviceText;

    public LinearLayout connectionButtonsLayout;

    public boolean searchInProgress = false;
    public boolean checkingLastDevice = false;

    public static final int DEFAULT_VALUE = 0;

    public String serverAddress;


    /**
     * Runs only when an interstitial is pending. It clears the pending timestamp, records that the
     * client screen opened, cancels the pending ad and starts a new preload.
     */
    public static void clearLastActivityMark() {
        if (InterstitialAds.pendingSince != 0L) {
            InterstitialAds.pendingSince = 0L;
            PreferencesUtils.putBoolean("LAST_ACTIVITY_OPENED_WAS_CLIENT", true, false);
            InterstitialAds.cancelPending();
            InterstitialAds.preload();
        }
    }


    /**
     * serverAddress is set before the task starts because ManualConnectTask reads it on a
     * background thread. The wake lock is released in onPostExecute.
     */
    public final void connectToAddress(String manualAddress) {
        serverAddress = manualAddress;
        AppGlobals.setCrashKey("addressServerManually",serverAddress);
        WakeLockUtils.acquire(this);
        try {
            new ManualConnectTask().executeOnExecutor(ThreadUtils.EXECUTOR);
        } catch (Throwable exc) {
            showTaskError();
        }
    }


    /**
     * Devices with a known last UUID use discovery or the stored address. Devices without one go
     * to the QR scanner on mobile data, or run a LAN search otherwise.
     */
    public final void startAutoConnect() {
        clearLastActivityMark();
        resetUiState();
        ConnectionSession.reset();

        try {
            ArrayList<DeviceRecent> deviceList = PreferencesUtils.getRecentDevices();
            // The most recent device becomes the "last device", so the UUID check below sees the
            // current list.
            if (!deviceList.isEmpty()) {
                PreferencesUtils.setLastDeviceName(deviceList.get(0).getName());
                PreferencesUtils.setLastDeviceUuid(deviceList.get(0).getUuid());
            }
        } catch (Throwable exc) {
            AppGlobals.logError(exc);
        }

        if (!TextUtils.isEmpty(PreferencesUtils.getLastDeviceUuid())) {
            if (!AdsEligibility.hasConnection()) {
                WifiDialogs.show(this);
            } else {
                try {
                    new ConnectByAddressTask(false).executeOnExecutor(ThreadUtils.EXECUTOR);
                } catch (Throwable exc) {
                    showTaskError();
                }
            }
        } else {
            if (!AdsEligibility.hasConnection()) {
                WifiDialogs.show(this);
            } else {
                if (AdsEligibility.isMobileData(0)) {
                    openQrScanner();
                } else {
                    WakeLockUtils.acquire(this);
                    try {
                        new SearchDevicesTask().executeOnExecutor(ThreadUtils.EXECUTOR);
                    } catch (Throwable exc) {
                        showTaskError();
                    }
                }
            }
        }
    }


    public final void openQrScanner() {
        clearLastActivityMark();
        resetUiState();

        // The scanner opens only on mobile data or another non-Wi-Fi network. Otherwise the Wi-Fi
        // dialog is shown.
        if (!AdsEligibility.isMobileData(0) && !AdsEligibility.hasOtherNetwork()) {
            WifiDialogs.show(this);
            return;
        }
        openActivity(QrScannerActivity.class);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public final void handleOnBackPressed() {
                    navigateBack(MainActivity.class);
                }
            });
            setContentView(R.layout.activity_client_choose);

            // Session state is reset before any task can start from this screen.
            ConnectionSession.reset();

            this.adContainer = (FrameLayout) findViewById(R.id.adContainer);
            connectionButtonsLayout = (LinearLayout) findViewById(R.id.linear1);
            lastDeviceLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConnectLastDevice);
            searchDeviceLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConnectSearchDevice);
            lastDeviceText = (TextView) findViewById(R.id.textViewConnectLastDevice);
            searchDeviceText = (TextView) findViewById(R.id.textViewConnectSearchDevice);

            lastDeviceButton = (Button) findViewById(R.id.buttonConnectLastDevice);
            lastDeviceButton.setOnTouchListener(new ButtonTouchListener());
            lastDeviceButton.setOnClickListener(new com.applovin.impl.mediation.debugger.ui.testmode.d_2(this, (byte) 1));

            Button searchDeviceButton = (Button) findViewById(R.id.buttonConnectSearchDevice);
            searchDeviceButton.setOnTouchListener(new ButtonTouchListener());
            searchDeviceButton.setOnClickListener(new com.applovin.impl.mediation.debugger.ui.testmode.e_2(this, (byte) 1));

            Button buttonSearch = (Button) findViewById(R.id.buttonSearchConnection);
            buttonSearch.setOnTouchListener(new ButtonTouchListener());
            buttonSearch.setOnClickListener(new h9(this, (byte) 2));

            Button buttonConnect = (Button) findViewById(R.id.buttonManualConnection);
            buttonConnect.setOnTouchListener(new ButtonTouchListener());
            buttonConnect.setOnClickListener(new ya(this, (byte) 2));

            Button buttonScanQR = (Button) findViewById(R.id.buttonScanQR);
            buttonScanQR.setOnTouchListener(new ButtonTouchListener());
            buttonScanQR.setOnClickListener(new ScanQrClickListener(this, (byte) 0));

            Button buttonWifiDirect = (Button) findViewById(R.id.buttonWiFiDirect);
            buttonWifiDirect.setOnTouchListener(new ButtonTouchListener());
            buttonWifiDirect.setOnClickListener(new WifiDirectClickListener(this, (byte) 1));

            Button buttonRecentDevices = (Button) findViewById(R.id.buttonRecentDevices);
            buttonRecentDevices.setOnTouchListener(new ButtonTouchListener());
            buttonRecentDevices.setOnClickListener(new RecentDevicesClickListener(this, (byte) 0));

            // Below SDK 37 the local network permission counts as held. From 37 on it depends on
            // the runtime grant.
            boolean hasNearbyWifiPermission = Build.VERSION.SDK_INT >= 37
                    && PermissionUtils.checkPermission(this, "android.permission.ACCESS_LOCAL_NETWORK") != PackageManager.PERMISSION_GRANTED
                    ? false : true;
            if (!hasNearbyWifiPermission && AdsEligibility.isWifiConnected()) {
                if (PermissionUtils.shouldShowLocalNetworkRationale(this))
                    LocalNetworkDialogs.showRationale(this);
                else
                    PermissionUtils.requestLocalNetworkPermission(this);
            }

            ThreadUtils.runInBackground(new AdsInitializer(this));

            // The pending flag is cleared before startAutoConnect, so recreating the activity does
            // not auto-connect a second time.
            if (ConnectionSession.autoConnectPending && PreferencesUtils.getBoolean("PARENTS_INIT_AUTOMATICALLY", false)) {
                ConnectionSession.autoConnectPending = false;
                startAutoConnect();
            }

            ThreadUtils.runInBackground(new AdsPreloadTask((byte) 1));

            try {
                // If this device's own UUID is stored as the client or last device, it is cleared
                // so the phone never tries to connect to itself.
                if (PreferencesUtils.getDeviceUuid().equals(PreferencesUtils.getClientUuid()))
                    PreferencesUtils.putString("UUID_CLIENT", null);
                if (PreferencesUtils.getDeviceUuid().equals(PreferencesUtils.getLastDeviceUuid()))
                    PreferencesUtils.setLastDeviceUuid(null);
            } catch (Throwable exc) {
                AppGlobals.logError(exc);
            }

            if (AdsEligibility.isCaptivePortal()) {
                showMessage(AppUtils.getString(R.string.captive_portal_detected));
            }

        } catch (OutOfMemoryError e) {
            ConnectionSession.outOfMemory = true;
            ActivityHelper.showToast(this, AppUtils.getString(R.string.msg_error_camera_memory), 1);
            AppGlobals.logError(e);
            finish();
        } catch (Throwable exc) {
            ActivityHelper.showErrorToast(this);
            AppGlobals.logError(exc);
            finish();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 113 is the request code checked here for the local network permission. A denial shows
        // the rationale if one is allowed, otherwise the denied dialog.
        if (requestCode == 113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionUtils.shouldShowLocalNetworkRationale(this)) {
                    LocalNetworkDialogs.showRationale(this);
                    return;
                }
                LocalNetworkDialogs.showDenied(this);
                return;
            }
            // A grant, or an empty result, refreshes the last device so discovery can run with the
            // new permission.
            refreshLastDevice();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        refreshLastDevice();
    }


    public final class ManualConnectTask extends AsyncTask<Void, Void, ConnectResult> {

        public boolean hasIpv6Route = false;


        @Override
        public final void onPreExecute() {
            try {
                ConnectDialogCancelListener dialogListener = new ConnectDialogCancelListener(ManualConnectTask.this);
                progressDialog = LoadingDialog.show(ClientChooseActivity.this, dialogListener, AppUtils.getString(R.string.connecting_camera));
            } catch (Throwable exc) {
                AppGlobals.logError(exc);
            }
        }


        @Override
        public final ConnectResult doInBackground(Void... voids) {
            final int timeOut = 5000;
            final int timeOutRetry = 5000;
            // Paired with endTask in onPostExecute. If the task is cancelled, onCancelled only
            // dismisses the dialog.
            ConnectionSession.beginTask();

            int localServerPort = 0;
            // When the manual address is the stored public address and the stored server port is
            // 8080, the local port is overridden to 6060. Otherwise 0 is passed and the port
            // choice is left to ConnectionUtils.connect.
            if (serverAddress.equals(PreferencesUtils.getPublicAddress()) && PreferencesUtils.getServerPort().equals(8080)) {
                localServerPort = 6060;
            }

            ConnectResult cr = ConnectionUtils.connect(localServerPort, timeOut, serverAddress);
            // Compares by ordinal, so this depends on the declaration order of ConnectResult:
            // ordinals 1, 2 and 4 take the retry path and 0 is success. Reordering the enum
            // silently changes which results are retried.
            int ordinal = cr.ordinal();
            if (ordinal == 1 || ordinal == 2 || ordinal == 4) {
                // Connecting to this phone's own local IP cannot reach a camera, so it fails at
                // once without asking the device to start a server.
                if (serverAddress != null && serverAddress.equals(ConnectionUtils.getLocalIp()))
                    return ConnectResult.ERROR_CONNECTING;
                // Only a non-public address gets the initServer request on port 8081. The public
                // address is never asked to start its server.
                if (!PreferencesUtils.getPublicAddress().equals(serverAddress)) {
                    // Ask the device to start its server, then wait for it and retry
                    final String url = "http://" + serverAddress + ":8081/cgi/initServer";
                    String answer = null;
                    try {
                        answer = AppUtils.httpRequest((Math.min(timeOut, 5000)), timeOutRetry, url);
                    } catch (Throwable exc) {
                    }
                    // After an "OK" the server needs time to come up. The wait is a 2 s sleep,
                    // then reachability checks of 10 s and 5 s with 2 s sleeps between them, so it
                    // totals at most about 21 s before the final 10 s connect attempt.
                    if ("OK".equals(answer)) {
                        ThreadUtils.sleep(2000L);
                        if (!ConnectionUtils.isReachable(10000, serverAddress)) {
                            ThreadUtils.sleep(2000L);
                            if (!ConnectionUtils.isReachable(5000, serverAddress)) {
                                ThreadUtils.sleep(2000L);
                            }
                        }
                        cr = ConnectionUtils.connect(localServerPort, 10000, serverAddress);
                    }
                }
            }
            // hasIpv6Route is read later in onPostExecute to choose between the generic error and
            // the provider-does-not-support-IPv6 message.
            if (ConnectResult.ERROR_CONNECTING_IPV6.equals(cr)) {
                hasIpv6Route = !ConnectionUtils.getIpv6Addresses().isEmpty();
            }
            return cr;
        }


        @Override
        public final void onPostExecute(ConnectResult result) {
            // Cleanup runs before the isFinishing check, so the dialog, wake lock and session task
            // count are released even when the activity is already going away.
            dismissProgress();
            WakeLockUtils.release(ClientChooseActivity.this);
            ConnectionSession.endTask();

            if (isFinishing())
                return;

            // Same ordinal contract as in doInBackground: 0 opens the client, 1 and 4 are treated
            // as "not found", 2 as the IPv6 failure. Any other ordinal does nothing beyond the
            // cleanup above.
            switch (result.ordinal()) {
                case 1:
                case 4:
                    if (!AdsEligibility.hasConnection()) {
                        showMessage(AppUtils.getString(R.string.error_no_internet));
                    } else {
                        // A user who has never connected is sent straight to the QR scanner
                        // instead of seeing the troubleshooting dialogs.
                        if (PreferencesUtils.getConnectionCount() == 0) {
                            ActivityHelper.showToast(ClientChooseActivity.this, AppUtils.getString(R.string.error_could_not_connect), 1);
                            openQrScanner();
                        } else {
                            if (AdsEligibility.isWifiConnected()) {
                                boolean showNotFoundDialog = true;

                                if (ConnectionUtils.isSameNetwork(ConnectionUtils.getLocalIp(), serverAddress)) {
                                    AppGlobals.setCrashKey("aaa_ipClient", ConnectionUtils.getLocalIp());
                                    showTimedMessage(5000, AppUtils.getString(R.string.error_could_not_connect));
                                    // The generic help dialog is shown only when
                                    // showRouterConfigHelp reports that it did not show its own
                                    // help.
                                    showNotFoundDialog = !ConnectionSession.showRouterConfigHelp(ClientChooseActivity.this);
                                    if (PreferencesUtils.getConnectionCount() != 0)
                                        UtilsFirebaseEvent.manualConnectionNotFound();
                                } else {
                                    if (serverAddress.equals(PreferencesUtils.getPublicAddress()) && !AdsEligibility.isMobileData(0)) {
                                        showTimedMessage(5000, AppUtils.getString(R.string.error_connect_4g_try_again));
                                    } else {
                                        showTimedMessage(20000, AppUtils.getString(R.string.error_connecting_device_of_other_wifi_network));
                                    }
                                }
                                if (showNotFoundDialog)
                                    ConnectionHelpDialog.show(ClientChooseActivity.this, false, false);
                            } else {
                                // When not on Wi-Fi but the address is in a private range (class
                                // A, B or C), the message tells the user to connect to Wi-Fi,
                                // since such an address is only reachable on the local network.
                                if (serverAddress != null && (ConnectionUtils.isPrivateClassA(serverAddress) || ConnectionUtils.isPrivateClassB(serverAddress) || ConnectionUtils.isPrivateClassC(serverAddress))) {
                                    showTimedMessage(5000, AppUtils.getString(R.string.connected_to_wifi));
                                } else {
                                    showTimedMessage(5000, AppUtils.getString(R.string.error_could_not_connect));
                                }
                                ConnectionHelpDialog.show(ClientChooseActivity.this, false, true);
                            }
                            PreferencesUtils.setConnectionFailed(true);
                        }
                    }
                    break;
                case 0:
                    onServerFound(serverAddress);
                    break;
                case 2:
                    if (!AdsEligibility.hasConnection()) {
                        showMessage(AppUtils.getString(R.string.error_no_internet));
                    } else {
                        if (hasIpv6Route) {
                            ActivityHelper.showErrorToast(ClientChooseActivity.this);
                            ConnectionHelpDialog.show(ClientChooseActivity.this, false, false);
                            UtilsFirebaseEvent.ipv6ConnectionError();
                        } else {
                            showTimedMessage(5000, AppUtils.getString(R.string.ipv6_internet_provider_dont_support));
                            UtilsFirebaseEvent.ipv6InternetProviderDontSupport();
                        }
                        PreferencesUtils.setConnectionFailed(true);
                    }
                    break;
                default:
            }
        }


        @Override
        public final void onCancelled(ConnectResult o) {
            super.onCancelled(o);
        }


        @Override
        public final void onCancelled() {
            dismissProgress();
        }
    }


    public final class SearchDevicesTask extends AsyncTask<Void, Void, String> {

        public long startTime = 0;


        @Override
        public final void onPreExecute() {
            SearchDialogCancelListener dialogListener = new SearchDialogCancelListener(SearchDevicesTask.this);
            String msg = AppUtils.getString(R.string.searching_devices_wifi);
            // searchFailures of 1 or 2 adds router and Wi-Fi Direct tips. Above 2, or while the
            // network tips dialog has not been shown, the device Wi-Fi restart tip is added
            // instead.
            switch (ConnectionSession.searchFailures) {
                case 1:
                case 2:
                    msg += "\n\n" + AppUtils.getString(R.string.error_restart_router) + "\n\n" + AppUtils.getString(R.string.try_wifi_direct_if_no_wifi);
                    break;
                default:
                    if (ConnectionSession.searchFailures > 2 || !NetworkTipsDialog.shown)
                        msg += "\n\n" + AppUtils.getString(R.string.error_restart_wifi_baby_device);
            }
            progressDialog = LoadingDialog.show(ClientChooseActivity.this, dialogListener, msg);
        }


        @Override
        public final void onCancelled() {
            dismissProgress();
            WakeLockUtils.release(ClientChooseActivity.this);
        }


        @Override
        public final void onCancelled(String s) {
            super.onCancelled(s);
            DialogUtils.dismiss(ClientChooseActivity.this, infoDialog);
            WakeLockUtils.release(ClientChooseActivity.this);
        }


        @Override
        public final void onPostExecute(String address) {
            // A null address opens the QR scanner, and onServerFound still runs afterwards. With
            // null it only resets the UI and cancels the session, so both calls happen.
            if (address == null) {
                openQrScanner();
            }
            onServerFound(address);
        }


        @Override
        public final String doInBackground(Void... voids) {
            try {
                startTime = System.currentTimeMillis();
                ConnectionSession.beginTask();
                // Clears the port before searching. Each successful lookup below stores the port
                // that goes with the returned IP.
                AppUtils.serverPort = 0;

                ThreadUtils.runInBackground(new androidx.activity.o_2(this, (byte) 14));

                String addressFinded = null;

                final String lastAddress = PreferencesUtils.getLastAddress();
                // The last address is tried first with a short 5 s timeout, unless it is the
                // public address, which a LAN scan would never find.
                if (!TextUtils.isEmpty(lastAddress) && !lastAddress.equals(PreferencesUtils.getPublicAddress())) {
                    BabyCamServer babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), 5000, lastAddress);
                    if (babyCam != null) {
                        AppUtils.serverPort = babyCam.getPort();
                        return babyCam.getIp();
                    }
                }
                // Cancellation is checked between the long network steps so a dismissed dialog
                // stops the search early and returns null.
                if (isCancelled())
                    return null;
                addressFinded = ConnectionUtils.findServer(this, ConnectionUtils.getScanAddresses(), ClientChooseActivity.this);
                if (isCancelled())
                    return null;

                // The full scan found nothing, so the last address gets a second, 10 s attempt.
                // Unlike the first attempt, this one does not exclude the public address.
                if (addressFinded == null) {
                    // Retry the last known address with a longer timeout
                    final String LAST_ADDRESS_WIFI_ROUTER = PreferencesUtils.getLastAddress();
                    if (LAST_ADDRESS_WIFI_ROUTER != null && !LAST_ADDRESS_WIFI_ROUTER.isEmpty()) {
                        BabyCamServer babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), 10000, LAST_ADDRESS_WIFI_ROUTER);
                        if (babyCam != null) {
                            AppUtils.serverPort = babyCam.getPort();
                            return babyCam.getIp();
                        }
                    }
                    if (isCancelled())
                        return null;

                    // Which "nothing found" feedback runs depends on whether Wi-Fi is connected.
                    // The non-Wi-Fi path is deferred until the activity is resumed.
                    if (AdsEligibility.isWifiConnected()) {
                        runOnUiThread(new NoDeviceFoundRunnable(this));
                    } else {
                        runWhenResumed(new androidx.activity.q_2(this, (byte) 9));
                    }
                }
                return addressFinded;
            } catch (OutOfMemoryError e) {
                ConnectionSession.outOfMemory = true;
                runOnUiThread(new androidx.profileinstaller.h_2(this, (byte) 7));
                AppGlobals.logError(e);
            } catch (Throwable exc) {
                AppGlobals.logError(exc);
            } finally {
                // endTask sits in finally so it balances beginTask on every exit, including early
                // returns and caught errors.
                ConnectionSession.endTask();
            }
            // Reached only after a caught error, which is then treated like "no device found".
            return null;
        }
    }


    public final class ConnectByAddressTask extends AsyncTask<Void, Void, String> {

        public final boolean showErrorOnFail;

        public ConnectByAddressTask(boolean showErrorOnFail) {
            this.showErrorOnFail = showErrorOnFail;
        }

        @Override
        public final void onPreExecute() {
            String msg = AppUtils.getString(R.string.connecting_camera);
            if (!TextUtils.isEmpty(PreferencesUtils.getString("SERVER_NAME_DEVICE", "")))
                msg += "\n\n" + PreferencesUtils.getString("SERVER_NAME_DEVICE", "");
            showProgress(this, msg, true);
        }


        @Override
        public final void onCancelled() {
            dismissProgress();
            ConnectionSession.cancel();
        }


        @Override
        public final void onPostExecute(String address) {
            dismissProgress();
            if (address != null) {
                onServerFound(address);
            } else if (!AdsEligibility.hasConnection()) {
                WifiDialogs.show(ClientChooseActivity.this);
            } else {
                // Auto-connect creates this task with showErrorOnFail false. In that case a
                // failure falls back to a full LAN search instead of showing an error.
                if (showErrorOnFail) {
                    showTimedMessage(5000, AppUtils.getString(R.string.error_could_not_connect));
                } else {
                    WakeLockUtils.acquire(ClientChooseActivity.this);
                    try {
                        new SearchDevicesTask().executeOnExecutor(ThreadUtils.EXECUTOR);
                    } catch (Throwable exc) {
                        showTaskError();
                    }
                }
            }
        }


        @Override
        public final String doInBackground(Void... voids) {
            final int timeoutPing = 5000;
            final int timeoutPingWait = 15000;
            // Discovery by key runs first, with a 15 s wait. The stored last address is only used
            // when discovery finds nothing.
            BabyCamServer babyCam = ServerDiscovery.discover(ServerDiscovery.getDiscoveryKey(), timeoutPingWait);
            if (babyCam != null) {
                AppUtils.serverPort = babyCam.getPort();
                return babyCam.getIp();
            } else {
                final String lastAddress = PreferencesUtils.getLastAddress();
                // Addresses marked for cloud connection, and the public address, are not probed
                // directly here.
                if (!TextUtils.isEmpty(lastAddress) && !"CONNECTION_BY_CLOUD".equals(PreferencesUtils.getLastAddress()) && !lastAddress.equals(PreferencesUtils.getPublicAddress())) {
                    // A local address is only probed while on Wi-Fi, since it cannot be reached
                    // over mobile data. Non-local addresses are always probed.
                    if (!ConnectionUtils.isLocalAddress(lastAddress) || (ConnectionUtils.isLocalAddress(lastAddress) && AdsEligibility.isWifiConnected())) {
                        babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), timeoutPing, lastAddress);
                        if (babyCam != null) {
                            AppUtils.serverPort = babyCam.getPort();
                            // The port is stored as soon as the info reply arrives, even if the
                            // validity check then fails and null is returned.
                            if (ServerDiscovery.isValidServer(AppUtils.getAppContext(), lastAddress)) {
                                return babyCam.getIp();
                            }
                        }
                        // Like the manual path, a local device is asked to start its server on
                        // port 8081. This path waits 1 s and tries once more.
                        if (ConnectionUtils.isLocalAddress(lastAddress) && AdsEligibility.isWifiConnected()) {
                            // Ask the device to start its server, then retry once
                            final String url = "http://" + PreferencesUtils.getLastAddress() + ":8081/cgi/initServer";
                            String answer = null;
                            try {
                                answer = AppUtils.httpGet(timeoutPing, url);
                            } catch (Throwable exc) {
                            }
                            if (TextUtils.equals("OK", answer)) {
                                ThreadUtils.sleep(1000L);
                                babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), timeoutPing, lastAddress);
                                if (babyCam != null) {
                                    AppUtils.serverPort = babyCam.getPort();
                                    if (ServerDiscovery.isValidServer(AppUtils.getAppContext(), lastAddress)) {
                                        return babyCam.getIp();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }


    public final class CheckLastDeviceTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Void... voids) {
            final int timeOut = 5000;
            final int timeOutWait = 2000;

            // The flag is set inside doInBackground, not before execute, so a refreshLastDevice
            // call right after launching the task can still start a second check.
            checkingLastDevice = true;
            if (ServerDiscovery.discover(ServerDiscovery.getDiscoveryKey(), timeOut) != null)
                return true;
            String lastAddress = PreferencesUtils.getLastAddress();
            if (TextUtils.isEmpty(lastAddress) || "CONNECTION_BY_CLOUD".equals(lastAddress))
                return false;
            if (ConnectionUtils.isLocalAddress(lastAddress) && !AdsEligibility.isWifiConnected())
                return false;

            BabyCamServer babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), timeOutWait, lastAddress);
            if (babyCam == null)
                return false;

            return ServerDiscovery.isValidServer(AppUtils.getAppContext(), lastAddress);
        }


        @Override
        public final void onPostExecute(Boolean o) {
            checkingLastDevice = false;
            boolean result = o;
            if (result) {
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_on_white_48);
            } else {
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_off_white_48);
                // When the last device is unreachable, a background LAN scan starts unless a
                // search is already running, and only on Wi-Fi.
                if (!searchInProgress && AdsEligibility.isWifiConnected()) {
                    try {
                        new ScanServersTask().executeOnExecutor(ThreadUtils.EXECUTOR);
                    } catch (Throwable exc) {
                        showTaskError();
                    }
                }
            }
        }
    }


    public final void onServerFound(String server) {
        WakeLockUtils.release(this);
        dismissProgress();
        resetUiState();

        if (server == null) {
            ConnectionSession.cancel();
            return;
        }

        // If the server screen is already in front, the found address is ignored.
        if (AppGlobals.currentActivity instanceof ServerActivity)
            return;

        ConnectionSession.serverAddress = server;

        PreferencesUtils.setLastAddress(server);
        // While an interstitial is still loading, AdWaitTask waits for it. If that task cannot be
        // started, the client opens without an ad.
        if (InterstitialAds.loading) {
            try {
                new AdWaitTask().executeOnExecutor(ThreadUtils.EXECUTOR);
            } catch (Throwable exc) {
                openClient();
            }
        } else {
            if (InterstitialAds.canShow(ClientChooseActivity.this)) {
                InterstitialAds.show(this, new com.airbnb.lottie.t_2(this, (byte) 5));
            } else {
                openClient();
            }
        }
    }


    public final class AdWaitTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public final void onPreExecute() {
            showProgress(null, "", false);
        }


        @Override
        public final Boolean doInBackground(Void... voids) {
            final int timeWait = 4000;
            // The wait is split into 80 polls of 50 ms (4000 / 80), so it takes at most about 4 s
            // and ends early once loading finishes.
            final int timeWaitIteration = timeWait / 80;
            for (int i = 0; i < 80; i++) {
                if (!InterstitialAds.loading)
                    break;
                ThreadUtils.sleep(timeWaitIteration);
            }
            // Always returns true. onPostExecute re-checks canShow itself, so a timed-out load
            // simply opens the client.
            return true;
        }


        @Override
        public final void onPostExecute(Boolean o) {
            dismissProgress();
            if (InterstitialAds.canShow(ClientChooseActivity.this)) {
                InterstitialAds.show(ClientChooseActivity.this, new com.airbnb.lottie.t_2(ClientChooseActivity.this, (byte) 5));
            } else {
                openClient();
            }
        }
    }


    public final void refreshLastDevice() {
        try {
            ThreadUtils.runInBackground(new BatteryUpdateTask((byte) 0));
            ArrayList<DeviceRecent> deviceList = PreferencesUtils.getRecentDevices();
            if (!deviceList.isEmpty()) {
                // The first recent device is treated as the last device, and its UUID and name are
                // written back on every refresh.
                PreferencesUtils.setLastDeviceUuid(deviceList.get(0).getUuid());
                PreferencesUtils.setLastDeviceName(deviceList.get(0).getName());

                // Update UI
                lastDeviceText.setText(deviceList.get(0).getName());
                connectionButtonsLayout.setVisibility(View.VISIBLE);
                lastDeviceLayout.setVisibility(View.VISIBLE);
                searchDeviceLayout.setVisibility(View.GONE);
                // The button starts in the "on" state, and CheckLastDeviceTask switches it to
                // "off" if the device cannot be reached.
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_on_white_48);

                if (!checkingLastDevice) {
                    try {
                        new ClientChooseActivity.CheckLastDeviceTask().executeOnExecutor(ThreadUtils.EXECUTOR);
                    } catch (Throwable exc) {
                        showTaskError();
                    }
                }
            } else {
                connectionButtonsLayout.setVisibility(View.GONE);
                lastDeviceLayout.setVisibility(View.GONE);
                if (!searchInProgress && AdsEligibility.isWifiConnected()) {
                    try {
                        new ClientChooseActivity.ScanServersTask().executeOnExecutor(ThreadUtils.EXECUTOR);
                    } catch (Throwable exc) {
                        showTaskError();
                    }
                }
            }
        } catch (Throwable exc) {
            AppGlobals.logError(exc);
        }
    }


    public final class ScanServersTask extends AsyncTask<Void, Void, String> {

        @Override
        public final String doInBackground(Void... voids) {
            String result = null;
            try {
                ConnectionSession.beginTask();
                // searchInProgress stays true after a successful find, which blocks later
                // automatic scans. It is reset only when nothing is found, not on exceptions.
                searchInProgress = true;
                String ipNetwork = ConnectionUtils.findServer(this, ConnectionUtils.getScanAddresses(), ClientChooseActivity.this);
                result = null;
                if (ipNetwork != null && !ipNetwork.isEmpty()) {
                    BabyCamServer babyCam = ServerDiscovery.getServerInfo(AppUtils.getAppContext(), 10000, ipNetwork);
                    if (babyCam != null) {
                        // The returned value is resolved from the IP, but no code in this class
                        // reads the task's result.
                        result = ServerDiscovery.resolveAddress(AppUtils.getAppContext(), ipNetwork);
                    } else {
                        searchInProgress = false;
                    }
                } else {
                    searchInProgress = false;
                }
            } catch (OutOfMemoryError e) {
                ConnectionSession.outOfMemory = true;
                runOnUiThread(new androidx.mediarouter.media.a_2(this, (byte) 5));
                AppGlobals.logError(e);
            } catch (Throwable exc) {
                AppGlobals.logError(exc);
            } finally {
                ConnectionSession.endTask();
            }
            return result;
        }
    }

}
