/*
 * Scans a QR code for another device's stream address, checks that the address answers, and opens
 * ClientActivity for it, while also showing this device's own address as a QR code. onCreate
 * builds the scanner view inside content_frame, asks for camera permission when it is missing, and
 * starts a background task that renders the local address image. A decoded Result reaches c, which
 * saves the text in scannedText and, guarded by resultHandled, starts one ConnectCameraTask at a
 * time. That task validates and pings the address off the main thread and, on failure, restarts
 * scanning through restartScanner. Its onPostExecute turns the result code into navigation or a
 * message.
 */
package com.obmevia.babycam;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.dialogs.AlertDialogHelper;
import com.obmevia.babycam.utils.AppGlobals;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.AppUtils2;
import com.obmevia.babycam.utils.LayoutUtils;
import com.obmevia.babycam.utils.Messages;
import com.obmevia.babycam.utils.NetworkUtils;
import com.obmevia.babycam.utils.NetworkUtils2;
import com.obmevia.babycam.utils.PreferenceUtils;
import com.obmevia.babycam.utils.ErrorUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.zxing.Result;

import h.a.a.b.a;

public class QrScannerActivity extends AppCompatActivity implements a.b {

    /**
     * Shared with ConnectCameraTask: set in its onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Tracks the torch state the button last applied; it starts false, so the first tap turns the
     * flash on.
     */
    private boolean flashOn = false;
    private ImageView flashButton;
    private ImageView qrCodeImage;
    /**
     * Counts camera permission denials; after the first denial the permission is requested again,
     * and after the second the activity finishes.
     */
    private int permissionRequestCount =0;
    private a scannerView;
    /**
     * Raw text of the last accepted scan, written in c and read by ConnectCameraTask and
     * isSameNetwork.
     */
    private String scannedText;
    /**
     * Set by c when a result is accepted, so further results are dropped while a connection
     * attempt runs. Only restartScanner clears it, so after a successful connection it stays set.
     */
    private boolean resultHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppGlobals.init();
            setTheme(R.style.AppThemeNight);
            setContentView(R.layout.activity_qr_scanner);
            AppGlobals.currentActivity = this;
            // Preferences are loaded from the default shared preferences only when needsLoading
            // returns true.
            if (PreferenceUtils.needsLoading()) {
                PreferenceUtils.load(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            }

            // Window changes run only on API 21 and later, where setNavigationBarColor exists; a
            // failure here is logged and does not stop the screen from opening.
            try {
                if (Build.VERSION.SDK_INT>=21) {
                    Window window = getWindow();
                    window.setFlags(512, 512);
                    window.setNavigationBarColor(0);
                }
            } catch (Throwable e) {
                AppGlobals.logException(e);
            }

            AppGlobals.setCustomKey("activity", "QrScannerActivity");

            TextView infoText = findViewById(R.id.textQrScannerInfo);
            TextView downloadText2 = findViewById(R.id.textViewDownloadQRScanner2);
            TextView downloadText = findViewById(R.id.textViewDownloadQRScanner);

            // A font that fails to load is ignored, and the three texts keep their default
            // typeface.
            try {
                Typeface tf = ResourcesCompat.getFont(this, R.font.montserrat);
                infoText.setTypeface(tf);
                downloadText2.setTypeface(tf);
                downloadText.setTypeface(tf);
            }  catch (Throwable e) {
            }

            qrCodeImage = (ImageView) findViewById(R.id.qrCodeExample);
            flashButton = (ImageView) findViewById(R.id.lightButton);

            flashButton.setOnClickListener(v -> {
                try {
                    // If setFlash throws, flashOn and the icon keep their old state and a flash
                    // error message is shown instead.
                    if (!flashOn) {
                        scannerView.setFlash(true);
                        flashOn = true;
                        ((ImageView)v).setBackgroundResource(R.drawable.round_flash_on_white_48);
                    } else {
                        scannerView.setFlash(false);
                        flashOn = false;
                        ((ImageView)v).setBackgroundResource(R.drawable.round_flash_off_white_48);
                    }
                } catch (Throwable e) {
                    Messages.showFlashError(QrScannerActivity.this);
                }
            });

            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);

            // Without permission the flash button is left untouched until a grant arrives in
            // onRequestPermissionsResult; with permission it is shown only on devices that report
            // a camera flash.
            if (hasCameraPermission(this)==false) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                try {
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        flashButton.setVisibility(View.VISIBLE);
                        flashButton.setBackgroundResource(R.drawable.round_flash_off_white_48);
                    }
                } catch (Throwable e) {
                }
            }

            // The scanner view is created whether or not permission has been granted yet; onResume
            // later registers this activity as its result handler and calls e() on it.
            scannerView = new a(this);
            contentFrame.addView(scannerView);

            scannerView.setAutoFocus(true);
            LayoutUtils.adjustLayout(this);

            // Runs on the thread pool, so building the bitmap does not block onCreate.
            new QrCodeGenerateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            AppGlobals.setCustomKey("addressClient", NetworkUtils.getLocalIpAddress(this));
        } catch (OutOfMemoryError o) {
            AppState.cameraMemoryError = true;
            ErrorUtils.showError(this, getString(R.string.msg_error_camera_memory));
            AppGlobals.logException(o);
            finish();
        } catch (Throwable e) {
            AppGlobals.logException(e);
            ErrorUtils.showGenericError(this);
            finish();
        }
    }

    private static boolean hasCameraPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Calls g() on the view when leaving the foreground; onResume pairs this with setResultHandler
     * and e().
     */
    public void onPause() {
        try {
            super.onPause();
            if (scannerView!=null) {
                scannerView.g();
            }
        } catch (Throwable e) {
            AppGlobals.logException(e);
            ErrorUtils.showGenericError(this);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches both permission requests made in this class.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                permissionRequestCount++;
                // The first denial triggers a second request; a second denial finishes the
                // activity.
                if (permissionRequestCount<2) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    finish();
                }
            }
        }
    }

    public void onResume() {
        try {
            super.onResume();
            if (scannerView!=null) {
                // The handler is registered again on every resume, before e() is called, so c
                // keeps receiving results after the activity returns to the foreground.
                scannerView.setResultHandler(this);
                scannerView.e();
            }
        } catch (Throwable e) {
            AppGlobals.logException(e);
            ErrorUtils.showGenericError(this);
            finish();
        }
    }

    public void openPlayStoreQrScanner(View v) {
        AppUtils2.openPlayStore(this, "com.obmevia.qrscanner");
    }

    /**
     * Compares everything before the last dot of this device's address with the same part of the
     * scanned address, so two dotted addresses that differ only in their final number count as the
     * same network. If the local address is null, equals returns false.
     */
    private boolean isSameNetwork() {
        String myIp = NetworkUtils.getLocalIpAddress(this);
        if (myIp!=null) {
            myIp = myIp.substring(0, myIp.lastIndexOf("."));
        }
        // Strips the same scheme and port that doInBackground removed.
        String ip = scannedText.replace("http://", "").replace(":8080", "");
        ip = ip.substring(0, ip.lastIndexOf("."));
        return ip.equals(myIp);
    }

    private void restartScanner() {
        // Called from the connect task's worker thread, so the camera view is restarted, and the
        // flag cleared, on the main thread. Clearing the flag before restarting the camera lets the
        // next decoded result be handled; if it were left set, every later scan would be ignored.
        runOnUiThread(() -> {
            resultHandled = false;
            scannerView.g();
            scannerView.setResultHandler(this);
            scannerView.e();
        });
    }

    /**
     * Finishing right after starting ClientActivity keeps the scanner off the back stack.
     */
    private void openClientActivity() {
        Intent i = new Intent(QrScannerActivity.this, ClientActivity.class);
        startActivity(i);
        QrScannerActivity.this.finish();
    }

    @Override
    public void c(Result result) {
        // The first result is accepted; later ones are ignored until restartScanner clears the
        // flag.
        if (resultHandled==false) {
            resultHandled = true;
            scannedText = result.getText();
            new ConnectCameraTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class ConnectCameraTask extends AsyncTask<Void,Integer, Integer> {

        /**
         * Address without scheme and port, set in doInBackground and used by onPostExecute for
         * result 0.
         */
        private String address;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils2.showProgressDialog(QrScannerActivity.this, this, getString(R.string.connecting_camera), true);
        }

        // Result codes: 0 connected, -1 camera unreachable, -2 router problem, 1 invalid QR code
        @Override
        protected Integer doInBackground(Void... voids) {
            try {

                AppGlobals.setCustomKey("textQRScanner", scannedText);

                if (scannedText.startsWith("http://") && scannedText.endsWith(":8080")) {
                    address = scannedText.replace("http://","").replace(":8080","");
                    if (NetworkUtils.isValidIpAddress(address)) {
                        // checkConnection uses a 10000 timeout. A return of 0 maps to -1, a return
                        // of 1 to 0, and any other value to -2.
                        int ping = NetworkUtils.checkConnection(address, 10000);
                        if (ping==0) {
                            restartScanner();
                            return -1;
                        } else if (ping!=1) {
                            restartScanner();
                            return -2;
                        }
                        // Success does not restart the scanner, because onPostExecute then leaves
                        // the activity.
                        return 0;
                    }
                }
            } catch (Throwable e) {}
            restartScanner();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            AppUtils2.dismissProgressDialog(QrScannerActivity.this, progressDialog, false);
            if (result!=null) {
                switch (result) {
                    case 0:
                        AppState.setCameraAddress(address);
                        PreferenceUtils.setLastCameraAddress(address);
                        // When an interstitial may be shown, ClientActivity opens only after the
                        // ad is closed, and the listener first loads the next ad.
                        if (AppState.canShowInterstitial(QrScannerActivity.this)) {
                            try {
                                AppState.interstitial.setAdListener(new AdListener() {
                                    public void onAdClosed() {
                                        if (AppState.interstitial!=null) {
                                            AppState.interstitial.loadAd(new AdRequest.Builder().build());
                                        }
                                        openClientActivity();
                                    }
                                });

                                // A false return leads straight to ClientActivity instead of
                                // waiting for the listener.
                                if (AppState.showInterstitial(false)==false) {
                                    openClientActivity();
                                }
                            } catch (Throwable e) {
                                // Ad errors are logged and still open the client, so they do not
                                // block the connection.
                                AppGlobals.logException(e);
                                openClientActivity();
                            }

                        } else {
                            openClientActivity();
                        }
                        break;
                    case -1:
                        // For an unreachable camera the message depends on Wi-Fi. On the same
                        // network it suggests restarting the router and logs a marker exception;
                        // on another network it points that out; without Wi-Fi it shows the
                        // connected_to_wifi message.
                        if (NetworkUtils2.isWifiConnected(QrScannerActivity.this)) {
                            if (isSameNetwork()) {
                                Messages.showTimedMessage(QrScannerActivity.this, getString(R.string.qr_code_could_not_connect) + "\n\n" + getString(R.string.error_restart_router), 20000);
                                AppGlobals.logException(new Exception("QrCodeErrorConnecting"));
                            } else {
                                Messages.showTimedMessage(QrScannerActivity.this, getString(R.string.error_connecting_device_of_other_wifi_network), 20000);
                            }
                        } else {
                            Messages.showMessage(QrScannerActivity.this, getString(R.string.connected_to_wifi));
                        }
                        break;
                    case -2:
                        AlertDialogHelper.showAlert(QrScannerActivity.this, getString(R.string.error_connection_router_wifi), null);
                        break;
                    case 1:
                        Messages.showMessage(QrScannerActivity.this, getString(R.string.qr_code_not_valid));
                        break;
                }
            }
        }
    }

    private class QrCodeGenerateTask extends AsyncTask<Void,Integer, Bitmap> {
        protected Bitmap doInBackground(Void... voids) {
            return AppUtils.generateQrCode("http://" + NetworkUtils.getLocalIpAddress(QrScannerActivity.this) + ":8080", 100);
        }

        protected void onPostExecute(Bitmap result) {
            try {
                // Skipped when no bitmap was produced or the activity is already finishing.
                if (result!=null && isFinishing()==false) {
                    qrCodeImage.setImageBitmap(result);
                    ((TextView)findViewById(R.id.textViewDownloadQRScanner2)).setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {
                AppGlobals.logException(e);
            }
        }
    }
}
