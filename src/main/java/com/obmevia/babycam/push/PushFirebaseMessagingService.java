/*
 * Suppresses push notifications for users who paid to remove ads, and otherwise shows each
 * received message's notification through MediaSaver, reporting any failure to CrashHandler.
 */
package com.obmevia.babycam.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.AppPreferences;
import unnamed.CrashHandler;
import unnamed.MediaSaver;

public class PushFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        System.out.println("NEW TOKEN");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            AppPreferences.init(getApplicationContext());
            // Either paid flag, for this device or for another one, ends handling here and no
            // notification is shown.
            if (AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice())
                return;
            MediaSaver.showNotification(getApplicationContext(), message.getNotification());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
