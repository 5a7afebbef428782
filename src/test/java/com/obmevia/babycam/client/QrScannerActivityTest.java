package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.obmevia.babycam.AppState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The parent's QR scanner: the address a baby side puts in its QR code (here encoded and decoded
 * with ZXing, the baby side being a stand-in answering its version route on a loopback port) is
 * handed to the scanner's callback, which connects and opens ClientActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {

    @Test
    public void scannedAddressOfBabySideOpensClient() throws Exception {
        HttpServer baby = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baby.createContext("/cgi/version", exchange -> {
            byte[] body = "2.56".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        baby.start();
        try {
            String text = "http://127.0.0.1:" + baby.getAddress().getPort();
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int[] pixels = new int[200 * 200];
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++)
                    pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            QrScannerActivity activity = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
            activity.barcodeCallback.barcodeResult(new BarcodeResult(decoded, null));

            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertNotNull(next);
            assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("127.0.0.1", AppState.getDeviceName());
        } finally {
            baby.stop(0);
        }
    }
}
