/*
 * Builds the main screen, runs its looper for 100 ms and drops any intent it started on its own.
 * It then clicks three buttons in turn and checks that each click starts the screen at the same
 * index of the paired arrays. Each intent is taken off the recorded list before the next click, so
 * one button's intent is never read as another's.
 */
package com.obmevia.babycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmevia.babycam.help.HowToUseActivity;
import com.obmevia.babycam.settings.SettingsActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's Wi-Fi Direct, how-to-use and settings buttons open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenButtonsTest {

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted to the main looper during the next 100 ms, so work the screen posts at
        // start is done before the intents are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(main).getNextStartedActivity();
        // Paired by index: the button at i must open the screen at i, so both arrays grow together
        // and keep one length.
        int[] buttons = {R.id.wifi_direct_button, R.id.how_to_use_button, R.id.settings_button};
        Class<?>[] screens = {WiFiDirectActivity.class, HowToUseActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so this reads the current
            // click's intent only.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
