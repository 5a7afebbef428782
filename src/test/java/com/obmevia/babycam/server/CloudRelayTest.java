package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudRelay;
import standin.RouterUpnp;
import unnamed.AppPreferences;
import unnamed.DeviceSocket;
import unnamed.PortManager;
import unnamed.ServerDiscovery;
import unnamed.SocketController;

/**
 * Watching over the internet: the baby side registers with the cloud relay (the stand-in on this
 * machine, which -Dbabycam.cloud.url points the app at), the parent finds it there and pairs
 * through it, and a control request goes to the baby and its answer comes back through the relay. The baby side
 * also maps its ports on the router (the UPnP stand-in, which -Dbabycam.ssdp.address points at).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
public class CloudRelayTest {

    CloudRelay relay;
    RouterUpnp router;

    @After
    public void stop() {
        // Both clients are disconnected before the relay and router stop; the null checks cover a
        // test that failed before creating them.
        SocketController.disconnect();
        DeviceSocket.disconnect();
        AppState.stopAuxServers();
        if (relay != null) relay.stop();
        if (router != null) router.stop();
    }

    @Test
    public void parentControlsBabyThroughRelay() throws Exception {
        // The fixed port has to match -Dbabycam.cloud.url, which the assertion on the server URL
        // below checks.
        relay = new CloudRelay(18090);
        router = new RouterUpnp();
        BabySide.backCamera();
        BabySide.onWifi();

        // The baby side, started from the main screen, connects to the relay and registers.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent next = ServerStartTest.nextScreen(main);
        assertNotNull(next);
        ServerActivity server = BabySide.show(next);
        // A nonzero preview width means the preview size is chosen; the frame sizes read later
        // depend on it.
        waitFor(() -> server.cameraController != null && server.cameraController.getCamera() != null && server.cameraController.getPreviewWidth() != 0);
        waitFor(() -> DeviceSocket.online && DeviceSocket.socket != null && DeviceSocket.socket.connected());
        assertEquals(relay.getBaseUrl(), DeviceSocket.getServerUrl());

        // The parent has the baby's UUID (from its QR code), finds it on the relay and connects.
        AppPreferences.setUuidServer(AppPreferences.getUid());
        assertEquals("CONNECTION_BY_CLOUD", ServerDiscovery.probeCloud(5000).getIp());
        SocketController.connect2();
        waitFor(() -> SocketController.active);
        AtomicReference<JSONObject> response = new AtomicReference<>();
        // Registered before any request, so an early answer is not missed; only the camera-off
        // answer is kept.
        SocketController.socket.on("responseReceived", args -> {
            if ("/api/v1/camera/off".equals(((JSONObject) args[0]).optString("api"))) response.set((JSONObject) args[0]);
        });

        // The parent's ping reaches the baby, which asks its user; accepting pairs them.
        SocketController.ping();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the linked UUIDs are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(AppPreferences.getUuidsLinked().contains(AppPreferences.getUid()));

        // The picture: the parent's image request comes back relayed as the camera's JPEG.
        AtomicReference<byte[]> image = new AtomicReference<>();
        int width = server.cameraController.getPreviewWidth();
        int height = server.cameraController.getPreviewHeight();
        // The size is read before feeding so it matches the frames the feeder builds.
        Thread feeder = BabySide.feedFrames(server, () -> 0);
        // Registered before the request, for the same reason as the response listener.
        SocketController.socket.on("imageReceived", args -> image.set((byte[]) args[0]));
        assertTrue(SocketController.sendImageRequest());
        waitFor(() -> image.get() != null);
        // Stopped before the camera is turned off below.
        feeder.interrupt();
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new ByteArrayInputStream(image.get()));
        // Pixel counts are compared, not sides, so a picture with width and height swapped also
        // passes.
        assertEquals(width * height, picture.getWidth() * picture.getHeight());

        // A control: the parent turns the baby's camera off; the answer comes back relayed.
        SocketController.sendRequest("/api/v1/camera/off", "", "");
        waitFor(() -> response.get() != null);
        assertEquals("/api/v1/camera/off", response.get().getString("api"));
        // The payload is a JSON string that has to parse to a non-empty object; on failure the
        // message shows it.
        assertTrue(response.get().getString("payload"), new JSONObject(response.get().getString("payload")).length() > 0);
        // Either outcome of turning the camera off is accepted: the resume view shows, or no
        // camera is open.
        assertTrue(server.resumeTextView.isShown() || server.cameraController == null || server.cameraController.getCamera() == null);

        // The router: the baby side's status check found the gateway and mapped its ports.
        waitFor(() -> server.upnpOpened);
        assertEquals("127.0.0.1", PortManager.getPublicAddress());
        assertTrue(router.mappings.toString(), router.mappings.containsKey("TCP 8443"));

        // Closing the baby screen (back, twice) removes its mappings from the router.
        server.getOnBackPressedDispatcher().onBackPressed();
        server.getOnBackPressedDispatcher().onBackPressed();
        // Removal happens off the main thread, so it is waited for, not asserted at once.
        waitFor(() -> router.mappings.isEmpty());
    }

    /**
     * Up to 300 rounds, each advancing the main looper 20 ms and sleeping 50 ms: at least 15 s of
     * real time.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checked once more after the loop, so the last state decides, and a timeout fails as
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
