package com.obmevia.babycam.client;

import static com.obmevia.babycam.client.ParentControlsTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.DeviceRecent;
import com.obmevia.babycam.server.JpegYuvImageShadow;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.ServerActivity;

import unnamed.AppPreferences;
import unnamed.LocalNetworkUtils;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Both sides on this machine: the parent connects once to the baby side by its typed address and
 * shows its camera's frames and status; the baby side's name (its custom name setting) lands in the
 * recents with its address, and back on the choose screen a tap on that entry connects again and
 * shows the picture. The clock over the picture follows its setting. A second tap on a row's delete,
 * before the list has moved, removes nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
public class RecentDevicesTest {

    private Thread feeder;

    @After
    public void stopServers() {
        if (feeder != null) {
            feeder.interrupt();
        }
        AppState.stopAuxServers();
    }

    @Test
    public void recentEntryConnectsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BabySide.backCamera();
        BabySide.onWifi();
        // Port 0 picks a free loopback port. The socket closes before the baby side binds it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        AppPreferences.setDeviceNameCustom("Nursery cam");
        AppPreferences.putBoolean(AppPreferences.SHOW_CLOCK, false, true);
        // A sticky battery broadcast at 57 of 100; the status poll should report 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        ServerActivity baby = BabySide.show(nextScreen(main));
        // The preview size must be known, because the frame-size check below uses it.
        waitFor(() -> baby.cameraController != null && baby.cameraController.getCamera() != null && baby.cameraController.getPreviewWidth() != 0);

        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        // Discards whatever the choose screen started on creation, so nextScreen returns the
        // client screen.
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class, nextScreen(choose)).setup().get();
        // The baby camera's frames show on the parent's screen, refreshed as they come.
        int width = baby.cameraController.getPreviewWidth(), height = baby.cameraController.getPreviewHeight();
        feeder = BabySide.feedFrames(baby, () -> 0);
        waitFor(() -> shown(parent) != null);
        Bitmap first = shown(parent);
        // Compares pixel counts rather than width and height, so a rotated picture (720×1280 for
        // 1280×720) also passes.
        assertEquals(width * height, first.getWidth() * first.getHeight());
        // A new Bitmap object shows the picture is refreshed, not drawn once.
        waitFor(() -> shown(parent) != first);
        feeder.interrupt();
        // The status poll fills the baby phone's battery, its version and its name.
        waitFor(() -> parent.batteryLevel == 57);
        assertEquals(2.56f, parent.serverVersion, 0.001f);
        assertEquals("Nursery cam", parent.serverName);
        assertEquals("Nursery cam", LocalNetworkUtils.buildNameDeviceUrl("127.0.0.1"));
        DeviceRecent recent = AppPreferences.getRecentDevices().get(0);
        assertEquals("Nursery cam", recent.getName());
        assertEquals("127.0.0.1", recent.getIp());
        // The clock setting is off: the time never shows over the picture.
        assertEquals(View.GONE, parent.clockText.getVisibility());

        // Back to the choose screen, whose recents button opens the sheet; a tap on the entry connects.
        parent.leaveActivity(true);
        Intent toChoose = nextScreen(parent);
        assertEquals(ClientChooseActivity.class.getName(), toChoose.getComponent().getClassName());
        ClientChooseActivity again = Robolectric.buildActivity(ClientChooseActivity.class, toChoose).setup().get();
        AppPreferences.setLastAddress("");
        again.findViewById(R.id.buttonRecentDevices).performClick();
        // The sheet and its list fill in over later looper rounds; wait for its single row to be
        // laid out.
        waitFor(() -> recentsList(again) != null && recentsList(again).getChildCount() == 1);
        RecyclerView list = recentsList(again);
        assertEquals("Nursery cam", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(0).performClick();
        Intent toClient = nextScreen(again);
        assertEquals(ClientActivity.class.getName(), toClient.getComponent().getClassName());
        assertEquals("127.0.0.1", AppState.getDeviceName());
        // The second parent screen of this session connects and shows the picture too; with the clock
        // setting on, the time shows once the baby's camera stops delivering.
        AppPreferences.putBoolean(AppPreferences.SHOW_CLOCK, true, true);
        ClientActivity second = Robolectric.buildActivity(ClientActivity.class, toClient).setup().get();
        feeder = BabySide.feedFrames(baby, () -> 0);
        waitFor(() -> shown(second) != null);
        feeder.interrupt();
        waitFor(() -> second.clockText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aQuickSecondDeleteTapRemovesNothingMore() throws Exception {
        // Two entries, so if both taps deleted a row the count would reach 0.
        AppPreferences.addRecentDevice("Nursery cam", "uuid-1", "127.0.0.2");
        AppPreferences.addRecentDevice("Garden cam", "uuid-2", "127.0.0.3");
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        choose.findViewById(R.id.buttonRecentDevices).performClick();
        waitFor(() -> recentsList(choose) != null && recentsList(choose).getChildCount() == 2);
        View delete = recentsList(choose).getChildAt(0).findViewById(R.id.image_delete);
        // Both taps hit the same view with no looper round between them, so the list has not
        // rebound.
        delete.performClick();
        delete.performClick();
        assertEquals(1, AppPreferences.getRecentDevices().size());
    }

    /** Waits (at most 20 s: the baby side takes a few seconds to find its camera working) for the condition. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit. Each round advances the main looper 100 ms, then sleeps 30 ms for the
        // other threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        // Checked again, so a timeout fails here instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    static Bitmap shown(ClientActivity parent) {
        // Null while the image view holds no bitmap drawable.
        return parent.imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) parent.imageView.getDrawable()).getBitmap() : null;
    }

    static RecyclerView recentsList(ClientChooseActivity activity) {
        Fragment holder = activity.getSupportFragmentManager().findFragmentByTag("recents");
        Fragment sheet = holder == null ? null : holder.getChildFragmentManager().findFragmentByTag("DeviceRecentsBottomSheetFragment");
        // Null until the holder fragment, the sheet and the sheet's view all exist, so callers can
        // poll it before the sheet opens.
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.recycler_view);
    }
}
