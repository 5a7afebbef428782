package com.obmevia.babycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
    public void wifiDirectButtonOpensItsScreen() {
        opens(R.id.wifi_direct_button, WiFiDirectActivity.class);
    }

    @Test
    public void howToUseButtonOpensItsScreen() {
        opens(R.id.how_to_use_button, HowToUseActivity.class);
    }

    @Test
    public void settingsButtonOpensItsScreen() {
        opens(R.id.settings_button, SettingsActivity.class);
    }

    private static void opens(int button, Class<? extends Activity> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(main).getNextStartedActivity();
        main.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(opened.isFinishing());
    }
}
