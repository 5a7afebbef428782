package com.obmevia.babycam.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.view.SurfaceHolder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSurfaceView;

/** The baby phone as the tests set it up, and its serving screen as the start button opens it. */
public final class BabySide {

    /** Camera and microphone granted, one back camera. */
    public static void backCamera() {
        // Camera and microphone are granted before any screen asks for them, so no permission
        // request is shown.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the back camera under id 0; without an entry the shadow reports no cameras at
        // all.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Wi-Fi with internet; the phone's address on it only shows in the QR code, nothing connects to it. */
    public static void onWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("10.0.2.15"), 24));
        // The address and the capabilities below are both keyed on the active network, so they
        // describe the network the app asks about.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    /**
     * Shows the screen the start button opened. The device creates the preview surface once the
     * screen is shown; Robolectric's surface holder only records its callbacks, so this delivers
     * surfaceCreated.
     */
    public static ServerActivity show(Intent toServer) {
        ServerActivity server = Robolectric.buildActivity(ServerActivity.class, toServer).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(server.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets it, in the order the holder recorded them.
            callback.surfaceCreated(holder);
        }
        return server;
    }

    /**
     * The camera delivering grey preview frames (NV21) of its current preview size every 30 ms from
     * its own thread, as a device does, until the returned thread is interrupted.
     */
    public static Thread feedFrames(ServerActivity server, IntSupplier luma) {
        Thread feeder = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Read again each round: the controller or its camera can be null or replaced
                // between frames. The frame is then skipped, but the loop keeps its 30 ms pace.
                CameraController controller = server.cameraController;
                Camera camera = controller == null ? null : controller.getCamera();
                if (camera != null) {
                    int width = controller.getPreviewWidth();
                    int height = controller.getPreviewHeight();
                    // NV21 is a full luma plane plus half as many interleaved chroma bytes;
                    // 640×480 gives 307200 + 153600 = 460800 bytes.
                    byte[] frame = new byte[width * height * 3 / 2];
                    Arrays.fill(frame, 0, width * height, (byte) luma.getAsInt());
                    // Chroma 128 carries no colour, so the frame is grey at the supplied luma.
                    Arrays.fill(frame, width * height, frame.length, (byte) 128);
                    shadowOf(camera).invokePreviewCallback(frame);
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt during sleep clears the flag, so the loop condition would not
                    // see it; return here instead.
                    return;
                }
            }
        });
        // Daemon, so a feeder left running does not keep the test JVM alive.
        feeder.setDaemon(true);
        feeder.start();
        return feeder;
    }

    /** A stand-in baby side on loopback, started, that answers the version probe only. */
    public static HttpServer answeringVersion() throws IOException {
        // Port 0 takes any free port, read back from the server; backlog 0 leaves it to the
        // system.
        HttpServer baby = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baby.createContext("/cgi/version", exchange -> {
            byte[] body = "2.56".getBytes(StandardCharsets.UTF_8);
            // The length is known, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        baby.start();
        return baby;
    }
}
