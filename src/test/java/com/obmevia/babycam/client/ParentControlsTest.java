package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.widget.TextView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.ServerActivity;

import unnamed.AppPreferences;
import unnamed.ConnectionChecker;
import unnamed.ScreenControls;
import unnamed.ZoomController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Both sides on this machine: the baby side started from the main screen serves its camera on
 * loopback, the parent connects to 127.0.0.1, and the parent's controls change the baby side's
 * camera and screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentControlsTest {

    @After
    public void stopServers() {
        AppState.stopAuxServers();
    }

    @Test
    public void parentControlsChangeBabyCameraAndScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BabySide.backCamera();
        BabySide.onWifi();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The baby phone's camera zooms (Robolectric's default parameters have no zoom).
        Camera device = Camera.open(0);
        Camera.Parameters supported = device.getParameters();
        supported.set("zoom-supported", "true");
        supported.set("max-zoom", "10");
        supported.set("zoom", "0");
        device.setParameters(supported);
        device.release();

        // A port of its own, so that no other baby side on this machine answers the parent.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent toServer = nextScreen(main);
        ServerActivity baby = BabySide.show(toServer);
        waitFor(() -> baby.cameraController != null && baby.cameraController.getCamera() != null);

        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        Intent toClient = nextScreen(choose);
        assertNotNull(toClient);
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class, toClient).setup().get();

        // Flash: the torch goes on on the baby's camera, and the parent's flash button shows it.
        parent.findViewById(R.id.mode_button).performClick();
        waitFor(() -> baby.cameraController.isTorchOn());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, baby.cameraController.getCamera().getParameters().getFlashMode());
        waitFor(() -> parent.modeButtonActive);

        // Zoom: the parent's slider, let go at 50 %, sets half the baby camera's zoom range.
        parent.zoomSlider.setValue(50f);
        ZoomController.sendZoom(parent);
        waitFor(() -> baby.cameraController.getCamera().getParameters().getZoom() == 5);

        // Screen: the baby's screen turns on (its panel shows) when the parent asks; the reply's
        // screen-off timeout is in seconds.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 90_000);
        parent.findViewById(R.id.detection_button).performClick();
        waitFor(() -> ScreenControls.isPanelVisible());
        waitFor(() -> parent.snackbar != null && ((TextView) parent.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text))
                .getText().toString().contains("90 seconds"));

        // Image quality and delay: the baby side keeps them under the id the parent's stream sends
        // (on its own phone the parent's UUID_CLIENT, a baby side's record of its parent, is empty).
        AppPreferences.setUuidClient("");
        parent.imageQualitySlider.setValue(20f);
        parent.imageDelaySlider.setValue(40f);
        ConnectionChecker.resetRequestFlags();
        ConnectionChecker.sendImageQuality(parent);
        ConnectionChecker.sendImageDelay(parent);
        waitFor(() -> AppState.getClientScore(AppPreferences.getUuid()) == 20 && AppState.getClientLevel(AppPreferences.getUuid()) == 40);

        // Pause: the confirmed pause turns the baby's camera off.
        parent.onPauseConfirmed(null, 0);
        waitFor(() -> baby.isCameraStopped());
    }

    /** Waits at most 60 s of real time: a loaded machine runs both sides slowly. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent nextScreen(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("no next screen");
    }
}
