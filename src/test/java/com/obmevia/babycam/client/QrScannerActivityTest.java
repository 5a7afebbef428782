/*
 * Checks that a parent's scan of the baby side's QR code leads to the watch screen. A local HTTP
 * server from BabySide.answeringVersion() plays the baby side, and its port is stored in the
 * preferences. The active network is faked as Wi-Fi on loopback, so the QR screen encodes an
 * address that reaches that server. The shown bitmap is decoded with ZXing, and the result is
 * passed straight to the scanner's callback. The test then waits for the next activity and checks
 * the stored device name and port.
 */
package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.QrCodeActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * The baby side's QR screen shows its address on the Wi-Fi (pointed at loopback here); the parent's
 * scanner, handed what ZXing decodes from that picture, reaches the baby side and opens the watch screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {

    @Test
    public void babySideQrCodeScannedOpensClient() throws Exception {
        // The server is started first so its real port can be stored before the QR screen reads
        // it.
        HttpServer baby = BabySide.answeringVersion();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The QR screen encodes this port, and the last assertion checks that the scanner kept
            // the same one.
            AppPreferences.setPort(baby.getAddress().getPort());
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Marking the active network as Wi-Fi lets the QR screen take its address from the
            // Wi-Fi connection info set below.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Loopback makes the encoded URL point at the local server started above.
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(wifiManager).setConnectionInfo(info);

            QrCodeActivity qrScreen = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
            // Polls up to 100 times, idling the main looper and sleeping 50 ms each time, so it
            // waits about 5 s at most before reading the drawable.
            for (int i = 0; i < 100 && QrCodeActivity.getQrImage(qrScreen).getVisibility() != View.VISIBLE; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            Bitmap shown = ((BitmapDrawable) QrCodeActivity.getQrImage(qrScreen).getDrawable()).getBitmap();
            int[] pixels = new int[shown.getWidth() * shown.getHeight()];
            // The stride equals the width, so the ARGB pixels fill the array row by row, width ×
            // height ints, as RGBLuminanceSource expects.
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))));
            assertEquals("http://127.0.0.1:" + baby.getAddress().getPort(), decoded.getText());

            // Granted before the scanner is set up, so setup runs with camera permission already
            // held.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            QrScannerActivity activity = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
            // The decoded result is passed in directly, with null for the source image, in place
            // of a camera frame.
            activity.barcodeCallback.barcodeResult(new BarcodeResult(decoded, null));

            Intent next = null;
            // getNextStartedActivity removes the intent it returns, so the loop stops at the first
            // one seen, within about 5 s.
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertNotNull(next);
            assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
            // The device name is the host part of the scanned URL.
            assertEquals("127.0.0.1", AppState.getDeviceName());
            assertEquals("the port that answered", baby.getAddress().getPort(), AppUtils.getPort());
        } finally {
            // Runs in finally with zero delay, so a failed assertion still frees the port.
            baby.stop(0);
        }
    }
}
