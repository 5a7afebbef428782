/*
 * Launches the app twice through the intent the package manager gives as its launch entry. Both
 * launches run inside one test and one application, so whatever the help screen leaves behind when
 * it is set up between them decides where the second launch goes. The main screen from the second
 * launch is settled once before its client button is clicked, so the intent read afterwards
 * belongs to that click.
 */
package com.obmevia.babycam;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.help.HowToUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the manifest's launcher: the first run opens the help, the next one the main screen, whose client button
 * opens the parent's connection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherLeadsToTheMainScreenAndItsButtons() throws Exception {
        Intent first = launch();
        assertEquals(HowToUseActivity.class.getName(), first.getComponent().getClassName());
        // Setting up the help screen must come between the two launches, because the second
        // assertion expects the launcher's choice to have changed by then.
        Robolectric.buildActivity(HowToUseActivity.class, first).setup();
        Intent second = launch();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, second).setup().get();
        // Settling once before the click keeps anything the main screen starts on its own from
        // being read as the button's result.
        AppStart.settle(main);
        main.findViewById(R.id.client_button).performClick();
        Intent next = AppStart.settle(main);
        assertEquals(ClientChooseActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds whichever activity the launch intent names. asSubclass throws ClassCastException if
     * that class is no Activity. The intent returned is whatever AppStart.settle gives for it.
     */
    private static Intent launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return AppStart.settle(Robolectric.buildActivity(type, intent).setup().get());
    }
}
