/*
 * Starts the baby side the way a user does and checks it over real HTTP on loopback: the version
 * answer on both the old and new paths, a 404 for an unknown route, the JSON status, the web page,
 * an HTTPS server, a parent reporting online, and the first-run tutorial over the QR code. The
 * test waits by alternately idling the main looper and sleeping, because the serving screen and
 * its servers finish their work asynchronously. The static helpers nextScreen and get are also
 * used by the other server tests. get and post each assert the status code and return the body as
 * UTF-8 text.
 */
package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;

/**
 * The baby side as a user starts it: the main screen's start button opens ServerActivity, which
 * opens the camera (Robolectric's camera), answers HTTP on this machine's loopback address and, on a
 * first run, shows the tutorial over its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStartTest {

    @After
    public void stopServers() {
        AppState.stopAuxServers();
    }

    @Test
    public void startButtonOpensServerWithCameraAndHttp() throws Exception {
        BabySide.backCamera();
        BabySide.onWifi();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent next = nextScreen(main);
        assertNotNull("the start button opens no screen", next);
        assertEquals(ServerActivity.class.getName(), next.getComponent().getClassName());

        ServerActivity server = BabySide.show(next);
        // The camera opens asynchronously, so this polls for at most 20 rounds of 200 ms looper
        // time plus a 50 ms sleep, then lets the assertions below report the failure.
        for (int i = 0; i < 20 && (server.cameraController == null || server.cameraController.getCamera() == null); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(server.cameraController);
        assertNotNull("the camera is not open", server.cameraController.getCamera());

        // The URL uses whatever port AppPreferences holds at this point, the same one the serving
        // screen was started with.
        String base = "http://127.0.0.1:" + AppPreferences.getPort();
        assertEquals("2.56", get(base + "/cgi/version", 200));
        assertEquals("2.56", get(base + "/api/v1/version", 200));
        get(base + "/api/v1/no-such-route", 404);
        assertTrue(get(base + "/api/v1/status", 200).startsWith("{"));
        assertTrue(get(base + "/", 200).contains("/stream/video"));
        // The HTTPS server field is polled with plain sleeps and no looper idling, for up to 50 ×
        // 100 ms = 5 s.
        for (int i = 0; i < 50 && AppState.auxServerThree == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("no HTTPS server on 8443", AppState.auxServerThree);

        // A parent that says it is online shows in the baby screen's list of connected devices.
        String online = post(base + "/api/v1/client/online", "{\"ip\":\"127.0.0.1\",\"deviceName\":\"Parent phone\"}");
        assertTrue(online, online.contains("OK"));
        assertTrue(server.getConnectedDevicesList().contains("Parent phone"));

        // A first run: once the QR code shows, the tutorial overlay tells what it is for; next removes it.
        for (int i = 0; i < 50 && server.findViewById(R.id.tutorialDescription) == null; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        TextView description = server.findViewById(R.id.tutorialDescription);
        assertTrue("no tutorial", description != null && description.isShown());
        assertEquals(server.getString(R.string.tutorialQrServerDescription), description.getText().toString());
        server.findViewById(R.id.tutorialNext).performClick();
        assertNull(server.findViewById(R.id.tutorialDescription));
    }

    static String post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The status is checked before reading because getInputStream throws for error
            // statuses, so a failed POST fails as an assertion naming the URL rather than as an
            // IOException.
            assertEquals(url, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs even when the status assertion throws, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    /**
     * Each round pops the next started intent, so an intent with no component is consumed and
     * skipped. After 50 rounds it returns null, and callers assert on that.
     */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static String get(String url, int expectedStatus) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            assertEquals(url, expectedStatus, connection.getResponseCode());
            // For any expected status other than 200 the body comes from the error stream, which
            // can be null when the server sends no body. The in != null check then returns an
            // empty string, and try-with-resources skips closing a null resource.
            try (InputStream in = expectedStatus == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while (in != null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
