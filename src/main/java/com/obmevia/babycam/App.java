package com.obmevia.babycam;

import android.app.Application;

/**
 * The application: what the process needs before its first screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
