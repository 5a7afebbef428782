package com.obmevia.babycam.wifiDirect;

import static com.obmevia.babycam.wifiDirect.WiFiDirectConnectTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;

import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.ServerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WiFiDirectServeTest {

    /**
     * The baby side: the Wi-Fi Direct screen's baby button creates the group and opens the serving
     * screen, whose hotspot button shows once the group reports its name and password; it opens the
     * hotspot help, and the hotspot QR opens the hotspot QR screen.
     */
    @Test
    public void babyButtonServesTheGroupWithItsHotspotHelp() throws Exception {
        BabySide.backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        WiFiDirectActivity activity = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
        activity.findViewById(R.id.serverButton).performClick();
        Intent toServer = next(activity);
        assertTrue(toServer.getBooleanExtra("WiFiDirect", false));

        WifiP2pGroup group = new WifiP2pGroup();
        ReflectionHelpers.callInstanceMethod(group, "setNetworkName", ReflectionHelpers.ClassParameter.from(String.class, "DIRECT-xy-Baby"));
        ReflectionHelpers.callInstanceMethod(group, "setPassphrase", ReflectionHelpers.ClassParameter.from(String.class, "secret12"));
        shadowOf(activity.groupManager).setGroupInfo(activity.groupChannel, group);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        for (int i = 0; i < 100 && ServerActivity.hotspotPassword == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ServerActivity baby = BabySide.show(toServer);
        assertEquals(View.VISIBLE, baby.hotspotHelpButton.getVisibility());
        baby.hotspotHelpButton.performClick();
        assertEquals(WiFiDirectHotspotHelp.class.getName(), next(baby).getComponent().getClassName());
        for (int i = 0; i < 100 && baby.qrImageView.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        baby.qrImageView.performClick();
        assertEquals(QrCodeActivityWiFiDirectHotspot.class.getName(), next(baby).getComponent().getClassName());
    }

}
