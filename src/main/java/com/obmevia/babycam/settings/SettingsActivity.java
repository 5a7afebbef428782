/*
 * Hosts the preferences screen: on creation it adjusts app-wide state, routes the back action to
 * MainActivity and loads PreferencesFragment into settingsContainer, and if any step throws it
 * records the error, shows a dialog and finishes.
 */
package com.obmevia.babycam.settings;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import unnamed.CrashHandler;
import unnamed.PreferencesFragment;

public class SettingsActivity extends CustomActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            // Runs before super.onCreate, so it sees whichever activity CrashHandler last
            // recorded; standbyMode is set only when that is already a settings screen.
            if (CrashHandler.currentActivity instanceof SettingsActivity)
                AppState.standbyMode = true;
            AppState.autoRecordEnabled = false;

            super.onCreate(savedInstanceState);

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    returnToMain();
                }
            });

            setContentView(R.layout.settings);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settingsContainer, new PreferencesFragment())
                    .commit();
        }
        catch (Throwable t) {
            CrashHandler.recordError(t);
            showErrorDialog();
            finish();
        }
    }

    public void returnToMain()
    {
        startActivityWithTransition(MainActivity.class);
    }
}
