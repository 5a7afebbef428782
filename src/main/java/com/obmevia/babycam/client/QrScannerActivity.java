/*
 * Scans a QR code with the camera and turns its text into a server host, then saves that host and
 * opens the client screen. The barcode callback accepts one scan at a time and picks a background
 * task by payload. A payload starting with "WIFI" goes to WifiConnectTask, which may join the
 * encoded network. Any other payload goes to ResolveQrTask, which accepts a UUID or an http(s) URL
 * with a port. Both tasks share the host, wifiSsid, wifiPassword and scannedText fields and rearm
 * the scanner through postResume on failure. OpenWifiSettingsTask and onActivityResult re-check
 * reachability after the user returns from the Wi-Fi settings panel, which is launched with
 * request code 108.
 */
package com.obmevia.babycam.client;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;

import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BarcodeCallbackHelper;
import unnamed.ProbeResult;
import unnamed.WifiCredentialHelper;
import unnamed.SingletonLists;
import unnamed.ServerDiscovery;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.WifiDialogHelper;
import unnamed.SnackbarHelper;
import unnamed.CrashHandler;
import unnamed.PermissionUtils;
import unnamed.ThreadPoolHelper;
import unnamed.LocalNetworkUtils;
import unnamed.ScreenUtils;

public class QrScannerActivity extends CustomActivity {

    /**
     * Built in onCreate, so it stays null if onCreate fails first; onPause and onResume check for
     * that.
     */
    public CompoundBarcodeView barcodeView;
    /**
     * Filled by WifiConnectTask from the scanned payload and read again by OpenWifiSettingsTask
     * and onActivityResult; the catch in WifiConnectTask sets both credential fields back to null.
     */
    public String wifiSsid;
    public String wifiPassword;
    public String scannedText;
    /**
     * Server address chosen by whichever task ran last; saveHostAndFinish persists it and the
     * error hints in ResolveQrTask inspect it.
     */
    public String host;
    public boolean torchOn = false;
    public ImageView flashButton;
    /**
     * Counts refused camera permission requests, so the prompt is repeated once before the
     * settings snackbar is shown.
     */
    public int permissionDenials = 0;
    /**
     * Gate that keeps continuous decoding from starting a second task while one is running; only
     * resumeScanner clears it.
     */
    public boolean scanHandled = false;

    public final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Set before any work, so further frames that decode the same code are ignored until
            // the scanner is rearmed.
            if (!scanHandled && result != null && result.getText() != null) {
                scanHandled = true;
                scannedText = result.getText();
                AppState.acquireWifiLock();
                // This prefix test is case-sensitive, although parseQrParams strips the "WIFI:"
                // prefix in any case.
                if (scannedText.startsWith("WIFI")) {
                    new WifiConnectTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
                } else {
                    new ResolveQrTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            BarcodeCallbackHelper.attachCallbacks(this, resultPoints);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            final QrScannerActivity self = this;
            // Back navigation always returns to ClientChooseActivity instead of simply finishing
            // this activity.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    goBackToChooser();
                }
            });
            setContentView(R.layout.activity_qr_scanner);

            // Web servers are stopped before scanning starts, so a device that was serving does
            // not keep serving while it acts as a client.
            AppState.stopWebServers();

            flashButton = findViewById(R.id.flashButton);
            flashButton.setOnClickListener(v -> self.onTorchClicked(v));

            // The flash button is made visible only once the permission is held and the device
            // reports a camera flash; otherwise it keeps its layout visibility until
            // onRequestPermissionsResult grants access.
            if (!PermissionUtils.hasCameraPermission(this)) {
                PermissionUtils.requestCameraPermission(this);
            } else {
                try {
                    if (getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                        flashButton.setVisibility(View.VISIBLE);
                        flashButton.setBackgroundResource(R.drawable.round_flash_off_white_48);
                    }
                } catch (Throwable error) {
                    CrashHandler.recordError(error);
                }
            }

            barcodeView = new CompoundBarcodeView(this);
            // The decoder factory is limited to QR_CODE, so other barcode formats are never
            // reported to the callback.
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(SingletonLists.listOf(BarcodeFormat.QR_CODE)));
            barcodeView.decodeContinuous(barcodeCallback);
            ((ViewGroup) findViewById(R.id.scannerContainer)).addView(barcodeView);
            ScreenUtils.keepScreenAwake(this);

            // The local address is looked up on a pool thread and stored as crash-report metadata,
            // keeping the network lookup off the main thread.
            ThreadPoolHelper.submitTask(() -> CrashHandler.setCustomValue("aaa_ipClient", LocalNetworkUtils.getLocalHostAddressString()));
        } catch (OutOfMemoryError e) {
            // On low memory the activity sets the alarm flag, tells the user and closes itself
            // instead of retrying.
            AppState.alarmScheduled = true;
            showToast(AppUtils.getStringSafe(R.string.outOfMemory));
            CrashHandler.recordError(e);
            finish();
        } catch (Throwable error) {
            showToast("The app may not have been installed correctly.\n\nPlease install the original app from the Google Play Store.\n\nIf you have downloaded it from Google Play Store and you are seeing this message, please contact us by email at contact@support.example");
            CrashHandler.recordError(error);
            // Any other startup failure sends the user back to the chooser after the message is
            // shown.
            Intent intent = new Intent(this, ClientChooseActivity.class);
            finish();
            startActivitySafely(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (barcodeView != null) {
                barcodeView.pause();
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 102 are handled here.
        if (requestCode != 102) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                if (getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                    flashButton.setVisibility(View.VISIBLE);
                    flashButton.setBackgroundResource(R.drawable.round_flash_off_white_48);
                }
            } catch (Throwable error) {
                CrashHandler.recordError(error);
            }
        } else {
            permissionDenials++;
            // Worked example: after the first refusal the count is 1, so the permission is
            // requested again; after the second it is 2 and the snackbar offers to open the app
            // settings.
            if (permissionDenials < 2) {
                PermissionUtils.requestCameraPermission(this);
            } else {
                final QrScannerActivity activity = this;
                showActionSnackbar(AppUtils.getStringSafe(R.string.cameraPermissionRequired), AppUtils.getStringSafe(R.string.openSettings), v -> activity.onOpenSettingsClicked(v));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (barcodeView != null) {
                barcodeView.resume();
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    /**
     * The torch state and icon are flipped before the camera call. If that call throws, the error
     * dialog is shown and the button is hidden, and torchOn keeps its new value.
     */
    private void onTorchClicked(View v) {
        try {
            if (!torchOn) {
                torchOn = true;
                v.setBackgroundResource(R.drawable.round_flash_on_white_48);
                try {
                    barcodeView.setTorchOn();
                } catch (Throwable error) {
                    CrashHandler.recordError(error);
                    final QrScannerActivity self = this;
                    runOnMainThread(() -> self.initAppInstance());
                }
            } else {
                torchOn = false;
                v.setBackgroundResource(R.drawable.round_flash_off_white_48);
                try {
                    barcodeView.setTorchOff();
                } catch (Throwable error) {
                    CrashHandler.recordError(error);
                    final QrScannerActivity self = this;
                    runOnMainThread(() -> self.initServices());
                }
            }
        } catch (Throwable error) {
            showErrorDialog();
        }
    }

    private void initAppInstance() {
        showErrorDialog();
        flashButton.setVisibility(View.GONE);
    }

    public final void initServices() {
        showErrorDialog();
        flashButton.setVisibility(View.GONE);
    }

    public final void onOpenSettingsClicked(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Clearing scanHandled and then pausing and resuming the view restarts continuous decoding. If
     * the camera cannot restart, the error dialog is shown and the activity finishes.
     */
    public final void resumeScanner() {
        try {
            scanHandled = false;
            barcodeView.pause();
            barcodeView.resume();
        } catch (Throwable error) {
            CrashHandler.recordError(error);
            final QrScannerActivity self = this;
            runOnMainThread(() -> self.finishWithError());
        }
    }

    /**
     * The host is stored both as the device name and as the saved server address before the client
     * screen opens.
     */
    private void saveHostAndFinish() {
        AppState.setDeviceName(host);
        AppPreferences.setIpServer(host);
        openClientActivity();
    }

    public final void finishWithError() {
        showErrorDialog();
        finish();
    }

    public final boolean isHostOnLocalSubnet() {
        try {
            String addressText = scannedText.replace("http://", "").replace("https://", "");
            String scannedHostPortion = addressText.substring(0, addressText.indexOf(":"));
            return LocalNetworkUtils.isSameSubnet24(scannedHostPortion, LocalNetworkUtils.getLocalHostAddressString());
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Called from background threads, so the rearm is posted to the main thread.
     */
    public final void postResume() {
        runOnMainThread(() -> resumeScanner());
    }

    public void goBackToChooser() {
        startActivityWithTransition(ClientChooseActivity.class);
    }

    // Splits a "WIFI:" payload into KEY:value pairs separated by ';', honouring backslash escapes.
    public final Map<String, String> parseQrParams(String qr) {
        Map<String, String> params = new HashMap<>();
        if (qr == null || qr.isEmpty()) return params;
        String body = qr;
        if (qr.regionMatches(true, 0, "WIFI:", 0, 5)) {
            body = qr.substring(5);
        }
        StringBuilder current = new StringBuilder();
        boolean escaped = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (escaped) {
                current.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == ';') {
                putParam(current.toString(), params);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // A final token without a closing ';' would otherwise be lost.
        if (current.length() > 0) {
            putParam(current.toString(), params);
        }
        return params;
    }

    /**
     * The key is the text before the first ':', trimmed and upper-cased; the value keeps
     * everything after it, including further colons and spaces. So "p : a:b" stores P="a:b".
     * Tokens without a colon are ignored.
     */
    public final void putParam(String token, Map<String, String> out) {
        int colon = token.indexOf(':');
        if (colon == -1) return;
        String key = token.substring(0, colon).trim().toUpperCase();
        String value = token.substring(colon + 1);
        out.put(key, value);
    }

    @SuppressLint("StaticFieldLeak")
    public class WifiConnectTask extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        public void onPreExecute() {
            showProgressDialog(this, AppUtils.getStringSafe(R.string.connecting), true);
        }
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // The scanned text holds the Wi-Fi password, so only a marker is recorded.
                CrashHandler.setCustomValue("addressTextQRScanner", "WIFI:(redacted)");
                // If the server already answers at the default group-owner address within 1500 ms,
                // the task succeeds without changing Wi-Fi.
                host = WiFiDirectActivity.getGroupOwnerDefault();
                if (LocalNetworkUtils.probeBabyCamServer(host, 1500)) {
                    return true;
                }
                Map<String, String> wifiData = parseQrParams(scannedText);
                wifiSsid = wifiData.get("S");
                wifiPassword = wifiData.get("P");
                // A payload lacking either the S or P field rearms the scanner and fails without
                // attempting a connection.
                if (wifiSsid == null || wifiPassword == null) {
                    postResume();
                    return false;
                }
                // On API level 29 the reachability probe runs even when connectWifi returns false,
                // with a longer 5000 ms wait.
                if (WifiHelper.connectWifi(QrScannerActivity.this, wifiSsid, wifiPassword) || Build.VERSION.SDK_INT == 29) {
                    boolean connected = LocalNetworkUtils.probeBabyCamServer(host, 5000);
                    if (!connected) {
                        postResume();
                    }
                    return connected;
                }
                postResume();
            } catch (Throwable error) {
                // The exception message selects the feedback: a password error, a connection toast
                // plus the Wi-Fi panel, or a plain connection toast. Each path records the error,
                // rearms the scanner and clears the credentials.
                if (error.getMessage() != null && error.getMessage().equals("passphrase not ASCII encodable")) {
                    runOnUiThread(() -> showPasswordError());
                } else if (error.getMessage() != null && error.getMessage().contains("WIFI_ADD_NETWORKS")) {
                    runOnMainThread(() -> showWifiAddError());
                } else {
                    runOnUiThread(() -> showToast(AppUtils.getStringSafe(R.string.connectionError)));
                }
                CrashHandler.recordError(error);
                postResume();
                wifiSsid = null;
                wifiPassword = null;
            }
            return false;
        }
        public final void showPasswordError() {
            showMessage("Error, the password has invalid characters");
        }
        public final void showWifiAddError() {
            showToast(AppUtils.getStringSafe(R.string.connectionError));
            if (Build.VERSION.SDK_INT >= 29) {
                // The Wi-Fi settings panel is opened only on API level 29 and above.
                startActivitySafely(new Intent(Settings.Panel.ACTION_WIFI));
            }
        }
        @Override
        public void onPostExecute(Boolean result) {
            hideProgressDialog();
            // Credentials that are still set mean no exception occurred. On API level 29 they are
            // shown and the Wi-Fi panel opens with request code 108, whose return is handled in
            // onActivityResult.
            if (result) {
                saveHostAndFinish();
            } else if (wifiSsid != null && wifiPassword != null) {
                if (Build.VERSION.SDK_INT < 29) {
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError), 5000);
                } else if (Build.VERSION.SDK_INT == 29) {
                    WifiCredentialHelper.showCredentials(QrScannerActivity.this, wifiSsid, wifiPassword);
                    startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 108);
                }
            } else {
                showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError), 5000);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ResolveQrTask extends AsyncTask<Void, Integer, ProbeResult> {
        /**
         * Set only when the probe reports an IPv6 failure; it records whether this device has any
         * local addresses and selects the message shown.
         */
        public boolean hasIpv6Address;
        @Override
        public void onPreExecute() {
            showProgressDialog(this, AppUtils.getStringSafe(R.string.connecting), true);
        }
        @Override
        public ProbeResult doInBackground(Void... params) {
            try {
                ProbeResult connectionStatus;
                CrashHandler.setCustomValue("addressTextQRScanner", scannedText);
                // For a UUID the payload is saved as the server before discovery and replaced by
                // the previously saved value if no server answers within 15000 ms.
                if (AppUtils.isUuid(scannedText)) {
                    final String previousIp = AppPreferences.getSavedServer();
                    AppPreferences.setUuidServer(scannedText);
                    BabyCamServer bestServer = ServerDiscovery.findReachableServer(
                            ServerDiscovery.fetchConnectivityForUuid(scannedText), 15000);
                    if (bestServer != null) {
                        AppUtils.setPort(bestServer.getPort());
                        host = bestServer.getIp();
                        return ProbeResult.OK;
                    }
                    AppPreferences.setUuidServer(previousIp);
                    connectionStatus = ProbeResult.ERROR_CONNECTING;
                } else if (!scannedText.startsWith("http://") && !scannedText.startsWith("https://")) {
                    connectionStatus = ProbeResult.QR_NOT_VALID;
                } else {
                    host = scannedText.replace("http://", "").replace("https://", "");
                    if (host.contains(":")) {
                        int portNumber = Integer.parseInt(host.substring(host.lastIndexOf(":") + 1));
                        host = host.substring(0, host.lastIndexOf(":"));
                        // Hostnames are rejected; only IPv4 literals and bracketed IPv6 literals
                        // are probed.
                        if (LocalNetworkUtils.isIpv4Address(host) || LocalNetworkUtils.isBracketedIpv6(host)) {
                            connectionStatus = LocalNetworkUtils.checkDeviceStatus(host, portNumber, 15000);
                            if (ProbeResult.ERROR_CONNECTING_IPV6.equals(connectionStatus)) {
                                hasIpv6Address = !LocalNetworkUtils.getLocalAddresses().isEmpty();
                            }
                        } else {
                            connectionStatus = ProbeResult.QR_NOT_VALID;
                        }
                    } else {
                        connectionStatus = ProbeResult.QR_NOT_VALID;
                    }
                }
                return connectionStatus;
            } catch (NumberFormatException error) {
                return ProbeResult.QR_NOT_VALID;
            } catch (Throwable error) {
                CrashHandler.recordError(error);
                return ProbeResult.QR_NOT_VALID;
            } finally {
                // The scanner is rearmed in every outcome, including success, because this runs in
                // finally.
                postResume();
            }
        }
        @Override
        public void onPostExecute(ProbeResult result) {
            hideProgressDialog();
            // The Wi-Fi lock acquired when the scan was accepted is released here, before the
            // result is shown.
            AppState.releaseWifiLock();
            // Results that arrive after the activity has started finishing are dropped, so no
            // snackbar is shown on a closing screen.
            if (!isFinishing()) {
                switch (result) {
                    case OK:
                        saveHostAndFinish();
                        break;
                    case QR_NOT_VALID:
                        showTimedSnackbar(AppUtils.getStringSafe(R.string.qrNotValid), 5000);
                        break;
                    case ERROR_CONNECTING_IPV6:
                        if (!WifiHelper.isNetworkConnected()) {
                            showTimedSnackbar(AppUtils.getStringSafe(R.string.noNetwork), 5000);
                        } else {
                            if (hasIpv6Address) {
                                showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError), 5000);
                            } else {
                                showTimedSnackbar(AppUtils.getStringSafe(R.string.ipv6Unavailable), 5000);
                            }
                            AppPreferences.setLastConnectionAttemptFailed(true);
                        }
                        break;
                    case ERROR_CONNECTING:
                    case RESPONSE_BUT_NOT_BABYCAM:
                        if (!WifiHelper.isNetworkConnected()) {
                            showTimedSnackbar(AppUtils.getStringSafe(R.string.noNetwork), 5000);
                        } else {
                            if (WifiHelper.isVpnActive()) {
                                // A scanned host on this device's /24 subnet gets the not-found
                                // hints, a possible prompt and an analytics event split on whether
                                // the client screen was ever opened. A host elsewhere gets hints
                                // based on whether it matches the saved mobile-data address.
                                if (isHostOnLocalSubnet()) {
                                    // The shorter hint is used once the cycle counter exceeds 2 or
                                    // the Wi-Fi dialog helper is disabled; otherwise the longer
                                    // same-network text is shown.
                                    if (AppState.cycleCounter > 2 || !WifiDialogHelper.enabled) {
                                        showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError) + "\n\n" + AppUtils.getStringSafe(R.string.serverNotFoundHint), 20000);
                                    } else {
                                        showTimedSnackbar(AppUtils.getStringSafe(R.string.serverNotFound) + "\n\n" + AppUtils.getStringSafe(R.string.sameNetworkHint) + "\n\n" + AppUtils.getStringSafe(R.string.moreHelpHint), 20000);
                                    }
                                    AppState.showPromptIfDue(QrScannerActivity.this);
                                    if (AppPreferences.getActivityClientOpened() == 0) {
                                        UtilsFirebaseEvent.qrConnectionNotFoundNever();
                                    } else {
                                        UtilsFirebaseEvent.qrConnectionNotFound();
                                    }
                                } else {
                                    if (host != null) {
                                        if (host.equals(AppPreferences.getIpServer4G()) && !WifiHelper.isCellularConnected()) {
                                            showTimedSnackbar(AppUtils.getStringSafe(R.string.mobileDataAddressHint), 10000);
                                        } else {
                                            showTimedSnackbar(AppUtils.getStringSafe(R.string.otherNetworkHint), 20000);
                                        }
                                    } else {
                                        showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError), 5000);
                                    }
                                }
                            } else {
                                // Private 10.x, 172.x and 192.x addresses get a dedicated hint;
                                // any other host, or a null one, gets the generic error.
                                if (host != null && (LocalNetworkUtils.isPrivate10Address(host) || LocalNetworkUtils.isPrivate172Address(host) || LocalNetworkUtils.isPrivate192Address(host))) {
                                    showTimedSnackbar(AppUtils.getStringSafe(R.string.privateAddressHint), 5000);
                                } else {
                                    showTimedSnackbar(AppUtils.getStringSafe(R.string.connectionError), 5000);
                                }
                            }
                            AppPreferences.setLastConnectionAttemptFailed(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OpenWifiSettingsTask extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Only when true may a failed check open the Wi-Fi panel again. Runs started after the
         * panel closes pass false, so the panel does not reopen in a loop.
         */
        public final boolean openWifiSettings;
        public OpenWifiSettingsTask(boolean openWifiSettings) {
            this.openWifiSettings = openWifiSettings;
        }
        @Override
        public void onPreExecute() {
            showProgressDialog(this, AppUtils.getStringSafe(R.string.connecting), true);
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            host = WiFiDirectActivity.getGroupOwnerDefault();
            if (WifiHelper.getCurrentSsid().equals(wifiSsid)) {
                // While on the scanned network, up to 10 probes of 2000 ms are made with a 1 s
                // pause between them, about 30 s at worst. When mobile data is connected, the loop
                // gives up after the second failed probe.
                for (int attempt = 0; attempt < 10; attempt++) {
                    if (LocalNetworkUtils.probeBabyCamServer(WiFiDirectActivity.getGroupOwnerDefault(), 2000)) {
                        return true;
                    }
                    if (WifiHelper.isCellularConnected() && attempt >= 1) {
                        return false;
                    }
                    ThreadPoolHelper.sleepMillis(1000L);
                }
                return false;
            } else {
                return LocalNetworkUtils.probeBabyCamServer(WiFiDirectActivity.getGroupOwnerDefault(), 2000);
            }
        }
        @Override
        public void onPostExecute(Boolean success) {
            hideProgressDialog();
            if (success) {
                saveHostAndFinish();
            } else if (WifiHelper.getCurrentSsid().equals(wifiSsid)) {
                if (WifiHelper.isCellularConnected()) {
                    SnackbarHelper.showSnackbarWithDuration(QrScannerActivity.this, AppUtils.getStringSafe(R.string.mobileDataWarning), 10000);
                }
                showToast(AppUtils.getStringSafe(R.string.connectionError));
            } else if (Build.VERSION.SDK_INT >= 29 && openWifiSettings) {
                WifiCredentialHelper.showCredentials(QrScannerActivity.this, wifiSsid, wifiPassword);
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 108);
            } else {
                if (WifiHelper.isCellularConnected()) {
                    SnackbarHelper.showSnackbarWithDuration(QrScannerActivity.this, AppUtils.getStringSafe(R.string.mobileDataWarning), 10000);
                }
                showToast(AppUtils.getStringSafe(R.string.connectionError));
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code in the returned list is handled on its own. Codes 0 and 2 start a reachability
        // check that may reopen the panel, code 1 shows the credentials and the panel, and any
        // other code is ignored. A list with several entries can therefore start several tasks.
        if (Build.VERSION.SDK_INT >= 30 && requestCode == 107 && resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> resultList = data.getIntegerArrayListExtra(Settings.EXTRA_WIFI_NETWORK_RESULT_LIST);
            if (resultList != null) {
                for (int code : resultList) {
                    if (code != 0 && code != 2) {
                        if (code == 1) {
                            WifiCredentialHelper.showCredentials(QrScannerActivity.this, wifiSsid, wifiPassword);
                            startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 108);
                        }
                    } else {
                        new OpenWifiSettingsTask(true).executeOnExecutor(ThreadPoolHelper.getExecutor());
                    }
                }
            }
        }
        // Returning from the Wi-Fi settings panel: check whether the server is reachable now.
        if (requestCode == 108) {
            new OpenWifiSettingsTask(false).executeOnExecutor(ThreadPoolHelper.getExecutor());
        }
    }
}
