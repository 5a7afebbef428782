package com.obmevia.babycam.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;
import unnamed.PreferencesFragment;

/**
 * A switch changed on the settings screen is stored and read back by the store the jobs use.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void switchesChangedOnTheScreenAreReadBack() {
        AppPreferences.load(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PreferencesFragment fragment = (PreferencesFragment) activity.getSupportFragmentManager().getFragments().get(0);

        SwitchPreferenceCompat clock = fragment.findPreference("SHOW_CLOCK");
        assertNotNull(clock);
        assertTrue(AppPreferences.isClockEnabled());
        clock.performClick();
        assertFalse(AppPreferences.isClockEnabled());

        SwitchPreferenceCompat pressToSpeak = fragment.findPreference("PARENTS_PRESS_HOLD_SPEAK");
        assertNotNull(pressToSpeak);
        assertFalse(AppPreferences.isPushToTalkEnabled());
        pressToSpeak.performClick();
        assertTrue(AppPreferences.isPushToTalkEnabled());
    }
}
