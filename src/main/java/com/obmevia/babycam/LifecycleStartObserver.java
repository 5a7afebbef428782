/*
 * Starts a foreground service for a CustomActivity once its lifecycle reaches STARTED, then
 * unregisters itself so the start is attempted at most once.
 */
package com.obmevia.babycam;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.CrashHandler;

public class LifecycleStartObserver implements DefaultLifecycleObserver {

    private final CustomActivity activity;
    private final Class serviceClass;

    public LifecycleStartObserver(CustomActivity activity, Class serviceClass) {
        this.activity = activity;
        this.serviceClass = serviceClass;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        try {
            // Skips the start if the activity finished while waiting.
            if (!activity.isGone()) {
                ContextCompat.startForegroundService(activity, new Intent(activity, serviceClass));
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
        // The observer is removed even after a failed start.
        activity.getLifecycle().removeObserver(this);
    }
}
