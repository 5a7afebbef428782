/*
 * Base receiver whose public disabled flag, set by release or written directly, is checked by
 * subclass onReceive methods so that broadcasts arriving after unregistration are dropped; its own
 * onReceive does nothing.
 */
package com.obmevia.babycam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomBroadcastReceiver extends BroadcastReceiver {

    public boolean disabled = false;

    public boolean isDisabled() {
        return disabled;
    }

    public boolean shouldIgnore() {
        return disabled;
    }

    /**
     * Called when the receiver is unregistered; later broadcasts are then ignored.
     */
    public void release() {
        disabled = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
