/*
 * Lets this phone find and reach a camera server in one of several ways: reconnecting to the most
 * recent device, scanning the local subnet, typing an address, scanning a QR code, using Wi-Fi
 * Direct or opening the recents list. Discovery and probing run as AsyncTasks on
 * ThreadPoolHelper.executor. Most successful paths end in onServerFound, which stores the address
 * and opens the client screen, sometimes after an interstitial ad. The tasks share activity state:
 * serverAddress is written by connectToAddress before ManualConnectTask reads it, and the
 * searchInProgress and checkingLastDevice flags keep refreshLastDevice from starting overlapping
 * background checks. Wake-lock and AppState task-count calls are paired across onPreExecute,
 * doInBackground, onPostExecute and the cancel callbacks.
 */
package com.obmevia.babycam.client;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import unnamed.AdsManager;
import com.obmevia.babycam.ads.BannerAdsActivity;
import unnamed.InterstitialAds;
import unnamed.IpAddressDialog;
import com.obmevia.babycam.dialogs.LocalNetworkDialogs;
import unnamed.WifiDialogHelper;
import unnamed.ConnectivityDialog;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.DeviceRecent;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.server.ServerActivity;
import unnamed.ToastHelper;
import unnamed.WifiHelper;
import unnamed.CrashHandler;
import unnamed.AppUtils;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import unnamed.ProbeResult;
import unnamed.LocalNetworkUtils;
import unnamed.DialogUtils2;
import unnamed.PermissionUtils;
import unnamed.AppPreferences;
import unnamed.ServerDiscovery;
import unnamed.ThreadPoolHelper;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.AppState;

import java.util.ArrayList;


public class ClientChooseActivity extends BannerAdsActivity {

    public InfoStatus infoStatus;

    public RelativeLayout lastDeviceLayout;
    public RelativeLayout searchDeviceLayout;
    public Button         lastDeviceButton;
    public TextView       lastDeviceText;
    public TextView       searchDeviceText;

    public LinearLayout connectionButtonsLayout;

    /**
     * Set when ScanServersTask starts its subnet scan and cleared only when that scan finds
     * nothing. While it is true, neither refreshLastDevice nor CheckLastDeviceTask starts another
     * ScanServersTask.
     */
    public boolean searchInProgress = false;
    /**
     * True from the start of CheckLastDeviceTask's background work until its onPostExecute. While
     * it is set, refreshLastDevice does not launch a second check.
     */
    public boolean checkingLastDevice = false;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Written by connectToAddress and read by ManualConnectTask both on its worker thread and in
     * onPostExecute, so it has to be assigned before that task is started.
     */
    public String serverAddress;


    /**
     * Acts only when InterstitialAds.admobLoadTime is nonzero. It then zeroes that time, stores
     * LAST_ACTIVITY_OPENED_WAS_CLIENT as true, and destroys and reloads the interstitial.
     * startAutoConnect, searchDevices and openQrScanner call it first, and a repeated call with
     * the time already zero does nothing.
     */
    public static void clearLastActivityMark() {
        if (InterstitialAds.admobLoadTime != 0L) {
            InterstitialAds.admobLoadTime = 0L;
            AppPreferences.putBoolean("LAST_ACTIVITY_OPENED_WAS_CLIENT", true, false);
            InterstitialAds.destroyAdmob();
            InterstitialAds.loadAdmob(false);
        }
    }


    /**
     * The wake lock taken here is released by ManualConnectTask in onPostExecute or in
     * onCancelled(ProbeResult). If starting the task throws, only the error dialog is shown.
     */
    public final void connectToAddress(String manualAddress) {
        serverAddress = manualAddress;
        // Recorded before the attempt so that a crash report carries the address that was entered.
        CrashHandler.setCustomValue("addressServerManually",serverAddress);
        AppState.acquireWakeLock();
        try {
            new ManualConnectTask().executeOnExecutor(ThreadPoolHelper.executor);
        } catch (Throwable exc) {
            showErrorDialog();
        }
    }


    /**
     * Prefers the last known device and falls back to discovery. Example: a recents list [A, B]
     * stores A's name and UUID as the last device, and with a network up
     * ConnectByAddressTask(false) runs. With an empty list and no stored UUID, mobile data goes
     * straight to the QR scanner and any other network starts SearchDevicesTask.
     */
    public final void startAutoConnect() {
        clearLastActivityMark();
        dismissSnackbar();
        AppState.reset();

        try {
            // The recents list is read first so the last-device fields follow its head. A failure
            // here is only recorded, and whatever UUID was stored before is used for the branch
            // below.
            ArrayList<DeviceRecent> deviceList = AppPreferences.getRecentDevices();
            if (!deviceList.isEmpty()) {
                AppPreferences.setLastDeviceName(deviceList.get(0).getName());
                AppPreferences.setLastDeviceUuid(deviceList.get(0).getUuid());
            }
        } catch (Throwable exc) {
            CrashHandler.recordError(exc);
        }

        if (!TextUtils.isEmpty(AppPreferences.getLastDeviceUuid())) {
            if (!WifiHelper.isNetworkConnected()) {
                ConnectivityDialog.showConnectivityDialog(this);
            } else {
                try {
                    // showErrorOnFail is false here, so a failed reconnect falls back to a subnet
                    // search instead of a snackbar. ConnectByAddressTask takes the wake lock for
                    // that search itself, which is why none is acquired on this branch.
                    new ConnectByAddressTask(false).executeOnExecutor(ThreadPoolHelper.executor);
                } catch (Throwable exc) {
                    showErrorDialog();
                }
            }
        } else {
            if (!WifiHelper.isNetworkConnected()) {
                ConnectivityDialog.showConnectivityDialog(this);
            } else {
                // On mobile data the subnet scan is skipped and the QR scanner opens instead.
                if (WifiHelper.isCellularConnected()) {
                    openQrScanner();
                } else {
                    AppState.acquireWakeLock();
                    try {
                        new SearchDevicesTask().executeOnExecutor(ThreadPoolHelper.executor);
                    } catch (Throwable exc) {
                        showErrorDialog();
                    }
                }
            }
        }
    }


    /**
     * The search buttons run the LAN search directly, whatever the last device is.
     */
    public final void searchDevices() {
        clearLastActivityMark();
        dismissSnackbar();
        // This wake lock is released by SearchDevicesTask's cancel callbacks, or by onServerFound
        // after that task's onPostExecute.
        AppState.acquireWakeLock();
        try {
            new SearchDevicesTask().executeOnExecutor(ThreadPoolHelper.executor);
        } catch (Throwable exc) {
            showErrorDialog();
        }
    }


    public final void openQrScanner() {
        clearLastActivityMark();
        dismissSnackbar();

        // The scanner opens only on mobile data or another network (Wi-Fi, Ethernet, VPN or
        // hotspot). Otherwise the connectivity dialog is shown.
        if (!WifiHelper.isCellularConnected() && !WifiHelper.isNetworkOrHotspotActive()) {
            ConnectivityDialog.showConnectivityDialog(this);
            return;
        }
        startActivityChecked(QrScannerActivity.class);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Back opens MainActivity through the dispatcher instead of using the default back
            // handling.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public final void handleOnBackPressed() {
                    startActivityWithTransition(MainActivity.class);
                }
            });
            setContentView(R.layout.activity_client_choose);

            AppState.reset();

            this.bannerLayout = (FrameLayout) findViewById(R.id.adContainer);
            connectionButtonsLayout = (LinearLayout) findViewById(R.id.linear1);
            lastDeviceLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConnectLastDevice);
            searchDeviceLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConnectSearchDevice);
            lastDeviceText = (TextView) findViewById(R.id.textViewConnectLastDevice);
            searchDeviceText = (TextView) findViewById(R.id.textViewConnectSearchDevice);

            lastDeviceButton = (Button) findViewById(R.id.buttonConnectLastDevice);
            lastDeviceButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            lastDeviceButton.setOnClickListener(v -> startAutoConnect());

            Button searchDeviceButton = (Button) findViewById(R.id.buttonConnectSearchDevice);
            searchDeviceButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            searchDeviceButton.setOnClickListener(v -> searchDevices());

            Button buttonSearch = (Button) findViewById(R.id.buttonSearchConnection);
            buttonSearch.setOnTouchListener(AppUtils.createPressFeedbackListener());
            buttonSearch.setOnClickListener(v -> searchDevices());

            Button buttonConnect = (Button) findViewById(R.id.buttonManualConnection);
            buttonConnect.setOnTouchListener(AppUtils.createPressFeedbackListener());
            buttonConnect.setOnClickListener(v -> IpAddressDialog.showServerAddressDialog(this, true, false));

            Button buttonScanQR = (Button) findViewById(R.id.buttonScanQR);
            buttonScanQR.setOnTouchListener(AppUtils.createPressFeedbackListener());
            buttonScanQR.setOnClickListener(v -> openQrScanner());

            Button buttonWifiDirect = (Button) findViewById(R.id.buttonWiFiDirect);
            buttonWifiDirect.setOnTouchListener(AppUtils.createPressFeedbackListener());
            buttonWifiDirect.setOnClickListener(v -> startActivityChecked(WiFiDirectActivity.class));

            Button buttonRecentDevices = (Button) findViewById(R.id.buttonRecentDevices);
            buttonRecentDevices.setOnTouchListener(AppUtils.createPressFeedbackListener());
            // The recents list is added as a fragment on top of this screen with the tag
            // "recents", without naming a container.
            buttonRecentDevices.setOnClickListener(v -> getSupportFragmentManager().beginTransaction().add(new ClientConnectionFragment(), "recents").commit());

            // This is false only on API level 37 or later when ACCESS_LOCAL_NETWORK is not
            // granted. Example: on API level 36 it is true whatever the grant state, so no prompt
            // appears.
            boolean hasNearbyWifiPermission = Build.VERSION.SDK_INT >= 37
                    && PermissionUtils.checkPermission(this, "android.permission.ACCESS_LOCAL_NETWORK") != PackageManager.PERMISSION_GRANTED
                    ? false : true;
            // The prompt appears only when the permission is missing and isVpnActive is true. It
            // shows the rationale dialog when the system says one is due, and otherwise requests
            // the permission directly.
            if (!hasNearbyWifiPermission && WifiHelper.isVpnActive()) {
                if (PermissionUtils.shouldShowLocalNetworkRationale(this))
                    LocalNetworkDialogs.showRationale(this);
                else
                    PermissionUtils.requestLocalNetworkPermission(this);
            }

            // Ad SDK setup runs off the UI thread so screen creation does not wait for it.
            ThreadPoolHelper.submitTask(() -> AdsManager.initAds(getApplicationContext()));

            // autoStartPending is cleared before startAutoConnect runs, so a recreated activity
            // does not connect again automatically. PARENTS_INIT_AUTOMATICALLY defaults to false.
            if (AppState.autoStartPending && AppPreferences.getBoolean("PARENTS_INIT_AUTOMATICALLY", false)) {
                AppState.autoStartPending = false;
                startAutoConnect();
            }

            // Loaded off the UI thread; onServerFound later checks InterstitialAds.admobLoading to
            // decide whether to wait for this load.
            ThreadPoolHelper.submitTask(() -> InterstitialAds.loadAdmob(false));

            try {
                // Drops a client UUID or last-device UUID that equals this phone's own UUID. A
                // null device UUID throws here, and that error is only recorded.
                if (AppPreferences.getDeviceUuid().equals(AppPreferences.getClientUuid()))
                    AppPreferences.putString("UUID_CLIENT", null);
                if (AppPreferences.getDeviceUuid().equals(AppPreferences.getLastDeviceUuid()))
                    AppPreferences.setLastDeviceUuid(null);
            } catch (Throwable exc) {
                CrashHandler.recordError(exc);
            }

            if (WifiHelper.isCaptivePortal()) {
                showMessage(AppUtils.getStringSafe(R.string.captive_portal_detected));
            }

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, AppState.alarmScheduled is set before the memory toast is shown
            // and the activity finishes.
            AppState.alarmScheduled = true;
            ToastHelper.showToast(this, AppUtils.getStringSafe(R.string.msg_error_camera_memory), 1);
            CrashHandler.recordError(e);
            finish();
        } catch (Throwable exc) {
            ToastHelper.showDefaultToast(this);
            CrashHandler.recordError(exc);
            finish();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionUtils.shouldShowLocalNetworkRationale(this)) {
                    LocalNetworkDialogs.showRationale(this);
                    return;
                }
                LocalNetworkDialogs.showDenied(this);
                return;
            }
            refreshLastDevice();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        refreshLastDevice();
    }


    /**
     * Probes the address in serverAddress, may ask that device to start its server, and maps the
     * resulting ProbeResult to snackbars, dialogs or onServerFound.
     */
    public final class ManualConnectTask extends AsyncTask<Void, Void, ProbeResult> {

        /**
         * Set only when the final result is ERROR_CONNECTING_IPV6 and getBracketedIpv6Addresses is
         * not empty. It is read by the ordinal 2 case in onPostExecute.
         */
        public boolean hasIpv6Route = false;


        @Override
        public final void onPreExecute() {
            try {
                // Dismissing the dialog calls cancel(true), which interrupts doInBackground.
                // AsyncTask then calls onCancelled(ProbeResult) instead of onPostExecute.
                DialogInterface.OnCancelListener dialogListener = d -> cancel(true);
                // If the dialog cannot be shown, the failure is only recorded and the probe still
                // runs without it.
                dialog = DialogUtils2.showMessageDialog(ClientChooseActivity.this, dialogListener, AppUtils.getStringSafe(R.string.connecting_camera));
            } catch (Throwable exc) {
                CrashHandler.recordError(exc);
            }
        }


        @Override
        public final ProbeResult doInBackground(Void... voids) {
            // timeOut is also passed through Math.min to the initServer request, which gives 5000
            // because both values are 5000.
            final int timeOut = 5000;
            final int timeOutRetry = 5000;
            // Paired with endTask in onPostExecute. If the task is cancelled, onCancelled
            // dismisses the dialog and releases the wake lock and session task count.
            AppState.beginTask();

            int localServerPort = 0;
            // When the manual address is the stored public address and the stored server port is
            // 8080, the local port is overridden to 6060. Otherwise 0 is passed and the port
            // choice is left to LocalNetworkUtils.checkDeviceStatus, which then uses the port setting.
            if (serverAddress.equals(AppPreferences.getPublicAddress()) && AppPreferences.getServerPort().equals(8080)) {
                localServerPort = 6060;
            }

            ProbeResult cr = LocalNetworkUtils.checkDeviceStatus(serverAddress, localServerPort, timeOut);
            // Compares by ordinal, so this depends on the declaration order of ProbeResult:
            // ordinals 1, 2 and 4 take the retry path and 0 is success. Reordering the enum
            // silently changes which results are retried.
            int ordinal = cr.ordinal();
            if (ordinal == 1 || ordinal == 2 || ordinal == 4) {
                // The phone's own address fails at once with ERROR_CONNECTING, with no wake
                // request.
                if (serverAddress != null && serverAddress.equals(LocalNetworkUtils.getLocalHostAddressString()))
                    return ProbeResult.ERROR_CONNECTING;
                // Only addresses other than the stored public address get the initServer request.
                if (!AppPreferences.getPublicAddress().equals(serverAddress)) {
                    // Ask the device to start its server, then wait for it and retry
                    final String url = "http://" + serverAddress + ":8081/cgi/initServer";
                    String answer = null;
                    try {
                        // Any exception leaves answer null. The retry is then skipped and the
                        // first probe result stands.
                        answer = AppUtils.fetchUrlWithTimeoutsSafe(url, (Math.min(timeOut, 5000)), timeOutRetry);
                    } catch (Throwable exc) {
                    }
                    // Worked wait after "OK": a 2000 ms pause and a probe with 10000; if that
                    // fails, 2000 ms and a probe with 5000; if that fails too, 2000 ms more. That
                    // is up to 6000 ms of sleeping before the final status check.
                    if ("OK".equals(answer)) {
                        ThreadPoolHelper.sleepMillis(2000L);
                        if (!LocalNetworkUtils.probeBabyCamServer(serverAddress, 10000)) {
                            ThreadPoolHelper.sleepMillis(2000L);
                            if (!LocalNetworkUtils.probeBabyCamServer(serverAddress, 5000)) {
                                ThreadPoolHelper.sleepMillis(2000L);
                            }
                        }
                        // The status is recomputed whatever the two probes returned, this time
                        // with the longer 10000 timeout.
                        cr = LocalNetworkUtils.checkDeviceStatus(serverAddress, localServerPort, 10000);
                    }
                }
            }
            if (ProbeResult.ERROR_CONNECTING_IPV6.equals(cr)) {
                hasIpv6Route = !LocalNetworkUtils.getBracketedIpv6Addresses().isEmpty();
            }
            return cr;
        }


        @Override
        public final void onPostExecute(ProbeResult result) {
            // The cleanup runs before the isFinishing check, so the dialog, wake lock and task
            // count are released even when the screen is closing.
            hideProgressDialog();
            AppState.releaseWakeLock();
            AppState.endTask();

            if (isFinishing())
                return;

            // Ordinals 1 and 4 share the connect-failure handling, 0 opens the server, and 2
            // handles the IPv6 case. Any other ordinal leaves the screen as it is after the
            // cleanup above.
            switch (result.ordinal()) {
                case 1:
                case 4:
                    if (!WifiHelper.isNetworkConnected()) {
                        showMessage(AppUtils.getStringSafe(R.string.error_no_internet));
                    } else {
                        // With a connection count of zero, a failure shows a toast and opens the
                        // QR scanner, and setConnectionFailed is not called.
                        if (AppPreferences.getConnectionCount() == 0) {
                            ToastHelper.showToast(ClientChooseActivity.this, AppUtils.getStringSafe(R.string.error_could_not_connect), 1);
                            openQrScanner();
                        } else {
                            if (WifiHelper.isVpnActive()) {
                                boolean showNotFoundDialog = true;

                                // When isSameSubnet24 reports the phone and server in one /24, the
                                // local IP is recorded for crash reports and a 5000 ms snackbar is
                                // shown.
                                if (LocalNetworkUtils.isSameSubnet24(LocalNetworkUtils.getLocalHostAddressString(), serverAddress)) {
                                    CrashHandler.setCustomValue("aaa_ipClient", LocalNetworkUtils.getLocalHostAddressString());
                                    showTimedSnackbar(AppUtils.getStringSafe(R.string.error_could_not_connect), 5000);
                                    // The generic help dialog is shown only when
                                    // showPromptIfDue reports that it did not show its own
                                    // help.
                                    showNotFoundDialog = !AppState.showPromptIfDue(ClientChooseActivity.this);
                                    if (AppPreferences.getConnectionCount() != 0)
                                        UtilsFirebaseEvent.manualConnectionNotFound();
                                } else {
                                    // The stored public address tried off mobile data gets the 4G
                                    // retry tip. Any other address gets the other-Wi-Fi tip, which
                                    // stays up for 20000 ms.
                                    if (serverAddress.equals(AppPreferences.getPublicAddress()) && !WifiHelper.isCellularConnected()) {
                                        showTimedSnackbar(AppUtils.getStringSafe(R.string.error_connect_4g_try_again), 5000);
                                    } else {
                                        showTimedSnackbar(AppUtils.getStringSafe(R.string.error_connecting_device_of_other_wifi_network), 20000);
                                    }
                                }
                                if (showNotFoundDialog)
                                    IpAddressDialog.showServerAddressDialog(ClientChooseActivity.this, false, false);
                            } else {
                                // With isVpnActive false, an address that passes one of the
                                // private-range checks gets the connected_to_wifi snackbar, and
                                // any other address gets the generic error. Both then open the
                                // address dialog.
                                if (serverAddress != null && (LocalNetworkUtils.isPrivate10Address(serverAddress) || LocalNetworkUtils.isPrivate172Address(serverAddress) || LocalNetworkUtils.isPrivate192Address(serverAddress))) {
                                    showTimedSnackbar(AppUtils.getStringSafe(R.string.connected_to_wifi), 5000);
                                } else {
                                    showTimedSnackbar(AppUtils.getStringSafe(R.string.error_could_not_connect), 5000);
                                }
                                IpAddressDialog.showServerAddressDialog(ClientChooseActivity.this, false, true);
                            }
                            // Reached only with a nonzero connection count. First-time failures go
                            // to the QR scanner without this flag being set.
                            AppPreferences.setConnectionFailed(true);
                        }
                    }
                    break;
                case 0:
                    onServerFound(serverAddress);
                    break;
                case 2:
                    if (!WifiHelper.isNetworkConnected()) {
                        showMessage(AppUtils.getStringSafe(R.string.error_no_internet));
                    } else {
                        // A nonempty IPv6 route list shows a toast and the address dialog. Without
                        // one, the provider-support snackbar is shown instead.
                        if (hasIpv6Route) {
                            ToastHelper.showDefaultToast(ClientChooseActivity.this);
                            IpAddressDialog.showServerAddressDialog(ClientChooseActivity.this, false, false);
                            UtilsFirebaseEvent.ipv6ConnectionError();
                        } else {
                            showTimedSnackbar(AppUtils.getStringSafe(R.string.ipv6_internet_provider_dont_support), 5000);
                            UtilsFirebaseEvent.ipv6InternetProviderDontSupport();
                        }
                        AppPreferences.setConnectionFailed(true);
                    }
                    break;
                default:
            }
        }


        @Override
        public final void onCancelled(ProbeResult o) {
            super.onCancelled(o);
            AppState.releaseWakeLock();
            AppState.endTask();
        }


        @Override
        public final void onCancelled() {
            hideProgressDialog();
        }
    }


    /**
     * Tries the last address, then a subnet scan, then the last address again with a longer
     * timeout, and returns the first server IP found or null. Each successful probe stores the
     * server's port through AppUtils.setPort for the later connection.
     */
    public final class SearchDevicesTask extends AsyncTask<Void, Void, String> {

        public long startTime = 0;


        @Override
        public final void onPreExecute() {
            // Dismissing the dialog cancels the task with interruption, which sends AsyncTask to
            // onCancelled(String) instead of onPostExecute.
            DialogInterface.OnCancelListener dialogListener = d -> cancel(true);
            String msg = AppUtils.getStringSafe(R.string.searching_devices_wifi);
            // cycleCounter of 1 or 2 adds router and Wi-Fi Direct tips. Above 2, or while the
            // network tips dialog has not been shown, the device Wi-Fi restart tip is added
            // instead.
            switch (AppState.cycleCounter) {
                case 1:
                case 2:
                    msg += "\n\n" + AppUtils.getStringSafe(R.string.error_restart_router) + "\n\n" + AppUtils.getStringSafe(R.string.try_wifi_direct_if_no_wifi);
                    break;
                // Worked cases: cycleCounter 0 with WifiDialogHelper.enabled true adds no tip.
                // Either 0 with it false, or 3, adds the Wi-Fi restart tip.
                default:
                    if (AppState.cycleCounter > 2 || !WifiDialogHelper.enabled)
                        msg += "\n\n" + AppUtils.getStringSafe(R.string.error_restart_wifi_baby_device);
            }
            dialog = DialogUtils2.showMessageDialog(ClientChooseActivity.this, dialogListener, msg);
        }


        @Override
        public final void onCancelled() {
            hideProgressDialog();
            AppState.releaseWakeLock();
        }


        @Override
        public final void onCancelled(String s) {
            // super dispatches to the no-argument onCancelled, so its dialog hiding and wake-lock
            // release also run before this dismissDialog. The returned value replaces dialog.
            super.onCancelled(s);
            dialog = DialogUtils2.dismissDialog(ClientChooseActivity.this, dialog, false);
            AppState.releaseWakeLock();
        }


        @Override
        public final void onPostExecute(String address) {
            // A null result opens the QR scanner and still falls through to onServerFound(null).
            // That call releases the wake lock, hides the progress dialog, clears the snackbar and
            // calls AppState.cancel.
            if (address == null) {
                openQrScanner();
            }
            onServerFound(address);
        }


        @Override
        public final String doInBackground(Void... voids) {
            try {
                // beginTask sits inside the try, so the endTask in finally balances it on the
                // early returns and on exceptions alike.
                startTime = System.currentTimeMillis();
                AppState.beginTask();
                // The port is reset to 0 before probing, and each successful probe overwrites it
                // with the server's port.
                AppUtils.setPort(0);

                String addressFinded = null;

                final String lastAddress = AppPreferences.getLastAddress();
                // The first probe, with 5000, skips an empty last address or one equal to the
                // stored public address.
                if (!TextUtils.isEmpty(lastAddress) && !lastAddress.equals(AppPreferences.getPublicAddress())) {
                    BabyCamServer babyCam = ServerDiscovery.probeIp(lastAddress, AppUtils.getPort(), 5000);
                    if (babyCam != null) {
                        AppUtils.setPort(babyCam.getPort());
                        return babyCam.getIp();
                    }
                }
                // Cancellation is checked between the long steps, so a dismissed dialog stops the
                // search before the next probe or scan begins.
                if (isCancelled())
                    return null;
                // Scans the subnet around the phone's local address with a 20000 limit.
                addressFinded = LocalNetworkUtils.scanSubnetForHostTask(this, LocalNetworkUtils.getLocalInetAddress(), 20000, ClientChooseActivity.this);
                if (isCancelled())
                    return null;

                if (addressFinded == null) {
                    // Retry the last known address with a longer timeout
                    final String LAST_ADDRESS_WIFI_ROUTER = AppPreferences.getLastAddress();
                    // This second pass does not exclude the public address, and it uses 10000
                    // instead of 5000.
                    if (LAST_ADDRESS_WIFI_ROUTER != null && !LAST_ADDRESS_WIFI_ROUTER.isEmpty()) {
                        BabyCamServer babyCam = ServerDiscovery.probeIp(LAST_ADDRESS_WIFI_ROUTER, AppUtils.getPort(), 10000);
                        if (babyCam != null) {
                            AppUtils.setPort(babyCam.getPort());
                            return babyCam.getIp();
                        }
                    }
                    if (isCancelled())
                        return null;

                    // Which "nothing found" feedback runs depends on whether Wi-Fi is connected.
                    if (WifiHelper.isVpnActive()) {
                        // doInBackground runs on a worker thread, so UI feedback is posted with
                        // runOnUiThread.
                        runOnUiThread(() -> AppState.showPromptIfDue(ClientChooseActivity.this));
                    } else {
                        runOnUiThread(() -> showTimedSnackbar(AppUtils.getStringSafe(R.string.connected_to_wifi), 5000));
                    }
                }
                return addressFinded;
            } catch (OutOfMemoryError e) {
                AppState.alarmScheduled = true;
                runOnUiThread(() -> showToast(AppUtils.getStringSafe(R.string.msg_error_camera_memory)));
                CrashHandler.recordError(e);
            } catch (Throwable exc) {
                CrashHandler.recordError(exc);
            } finally {
                AppState.endTask();
            }
            return null;
        }
    }


    /**
     * Looks for a reachable server first through findReachableServer, then through the last stored
     * address. When nothing answers, showErrorOnFail chooses between a snackbar and a follow-up
     * SearchDevicesTask.
     */
    public final class ConnectByAddressTask extends AsyncTask<Void, Void, String> {

        public final boolean showErrorOnFail;

        public ConnectByAddressTask(boolean showErrorOnFail) {
            this.showErrorOnFail = showErrorOnFail;
        }

        @Override
        public final void onPreExecute() {
            String msg = AppUtils.getStringSafe(R.string.connecting_camera);
            // The stored device name, when present, is appended below the connecting message.
            if (!TextUtils.isEmpty(AppPreferences.getString("SERVER_NAME_DEVICE", "")))
                msg += "\n\n" + AppPreferences.getString("SERVER_NAME_DEVICE", "");
            showProgressDialog(this, msg, true);
        }


        @Override
        public final void onCancelled() {
            // Cancelling hides the dialog and calls AppState.cancel. This task takes no wake lock,
            // so none is released here.
            hideProgressDialog();
            AppState.cancel();
        }


        @Override
        public final void onPostExecute(String address) {
            hideProgressDialog();
            if (address != null) {
                onServerFound(address);
            } else if (!WifiHelper.isNetworkConnected()) {
                ConnectivityDialog.showConnectivityDialog(ClientChooseActivity.this);
            } else {
                if (showErrorOnFail) {
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.error_could_not_connect), 5000);
                } else {
                    // The wake lock is taken only now, for the follow-up search, which releases it
                    // through its own callbacks or onServerFound.
                    AppState.acquireWakeLock();
                    try {
                        new SearchDevicesTask().executeOnExecutor(ThreadPoolHelper.executor);
                    } catch (Throwable exc) {
                        showErrorDialog();
                    }
                }
            }
        }


        @Override
        public final String doInBackground(Void... voids) {
            final int timeoutPing = 5000;
            final int timeoutPingWait = 15000;
            // The reachable-server lookup gets 15000. Only if it fails is the last address tried,
            // with 5000.
            BabyCamServer babyCam = ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), timeoutPingWait);
            if (babyCam != null) {
                AppUtils.setPort(babyCam.getPort());
                return babyCam.getIp();
            } else {
                final String lastAddress = AppPreferences.getLastAddress();
                // Skipped when the last address is empty, is the CONNECTION_BY_CLOUD marker, or
                // equals the stored public address.
                if (!TextUtils.isEmpty(lastAddress) && !"CONNECTION_BY_CLOUD".equals(AppPreferences.getLastAddress()) && !lastAddress.equals(AppPreferences.getPublicAddress())) {
                    // The condition reduces to: the address is not local, or isVpnActive is true.
                    // Example: a local address with isVpnActive false is not probed and the task
                    // returns null.
                    if (!LocalNetworkUtils.isLocalNetworkAddress(lastAddress) || (LocalNetworkUtils.isLocalNetworkAddress(lastAddress) && WifiHelper.isVpnActive())) {
                        babyCam = ServerDiscovery.probeIp(lastAddress, AppUtils.getPort(), timeoutPing);
                        if (babyCam != null) {
                            AppUtils.setPort(babyCam.getPort());
                            // A probe answer counts only if isSameServer confirms lastAddress on
                            // the stored port. Otherwise the code falls through to the wake
                            // request or to null.
                            if (ServerDiscovery.isSameServer(lastAddress, AppUtils.getPort())) {
                                return babyCam.getIp();
                            }
                        }
                        // The initServer request is made only for a local address with isVpnActive
                        // true. It is followed by a 1000 ms wait and one more probe with 5000.
                        if (LocalNetworkUtils.isLocalNetworkAddress(lastAddress) && WifiHelper.isVpnActive()) {
                            // Ask the device to start its server, then retry once
                            final String url = "http://" + AppPreferences.getLastAddress() + ":8081/cgi/initServer";
                            String answer = null;
                            try {
                                answer = AppUtils.httpGet(url, timeoutPing);
                            } catch (Throwable exc) {
                            }
                            if (TextUtils.equals("OK", answer)) {
                                ThreadPoolHelper.sleepMillis(1000L);
                                babyCam = ServerDiscovery.probeIp(lastAddress, AppUtils.getPort(), timeoutPing);
                                if (babyCam != null) {
                                    AppUtils.setPort(babyCam.getPort());
                                    if (ServerDiscovery.isSameServer(lastAddress, AppUtils.getPort())) {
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


    /**
     * Decides whether the last-device button shows the online or offline drawable. The result is
     * true when findReachableServer answers within 5000, or when the last address answers a probe
     * with 2000 and isSameServer confirms it.
     */
    public final class CheckLastDeviceTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Void... voids) {
            final int timeOut = 5000;
            final int timeOutWait = 2000;

            checkingLastDevice = true;
            if (ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), timeOut) != null)
                return true;
            String lastAddress = AppPreferences.getLastAddress();
            if (TextUtils.isEmpty(lastAddress) || "CONNECTION_BY_CLOUD".equals(lastAddress))
                return false;
            // A local last address without isVpnActive reports offline at once, without a probe.
            if (LocalNetworkUtils.isLocalNetworkAddress(lastAddress) && !WifiHelper.isVpnActive())
                return false;

            BabyCamServer babyCam = ServerDiscovery.probeIp(lastAddress, AppUtils.getPort(), timeOutWait);
            if (babyCam == null)
                return false;

            return ServerDiscovery.isSameServer(lastAddress, AppUtils.getPort());
        }


        @Override
        public final void onPostExecute(Boolean o) {
            checkingLastDevice = false;
            boolean result = o;
            if (result) {
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_on_white_48);
            } else {
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_off_white_48);
                // When the device is offline and isVpnActive is true, a subnet scan starts unless
                // one is already marked as running.
                if (!searchInProgress && WifiHelper.isVpnActive()) {
                    try {
                        new ScanServersTask().executeOnExecutor(ThreadPoolHelper.executor);
                    } catch (Throwable exc) {
                        showErrorDialog();
                    }
                }
            }
        }
    }


    /**
     * The common end of discovery. null cancels AppState after the cleanup. Otherwise the device
     * name and last address are stored, then an interstitial is shown or awaited before
     * openClientActivity runs.
     */
    public final void onServerFound(String server) {
        AppState.releaseWakeLock();
        hideProgressDialog();
        dismissSnackbar();

        if (server == null) {
            AppState.cancel();
            return;
        }

        // When ServerActivity is the current activity, it returns before anything is stored or
        // opened.
        if (CrashHandler.currentActivity instanceof ServerActivity)
            return;

        AppState.setDeviceName(server);

        // Saved before any ad is shown, so the address is kept even if the client screen is never
        // reached.
        AppPreferences.setLastAddress(server);
        if (InterstitialAds.admobLoading) {
            try {
                // If AdWaitTask cannot start, the client screen opens directly without an ad.
                new AdWaitTask().executeOnExecutor(ThreadPoolHelper.executor);
            } catch (Throwable exc) {
                openClientActivity();
            }
        } else {
            if (InterstitialAds.canShowOn(ClientChooseActivity.this)) {
                InterstitialAds.showAd(this, this::openClientActivity);
            } else {
                openClientActivity();
            }
        }
    }


    public final class AdWaitTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public final void onPreExecute() {
            showProgressDialog(null, "", false);
        }


        @Override
        public final Boolean doInBackground(Void... voids) {
            final int timeWait = 4000;
            // 4000 / 80 gives 50 ms per step. The loop sleeps at most 80 times, 4000 ms in all,
            // and ends early once admobLoading turns false. The returned true is not read by
            // onPostExecute.
            final int timeWaitIteration = timeWait / 80;
            for (int i = 0; i < 80; i++) {
                if (!InterstitialAds.admobLoading)
                    break;
                ThreadPoolHelper.sleepMillis(timeWaitIteration);
            }
            return true;
        }


        @Override
        public final void onPostExecute(Boolean o) {
            hideProgressDialog();
            // canShowOn is checked again after the wait. If the ad still cannot be shown, the
            // client screen opens directly.
            if (InterstitialAds.canShowOn(ClientChooseActivity.this)) {
                InterstitialAds.showAd(ClientChooseActivity.this, ClientChooseActivity.this::openClientActivity);
            } else {
                openClientActivity();
            }
        }
    }


    /**
     * Uses the head of the recents list as the last device. The button is set to the online
     * drawable first, and CheckLastDeviceTask may switch it to offline afterwards.
     */
    public final void refreshLastDevice() {
        try {
            ArrayList<DeviceRecent> deviceList = AppPreferences.getRecentDevices();
            if (!deviceList.isEmpty()) {
                AppPreferences.setLastDeviceUuid(deviceList.get(0).getUuid());
                AppPreferences.setLastDeviceName(deviceList.get(0).getName());

                // Update UI
                lastDeviceText.setText(deviceList.get(0).getName());
                connectionButtonsLayout.setVisibility(View.VISIBLE);
                lastDeviceLayout.setVisibility(View.VISIBLE);
                searchDeviceLayout.setVisibility(View.GONE);
                lastDeviceButton.setBackgroundResource(R.drawable.round_mobile_on_white_48);

                // Skipped while a previous check is still running, so repeated resumes do not
                // stack checks.
                if (!checkingLastDevice) {
                    try {
                        new ClientChooseActivity.CheckLastDeviceTask().executeOnExecutor(ThreadPoolHelper.executor);
                    } catch (Throwable exc) {
                        showErrorDialog();
                    }
                }
            } else {
                // With no recent device both layouts are hidden, and a scan may start to find a
                // server anyway.
                connectionButtonsLayout.setVisibility(View.GONE);
                lastDeviceLayout.setVisibility(View.GONE);
                if (!searchInProgress && WifiHelper.isVpnActive()) {
                    try {
                        new ClientChooseActivity.ScanServersTask().executeOnExecutor(ThreadPoolHelper.executor);
                    } catch (Throwable exc) {
                        showErrorDialog();
                    }
                }
            }
        } catch (Throwable exc) {
            // Any failure, including one while starting tasks, is only recorded, and the views
            // keep their current state.
            CrashHandler.recordError(exc);
        }
    }


    /**
     * Scans the subnet with a 20000 limit and confirms the hit with a probe using 10000. On
     * success it builds a device URL string from the found IP. beginTask and endTask bracket the
     * work through try and finally.
     */
    public final class ScanServersTask extends AsyncTask<Void, Void, String> {

        @Override
        public final String doInBackground(Void... voids) {
            String result = null;
            try {
                AppState.beginTask();
                searchInProgress = true;
                String ipNetwork = LocalNetworkUtils.scanSubnetForHostTask(this, LocalNetworkUtils.getLocalInetAddress(), 20000, ClientChooseActivity.this);
                result = null;
                if (ipNetwork != null && !ipNetwork.isEmpty()) {
                    BabyCamServer babyCam = ServerDiscovery.probeIp(ipNetwork, AppUtils.getPort(), 10000);
                    if (babyCam != null) {
                        result = LocalNetworkUtils.buildNameDeviceUrl(ipNetwork);
                    } else {
                        // searchInProgress is cleared only when nothing was found. After a found
                        // server, or after an exception, it stays true, which keeps
                        // refreshLastDevice and CheckLastDeviceTask from starting another scan.
                        searchInProgress = false;
                    }
                } else {
                    searchInProgress = false;
                }
            } catch (OutOfMemoryError e) {
                AppState.alarmScheduled = true;
                runOnUiThread(() -> showToast(AppUtils.getStringSafe(R.string.msg_error_camera_memory)));
                CrashHandler.recordError(e);
            } catch (Throwable exc) {
                CrashHandler.recordError(exc);
            } finally {
                AppState.endTask();
            }
            return result;
        }
    }

}
