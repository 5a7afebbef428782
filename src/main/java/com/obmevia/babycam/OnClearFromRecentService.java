/*
 * Service that does real work only when its task is removed from recents: it clears the flag d0.I,
 * runs nine w0 calls with the application context, finishes the activity held in s0.a when it is a
 * ClientActivity, and then stops itself.
 */
package com.obmevia.babycam;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.utils.f1;
import com.obmevia.babycam.utils.s0;
import com.obmevia.babycam.utils.w0;

public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Any Throwable goes to s0.t, so stopSelf below still runs when a step fails.
        try {
            d0.I = false;
            w0.v(getApplicationContext());
            w0.y(getApplicationContext());
            w0.z(getApplicationContext());
            w0.t(getApplicationContext());
            w0.w(getApplicationContext());
            w0.r(getApplicationContext());
            w0.s(getApplicationContext());
            w0.u(getApplicationContext());
            w0.x(getApplicationContext());
            Activity activity = s0.a;
            // instanceof is false for null, so nothing is finished when s0.a is unset.
            if (activity instanceof ClientActivity) {
                activity.finish();
                f1.g(2000L);
            }
        } catch (Throwable e) {
            s0.t(e);
        }
        stopSelf();
    }
}
