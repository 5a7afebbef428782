/*
 * Runs a foreground service with a connected-device notification. onCreate and each onStartCommand
 * call startForegroundNotification, and a failure there records the error and stops the service.
 * Each start command also stops the service when AppState.clientActivity is null, and returns
 * START_NOT_STICKY so the system does not recreate the service after killing it. The service
 * cannot be bound, stops itself when the system reports a foreground timeout, and removes its
 * notification in onDestroy.
 */
package com.obmevia.babycam.client;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.ServiceCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;

import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.MediaSaver;

// Foreground service that keeps the parents' side connected while ClientActivity is in the
// background; it stops itself when the client screen is gone.

public class ClientActivityService extends Service {

    /**
     * Binding is not offered; the service is only started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true once the notification is posted and the service is in the foreground. Returns
     * false, after recording the error and calling stopSelf, when building the notification or
     * entering the foreground throws.
     */
    public final boolean startForegroundNotification() {
        try {
            Notification notification = MediaSaver.buildNotification(
                    getApplicationContext(),
                    MediaSaver.CHANNEL_SERVER,
                    AppUtils.getStringSafe(R.string.watch_camera_parents)
            );
            // Foreground service types exist from API 29 (Q), so the connected-device type is
            // passed there and 0 on older releases.
            ServiceCompat.startForeground(this, MediaSaver.ID_CONNECTION, notification,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE : 0);
            return true;
        } catch (Exception e) {
            CrashHandler.recordError(e);
            stopSelf();
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills CrashHandler's context only when nothing set it yet, so recordError has a context
        // even when the service starts before any screen.
        if (CrashHandler.appContext == null) {
            CrashHandler.appContext = getApplicationContext();
        }
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Called on every start because each startForegroundService call must be followed by a
            // startForeground from the service.
            startForegroundNotification();
            // The client screen is gone, so there is nothing to keep in the foreground.
            if (AppState.clientActivity == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return START_NOT_STICKY;
    }

    /**
     * The system calls this when the time allowed for this foreground type runs out; stopping ends
     * the service before the system does.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // STOP_FOREGROUND_REMOVE also takes the notification away instead of leaving it behind.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
