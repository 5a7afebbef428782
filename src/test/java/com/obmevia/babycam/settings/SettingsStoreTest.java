/*
 * Drives the real settings screen under Robolectric and checks the results through AppPreferences.
 * Each test loads AppPreferences from the default shared preferences before building the activity,
 * so the screen and the getters share one store. It then finds preferences by key on the first
 * fragment and clicks them. The port test walks through a warning dialog, the port dialog and a
 * confirming dialog.
 */
package com.obmevia.babycam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.obmevia.babycam.R;

import unnamed.AppPreferences;
import unnamed.PreferencesFragment;

/**
 * A switch changed on the settings screen is stored and read back by the store the jobs use; the
 * port dialog refuses the ports the code rejects and stores a confirmed one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void switchesChangedOnTheScreenAreReadBack() {
        AppPreferences.load(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs posted main-looper work before the fragment list is read; the settings fragment is
        // expected at index 0.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PreferencesFragment fragment = (PreferencesFragment) activity.getSupportFragmentManager().getFragments().get(0);

        SwitchPreferenceCompat clock = fragment.findPreference("SHOW_CLOCK");
        assertNotNull(clock);
        // Expects fresh defaults, with the clock on and press-to-speak off; each click flips one
        // switch once.
        assertTrue(AppPreferences.isClockEnabled());
        clock.performClick();
        assertFalse(AppPreferences.isClockEnabled());

        SwitchPreferenceCompat pressToSpeak = fragment.findPreference("PARENTS_PRESS_HOLD_SPEAK");
        assertNotNull(pressToSpeak);
        assertFalse(AppPreferences.isPushToTalkEnabled());
        pressToSpeak.performClick();
        assertTrue(AppPreferences.isPushToTalkEnabled());
    }

    @Test
    public void portDialogRejectsReservedPortsAndStoresAConfirmedOne() {
        AppPreferences.load(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PreferencesFragment fragment = (PreferencesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Preference port = fragment.findPreference("PORT_COMMUNICATIONS");
        assertNotNull(port);
        // Kept so each refusal can be checked against whatever port was stored before.
        int before = AppPreferences.getPort();
        port.performClick();
        // The warning first, then the port dialog.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the port dialog is the latest dialog when it is looked up.
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.port_input);
        // Each refused port must leave the stored port as it was and the dialog open; 70000 is
        // above the highest TCP port, 65535.
        for (String rejected : new String[] {"80", "6060", "70000"}) {
            input.setText(rejected);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(before, (int) AppPreferences.getPort());
            assertTrue(dialog.isShowing());
        }
        input.setText("9090");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(9090, (int) AppPreferences.getPort());
        assertEquals("9090", port.getSummary().toString());
    }
}
