/*
 * Tests the baby side of Wi-Fi Direct with a P2P manager shadow that records the config passed to
 * createGroup. The single test first sets a custom network name and passphrase through the
 * settings dialogs, using ok to press a dialog's positive button and run the main looper. It then
 * presses the Wi-Fi Direct screen's baby button while an interstitial is marked as loading, and
 * checks the recorded config. A fake group is then handed to the shadow and a connection-changed
 * broadcast is sent. After that, the serving screen's hotspot help button and QR view are expected
 * to open their screens.
 */
package com.obmevia.babycam.wifiDirect;

import static com.obmevia.babycam.wifiDirect.WiFiDirectConnectTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.settings.SettingsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPreferences;
import unnamed.InterstitialAds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiDirectServeTest.GroupConfigShadow.class)
public class WiFiDirectServeTest {

    /** Keeps the config that the baby's group is created with. */
    @Implements(WifiP2pManager.class)
    public static class GroupConfigShadow extends ShadowWifiP2pManager {
        /**
         * Static so that the test can read it through the class rather than through the shadow
         * instance; it holds the config of the latest createGroup.
         */
        static WifiP2pConfig created;

        @Implementation
        @Override
        protected void createGroup(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            created = config;
            // Calling super keeps the stock shadow's handling after the config is recorded.
            super.createGroup(channel, config, listener);
        }
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, such as a follow-up dialog, before the caller
        // checks the dialog state.
        ShadowLooper.idleMainLooper();
    }

    /**
     * On a phone with no saved name or password, the main screen's settings set a custom Wi-Fi
     * Direct name (refusing one the framework refuses) and password. The baby side: the Wi-Fi
     * Direct screen's baby button, once a loading ad is done, creates the group with them and
     * opens the serving screen, whose hotspot button shows once the group reports its name and
     * password; it opens the hotspot help, and the hotspot QR opens the hotspot QR screen.
     */
    @Test
    public void babyButtonServesTheGroupWithItsHotspotHelp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Drops whatever the main screen started on launch, so next(main) below returns the
        // settings screen opened by the click.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.settings_button).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Preference ssid = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("WIFI_DIRECT_SSID_CUSTOM");
        ssid.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.hotspotNameInput);
        input.setText("DIRECT-!!");
        ok(dialog);
        assertTrue(dialog.isShowing());
        input.setText("NurseryNet");
        ok(dialog);
        // The first press on a name without the prefix only writes the prefixed name back into the
        // field; a second press is needed to accept it and close the dialog.
        assertEquals("DIRECT-NurseryNet", input.getText().toString());
        ok(dialog);
        assertFalse(dialog.isShowing());
        // The passphrase dialog reuses the hotspotNameInput id for its field.
        AlertDialog passphrase = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText secret = passphrase.findViewById(R.id.hotspotNameInput);
        secret.setText("short");
        ok(passphrase);
        // The 5-character passphrase is refused and keeps the dialog open; the 11-character one
        // below is accepted.
        assertTrue(passphrase.isShowing());
        secret.setText("Lullaby2026");
        ok(passphrase);
        assertEquals("DIRECT-NurseryNet", AppPreferences.getWifiDirectNetworkName());
        assertEquals("Lullaby2026", AppPreferences.getWifiDirectNetworkPass());
        // (?s) lets . cross line breaks, so the name and the passphrase may sit on separate lines,
        // with the name first.
        assertTrue(ssid.getSummary().toString().matches("(?s).*DIRECT-NurseryNet.*Lullaby2026"));

        BabySide.backCamera();
        // The permission is granted and Wi-Fi is switched on before the Wi-Fi Direct screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        WiFiDirectActivity activity = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
        // An interstitial still loading: the button waits for it, then creates the group all the same.
        InterstitialAds.setLoading(true);
        activity.findViewById(R.id.serverButton).performClick();
        Intent toServer = next(activity);
        // Cleared only after the serving screen was started, so that start did not wait for
        // loading to end.
        InterstitialAds.setLoading(false);
        assertTrue(toServer.getBooleanExtra("WiFiDirect", false));
        assertEquals("DIRECT-NurseryNet", GroupConfigShadow.created.getNetworkName());
        assertEquals("Lullaby2026", GroupConfigShadow.created.getPassphrase());

        WifiP2pGroup group = new WifiP2pGroup();
        // Reflection is used because these WifiP2pGroup setters are hidden from apps; the
        // broadcast below then announces the connection change.
        ReflectionHelpers.callInstanceMethod(group, "setNetworkName", ReflectionHelpers.ClassParameter.from(String.class, "DIRECT-NurseryNet"));
        ReflectionHelpers.callInstanceMethod(group, "setPassphrase", ReflectionHelpers.ClassParameter.from(String.class, "Lullaby2026"));
        shadowOf(activity.groupManager).setGroupInfo(activity.groupChannel, group);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        // A bounded wait until the static hotspotPassword is set; only then is the serving screen
        // shown, so its hotspot button can already be visible.
        for (int i = 0; i < 100 && ServerActivity.hotspotPassword == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ServerActivity baby = BabySide.show(toServer);
        assertEquals(View.VISIBLE, baby.hotspotHelpButton.getVisibility());
        baby.hotspotHelpButton.performClick();
        assertEquals(WiFiDirectHotspotHelp.class.getName(), next(baby).getComponent().getClassName());
        // The QR view is waited for separately, since it may become visible after the help button.
        for (int i = 0; i < 100 && baby.qrImageView.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        baby.qrImageView.performClick();
        assertEquals(QrCodeActivityWiFiDirectHotspot.class.getName(), next(baby).getComponent().getClassName());
    }

}
