package com.obmevia.babycam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for the app's receivers; subclasses check disabled first so a receiver being torn down
 * ignores late broadcasts.
 */
public class CustomBroadcastReceiver extends BroadcastReceiver {

    public boolean disabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
