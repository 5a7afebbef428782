/*
 * Checks end to end that camera preview frames reach the HTTP server. Once the start button opens
 * the serving screen, the test waits on the main looper for the camera, the preview size and the
 * QR tag. A feeder thread then pushes frames whose brightness comes from luma. nextPart reads each
 * multipart part's headers byte by byte through readLine and decodes its JPEG, and centre samples
 * the middle pixel so it can be compared with the fed brightness. stop ends the feeder and the
 * servers after each test.
 */
package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;

/**
 * The baby side serves what its camera sees: preview frames fed to Robolectric's camera come out
 * of /stream/video and /api-stream/v1/video as MJPEG and of /api-stream/v1/photo as one JPEG; the
 * screen shows the QR code of its address; a parent going offline leaves the list of devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
public class ServerStreamTest {

    /**
     * Written by the test thread and read by the feeder thread through the supplier passed to
     * feedFrames; volatile makes the change to 200 visible to that thread.
     */
    private volatile int luma = 40;
    private Thread feeder;

    @After
    public void stop() {
        // feeder is still null if the test fails before feeding starts; stopAuxServers runs either
        // way.
        if (feeder != null) {
            feeder.interrupt();
        }
        AppState.stopAuxServers();
    }

    @Test
    public void previewFramesBecomeTheStreamAndPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BabySide.backCamera();
        BabySide.onWifi();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent next = ServerStartTest.nextScreen(main);
        assertNotNull("the start button opens no screen", next);
        ServerActivity server = BabySide.show(next);
        // At most 40 rounds of 200 ms of main-looper time plus a 50 ms real sleep; if they run
        // out, the camera assert below fails with its message.
        for (int i = 0; i < 40 && (server.cameraController == null || server.cameraController.getCamera() == null
                || server.cameraController.getPreviewWidth() == 0 || server.qrImageView == null || server.qrImageView.getTag() == null); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull("the camera is not open", server.cameraController.getCamera());
        String base = "http://127.0.0.1:" + AppPreferences.getPort();
        // The QR code shows the address on the network, or the camera's id once the cloud status is in.
        Object qr = server.qrImageView.getTag();
        assertTrue(String.valueOf(qr), ("http://10.0.2.15:" + AppPreferences.getPort()).equals(qr)
                || AppPreferences.getUuidUrl().equals(qr));

        // The camera delivers preview frames (NV21) as a device would, from its own thread.
        int width = server.cameraController.getPreviewWidth();
        int height = server.cameraController.getPreviewHeight();
        feeder = BabySide.feedFrames(server, () -> luma);
        for (int i = 0; i < 40 && server.frameCount < 3; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("no preview frame reaches the app", server.frameCount >= 3);

        HttpURLConnection video = open(base + "/stream/video");
        assertTrue(video.getContentType(), video.getContentType().startsWith("multipart/x-mixed-replace"));
        DataInputStream parts = new DataInputStream(video.getInputStream());
        BufferedImage first = nextPart(parts);
        // The frame's size, turned upright or not as the screen's rotation asks.
        assertEquals(width * height, first.getWidth() * first.getHeight());
        // Equal area and an equal longer side hold whether or not the frame was turned: a 640x480
        // preview passes as 640x480 or as 480x640, both 307200 pixels with a longer side of 640.
        assertEquals(Math.max(width, height), Math.max(first.getWidth(), first.getHeight()));
        // JPEG is lossy, so the centre sample only has to be within 8 of the fed 40.
        assertTrue(Math.abs(centre(first) - 40) < 8);
        luma = 200;
        BufferedImage changed = first;
        // Parts sent before the change still show 40, so up to 50 more parts are read until one is
        // near 200.
        for (int i = 0; i < 50 && Math.abs(centre(changed) - 200) >= 8; i++) {
            changed = nextPart(parts);
        }
        assertTrue("the stream does not follow the camera", Math.abs(centre(changed) - 200) < 8);
        video.disconnect();

        HttpURLConnection apiVideo = open(base + "/api-stream/v1/video");
        BufferedImage apiFrame = nextPart(new DataInputStream(apiVideo.getInputStream()));
        assertEquals(first.getWidth(), apiFrame.getWidth());
        assertEquals(first.getHeight(), apiFrame.getHeight());
        apiVideo.disconnect();

        HttpURLConnection photo = open(base + "/api-stream/v1/photo");
        assertEquals("image/jpeg", photo.getContentType());
        BufferedImage picture;
        try (InputStream in = photo.getInputStream()) {
            picture = ImageIO.read(in);
        }
        assertEquals(first.getWidth(), picture.getWidth());
        assertEquals(first.getHeight(), picture.getHeight());
        // The photo is taken after the stream already showed 200, so the photo must show it too.
        assertTrue(Math.abs(centre(picture) - 200) < 8);

        // A parent goes online, then offline: it joins and then leaves the baby screen's list.
        String json = "{\"ip\":\"127.0.0.2\",\"deviceName\":\"Parent phone\"}";
        assertTrue(ServerStartTest.post(base + "/api/v1/client/online", json).contains("OK"));
        assertTrue(server.getConnectedDevicesList().contains("Parent phone"));
        assertTrue(ServerStartTest.post(base + "/api/v1/client/offline", json).contains("OK"));
        assertFalse(server.getConnectedDevicesList().contains("Parent phone"));
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        // getResponseCode sends the request and waits for the status, so each endpoint must answer
        // 200 before its body is read.
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    /** Reads the next "Content-Length" part of the multipart stream and decodes its JPEG. */
    private static BufferedImage nextPart(DataInputStream in) throws Exception {
        int length = -1;
        String line;
        // Lines are skipped until a Content-Length is seen; a blank line ends the headers only
        // after that, so blank lines around the boundary are passed over.
        while ((line = readLine(in)) != null) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:", so "Content-Length: 5120" gives 5120.
                length = Integer.parseInt(line.substring(15).trim());
            } else if (line.isEmpty() && length >= 0) {
                break;
            }
        }
        assertTrue("the stream ended before a JPEG part", length >= 0);
        byte[] jpeg = new byte[length];
        // readFully takes exactly length bytes, leaving the stream just after this part's body.
        in.readFully(jpeg);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertNotNull("a part is no JPEG", image);
        return image;
    }

    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads one byte at a time, so nothing past the line is consumed and readFully starts
        // right at the JPEG body; dropping carriage returns makes CRLF and LF endings read alike.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // Gives null only at the end of the stream with nothing read; a last line without a
        // newline is still returned.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private static int centre(BufferedImage image) {
        // Band 0 of the middle pixel, e.g. (320, 240) in a 640x480 image.
        return image.getRaster().getSample(image.getWidth() / 2, image.getHeight() / 2, 0);
    }
}
