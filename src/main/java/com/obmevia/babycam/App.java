package com.obmevia.babycam;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import unnamed.AppOpenAdManager;
import unnamed.AppPreferences;

/**
 * The application: what the process needs before its first screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences come first: until init runs, every AppPreferences read returns its default
        // and every write is dropped.
        AppPreferences.init(this);
        // The app-open ad shows when the app comes to the foreground (AppOpenAdManager.onStart).
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppOpenAdManager());
    }
}
