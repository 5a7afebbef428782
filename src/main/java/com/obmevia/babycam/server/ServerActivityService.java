/*
 * Keeps a foreground notification up for the server screen and manages a partial wake lock around
 * screen and power changes. onCreate posts the notification, then refreshes crash and
 * remote-config state and registers a screen/power receiver. That receiver schedules a lock
 * attempt five seconds after screen-off or power-connect and releases the lock on screen-on or
 * power-disconnect. onStartCommand re-posts the notification and, when no server activity exists,
 * either stops the service or relaunches the activity and checks again ten seconds later.
 */
package com.obmevia.babycam.server;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;

import unnamed.AppPreferences;
import unnamed.MediaSaver;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.SystemServices;
import unnamed.RemoteConfigHelper;
import unnamed.ThreadPoolHelper;
import unnamed.BatteryState;
import unnamed.ScreenUtils;

// Foreground service that keeps the server alive, holds a wake lock while the screen is off
// and reopens ServerActivity when the activity is gone.

public class ServerActivityService extends Service {
    /**
     * Null until the first acquire and set back to null after release; a new lock is created only
     * when this one is null or no longer held, so the service never stacks locks.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Set in onDestroy and read by the delayed retry, so a retry posted before destruction cannot
     * take a lock after onDestroy has released it.
     */
    private boolean destroyed;
    public final BroadcastReceiver screenPowerReceiver = new BroadcastReceiver() {
        // Runs on the main thread after the five-second delay and does nothing once the service is
        // destroyed.
        public final void postWakeLockRetry() {
            if (!destroyed) {
                retryAcquireWakeLock(ServerActivityService.this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Delays are posted through the current activity, so with no activity every
                // broadcast is ignored, releases included.
                if (CrashHandler.currentActivity == null || intent == null || intent.getAction() == null)
                    return;
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                    case Intent.ACTION_POWER_CONNECTED:
                        // Both actions only schedule an attempt; acquireWakeLock decides whether
                        // the remote-config and display conditions allow a lock.
                        CrashHandler.currentActivity.runOnMainThreadDelayed(5000L, this::postWakeLockRetry);
                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                    case Intent.ACTION_SCREEN_ON:
                        // Release happens at once; a retry already pending still runs afterwards,
                        // but takes a new lock only if its conditions hold then.
                        releaseWakeLockFor(ServerActivityService.this);
                        break;
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
    };

    public static void retryAcquireWakeLock(ServerActivityService service) {
        service.acquireWakeLock();
    }

    public static void releaseWakeLockFor(ServerActivityService service) {
        service.releaseWakeLock();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WakelockTimeout")
    public final void acquireWakeLock() {
        try {
            // True in two cases: the general flag is on and refreshDisplayState returns false, or
            // the charging flag is on, refreshDisplayState returns false and the device is
            // charging. Example: general flag off, charging flag on, not charging gives false, so
            // no lock.
            boolean shouldTurnScreenOn = (RemoteConfigHelper.isWakeLockServiceEnabled() && !ScreenUtils.refreshDisplayState()) ||
                    (RemoteConfigHelper.isWakeLockServiceEnabledWhenCharging() && !ScreenUtils.refreshDisplayState() && BatteryState.isCharging(this));
            if (shouldTurnScreenOn) {
                if (wakeLock == null || !wakeLock.isHeld()) {
                    wakeLock = SystemServices.getPowerManager().newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "BabyCam::ServerWakeLock"
                    );
                    // Acquired with no timeout, so the lock stays held until releaseWakeLock runs.
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            CrashHandler.recordError(e);
        }
    }

    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // Cleared so the next acquire builds a fresh lock instead of reusing a released
                // one.
                wakeLock = null;
            }
        } catch (Exception e) {
            CrashHandler.recordError(e);
        }
    }

    public final void scheduleStopCheck() {
        AppUtils.getMainHandler().postDelayed(this::stopIfInBackground, 10000L);
    }

    /**
     * Only acts if the server activity is still absent after the delay; otherwise the service
     * keeps running.
     */
    public final void stopIfInBackground() {
        if (AppState.serverActivity == null) {
            if (RemoteConfigHelper.isEnableNotificationAppClosedInBackground() && AppPreferences.isAppClosedNotificationEnabled()) {
                // Cleared before posting, so the app-closed notification appears once, and a later
                // onStartCommand sees the flag off and stops instead of relaunching.
                AppPreferences.setAppClosedNotificationEnabled(false);
                MediaSaver.showAppClosedNotification(getApplicationContext(), ServerActivity.class);
                UtilsFirebaseEvent.appClosedInBackgroundServerActivity();
            }
            stopSelf();
        }
    }

    public final void updateNotification() {
        MediaSaver.refreshServiceNotification(getApplicationContext());
    }

    @SuppressLint("InlinedApi")
    public final boolean startForegroundNotification() {
        try {
            Notification notification = MediaSaver.buildNotification(
                    getApplicationContext(),
                    "notificationChannel4",
                    AppUtils.getStringSafe(R.string.serverNotificationText)
            );
            // The microphone type is only requested where it can be granted
            int foregroundServiceType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ?
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE :
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE) :
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE :
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            // A SecurityException with the microphone type set is retried with the
            // connected-device type alone; any other failure is rethrown to the outer catch.
            try {
                ServiceCompat.startForeground(this, 4, notification, foregroundServiceType);
            } catch (SecurityException e) {
                if ((foregroundServiceType & ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) != 0) {
                    ServiceCompat.startForeground(this, 4, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                } else {
                    throw e;
                }
            }
            // Refreshes the notification one second later on the thread pool.
            ThreadPoolHelper.executeDelayed(1000L, this::updateNotification);
            return true;
        } catch (Exception e) {
            // On failure the service stops and returns false, so onCreate skips its own reset and
            // receiver registration.
            resetState();
            CrashHandler.recordError(e);
            stopSelf();
            return false;
        }
    }

    public final void resetState() {
        CrashHandler.logDeviceInfo();
        CrashHandler.updateUserId();
        CrashHandler.enableAnalytics();
        RemoteConfigHelper.fetchRemoteConfig();
    }

    public final void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Registered only after the foreground notification succeeded.
            ContextCompat.registerReceiver(this, screenPowerReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception e) {
            CrashHandler.recordError(e);
        }
    }

    public final void unregisterScreenReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens when onCreate returned early; the exception is swallowed.
            unregisterReceiver(screenPowerReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Called by the system when a foreground-service time limit is reached; the service just
        // stops.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only filled in when no context has been stored yet.
        if (CrashHandler.appContext == null) {
            CrashHandler.appContext = getApplicationContext();
        }
        if (!startForegroundNotification()) {
            return;
        }
        resetState();
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        // The notification is removed first, and the destroyed flag is set before the lock is
        // released, so a pending retry cannot acquire it again.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        destroyed = true;
        releaseWakeLock();
        unregisterScreenReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Re-posted on every start; the result is ignored because a failure has already called
            // stopSelf.
            startForegroundNotification();
            if (AppState.serverActivity == null) {
                // With the preference off there is no relaunch; the service stops and asks not to
                // be restarted.
                if (!AppPreferences.isAppClosedNotificationEnabled()) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                UtilsFirebaseEvent.initServerActivityServiceWithoutActivity();

                Intent openIntent = new Intent(this, ServerActivity.class);
                // Needed because the activity is started from a service context, not from an
                // activity.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openIntent);
                AppState.scheduleServerAlarm();
                // After ten seconds, stopIfInBackground stops the service if the activity still
                // has not appeared.
                scheduleStopCheck();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        // Sticky so the system may recreate the service after killing it; only the early stop
        // above returns not-sticky.
        return START_STICKY;
    }
}
