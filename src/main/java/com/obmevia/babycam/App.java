package com.obmevia.babycam;

import android.app.Application;

import unnamed.AppPreferences;

/**
 * The application: what the process needs before its first screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
    }
}
