package com.obmevia.babycam.wifiDirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.server.BabySide;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPreferences;

/**
 * The parent's Wi-Fi Direct connect path: a peer the P2P manager reports is listed, tapping it
 * connects, the connection info names the group owner (this machine), the owner is probed over
 * HTTP and the client screen opens with the Wi-Fi Direct extra; reopened, it keeps the owner's
 * address as its server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiDirectConnectTest.P2pManagerShadow.class)
public class WiFiDirectConnectTest {

    /** Robolectric's P2P shadow plus the calls it leaves to the framework (no radio here). */
    @Implements(WifiP2pManager.class)
    public static class P2pManagerShadow extends ShadowWifiP2pManager {
        /**
         * Both report success at once, so the connect flow goes on without a radio.
         */
        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) listener.onSuccess();
        }

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) listener.onSuccess();
        }

        /**
         * Does nothing: the test hands the peer list to the listener itself, and no second list
         * can replace it.
         */
        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        }
    }

    private HttpServer babySide;

    @After
    public void stop() {
        if (babySide != null) babySide.stop(0);
    }

    @Test
    public void tappingAPeerConnectsAndOpensTheClientScreen() throws Exception {
        // The baby side answers /cgi/version on this machine.
        babySide = BabySide.answeringVersion();
        // The port the probe uses comes from the preferences, so it is pointed at the local
        // server.
        AppPreferences.setPort(babySide.getAddress().getPort());

        WiFiDirectActivity activity = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
        // Set by hand, skipping the screen's own mode choice.
        activity.clientMode = true;
        activity.fallbackMode = true;
        // Manager and channel are put in place here so the calls go through the shadow that holds
        // the connection info below.
        activity.discoveryManager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        activity.discoveryChannel = activity.discoveryManager.initialize(activity, activity.getMainLooper(), null);

        // A formed group whose owner is another device at the loopback address, so the probe after
        // connecting reaches the local server.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        P2pManagerShadow shadow = (P2pManagerShadow) shadowOf(activity.discoveryManager);
        shadow.setConnectionInfo(activity.discoveryChannel, info);

        WifiP2pDevice baby = new WifiP2pDevice();
        baby.deviceName = "Baby phone";
        baby.deviceAddress = "02:00:00:00:00:01";
        baby.status = WifiP2pDevice.AVAILABLE;
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        // The device list has no public way to add a device, so its update method is called by
        // reflection.
        ReflectionHelpers.callInstanceMethod(peers, "update", ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, baby));

        activity.peerListListener.onPeersAvailable(peers);
        assertEquals(1, activity.peerNames.size());
        assertEquals("Baby phone", activity.peerNames.get(0));

        ((PeerListHandler) activity.peerListListener).connectToPeer(0);
        assertEquals("02:00:00:00:00:01", activity.getDeviceAddress());

        Intent next = next(activity);
        assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("WiFiDirect", false));
        assertEquals("Baby phone", AppPreferences.getWifiDirectDeviceNameLastConnection());

        // The parent screen opened again after the app restarted (no device in memory) goes back to
        // the last server, the group owner, and keeps the group owner's address stored.
        String owner = AppState.getDeviceName();
        AppPreferences.setServerIp(owner);
        AppState.setDeviceName(null);
        Robolectric.buildActivity(ClientActivity.class, next).setup();
        assertEquals(WiFiDirectActivity.getGroupOwnerDefault(), owner);
        assertEquals(owner, AppPreferences.getServerIp());
    }

    /** The screen the activity opens next, waited for. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent next = null;
        // Waits up to 200 rounds of 100 ms of looper time and 50 ms of sleep, about 10 s of wall
        // time.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull("no screen opens", next);
        return next;
    }
}
