package com.obmevia.babycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private SharedPreferences settings() {
        Context context = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void theApplicationOpensTheStore() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertFalse(AppPreferences.needsLoading());
    }

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOthers() {
        AppPreferences.setIpServer("127.0.0.2");
        assertEquals("127.0.0.2", AppPreferences.getServerIp());
        assertEquals("127.0.0.2", AppPreferences.getSavedServer());
        AppPreferences.setLastAddress("127.0.0.3");
        assertEquals("127.0.0.3", AppPreferences.getLastAddress());
        assertEquals("127.0.0.3", AppPreferences.getIpServer());

        AppPreferences.setServerUuid("server-uuid");
        assertEquals("server-uuid", AppPreferences.getUuidServer());
        assertEquals("server-uuid", AppPreferences.getLastServerUuid());

        AppPreferences.setWifiDirectNetworkName("DIRECT-WIFI-BABYCAM");
        assertEquals("DIRECT-WIFI-BABYCAM", AppPreferences.getWifiDirectSsid());
        AppPreferences.setWifiDirectNetworkPass("secret12");
        assertEquals("secret12", AppPreferences.getWifiDirectPassword());

        AppPreferences.setAudioOn(true);
        assertTrue(AppPreferences.isListenRemember());
        AppPreferences.setParentAudioOn(true);
        assertTrue(AppPreferences.isSpeakRemember());
        AppPreferences.setSoundAlertOn(true);
        assertTrue(AppPreferences.isAlertRemember());

        AppPreferences.setServerCandidates(Arrays.asList("127.0.0.4", "127.0.0.5"));
        assertEquals("127.0.0.4", AppPreferences.getRemoteAddresses().get(0));

        AppPreferences.addRecentDevice("Baby", "uuid-1", "127.0.0.1");
        assertEquals("uuid-1", AppPreferences.getRecents().get(0).getUuid());
    }

    @Test
    public void theSettingsScreenKeysAreTheStoreKeys() {
        settings().edit().putBoolean("SOUND_REMEMBER", true).putString("ALERT_BABY_CONFIGURATION", "-1")
                .putString("MINUTES_INACTIVITY_BABY", "120").putBoolean("CONNECT_WITH_PASSWORD", true).commit();
        assertTrue(AppPreferences.isRestoreAudioEnabled());
        assertEquals("-1", AppPreferences.getSoundAlertMode());
        assertEquals(120, AppPreferences.getAutoOffMinutes());
        assertTrue(AppPreferences.isPasswordEnabled());
        AppPreferences.setChromecastConnected(true);
        assertTrue(settings().getBoolean("CHROMECAST_CONNECTED", false));
        AppPreferences.setDeviceNameCustom("Cot");
        assertEquals("Cot", settings().getString("DEVICE_NAME_CUSTOM", ""));
    }

    @Test
    public void nothingIsGrantedByDefault() {
        assertFalse(AppPreferences.isLicensed());
        assertFalse(AppPreferences.isRemoveAdsPay());
        assertFalse(AppPreferences.isRemoveAdsPayOtherDevice());
        assertFalse(AppPreferences.isRemoveAdsTempActive());
        assertEquals(0, AppPreferences.getRemoveAdsTempMinutesLeft());
    }

    @Test
    public void portDefaultsToThePlainHttpPort() {
        AppPreferences.clearPort();
        assertEquals(8080, (int) AppPreferences.getPort());
    }
}
