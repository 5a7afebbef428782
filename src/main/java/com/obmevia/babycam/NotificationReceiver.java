/*
 * Handles the actions sent by the app's notification buttons, reading the action from the
 * NOTIFICATION_ACTION extra of each broadcast. register creates one shared instance and registers
 * it on the application context, and unregister disables and removes it, so register must run
 * before anything is delivered. Client actions work on AppState.clientActivity, OPEN_GALLERY works
 * on ErrorLogger.currentActivity, and SERVER_OFFLINE works on AppState.serverActivity. Each target
 * is checked for null first, and any failure is reported to ErrorLogger rather than thrown.
 */
package com.obmevia.babycam;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.IntentCompat;
import androidx.core.content.a_2;

import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.tasks.CameraToggleTasks;
import com.obmevia.babycam.client.tasks.MusicTasks;
import com.obmevia.babycam.client.tasks.VideoTasks;
import com.obmevia.babycam.utils.ActivityHelper;
import com.obmevia.babycam.utils.ErrorLogger;
import com.obmevia.babycam.utils.AudioAlertControl;

import state.AppState;

public class NotificationReceiver extends CustomBroadcastReceiver {

    /**
     * The single shared receiver; null means not registered, so repeated register calls never
     * register twice.
     */
    public static NotificationReceiver instance;

    public static void register(BannerAdsActivity activity) {
        try {
            if (instance == null) {
                instance = new NotificationReceiver();
                // Registered on the application context, so the registration is not tied to the
                // activity that called register.
                a_2.g(activity.getApplicationContext(), instance, new IntentFilter("NOTIFICATION_ACTION"), null, 4);
            }
        }
        catch (Throwable t1){
            ErrorLogger.report(t1);
        }
    }

    public static void unregister(BannerAdsActivity activity) {
        try {
            if (instance != null) {
                // The flag is raised before unregistering, so a broadcast already on its way to
                // onReceive is ignored.
                instance.disabled = true;
                activity.getApplicationContext().unregisterReceiver(instance);
            }
        }
        catch (Throwable t1){
            ErrorLogger.report(t1);
        }
        // Cleared even when unregistering throws, so the next register builds and registers a
        // fresh instance.
        instance = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (disabled)
            return;

        try {
            // The action comes from an extra of the same name, not from the intent's action; a
            // missing extra skips all three blocks below.
            String action = intent.getStringExtra("NOTIFICATION_ACTION");
            // Client actions need a live client screen; an action string that matches no case
            // falls through to the later checks.
            if (action != null && AppState.clientActivity != null) {
                switch(action) {
                    case "STOP_ALERT":
                        // When the screen has no alert flagged as playing, sound and vibration are
                        // still stopped directly through the application context.
                        if (ClientActivity.alertPlaying)
                            AppState.clientActivity.stopAlert();
                        else {
                            AudioAlertControl.stopAlertSound(AppState.clientActivity.getApplicationContext());
                            AudioAlertControl.stopAlertVibration(AppState.clientActivity.getApplicationContext());
                        }
                        break;
                    case "PAUSE_RESUME_CAMERA":
                        // Toggles the camera: a paused camera is resumed and a running one is
                        // paused.
                        if (AppState.clientActivity.cameraPaused)
                            CameraToggleTasks.resumeCamera(AppState.clientActivity);
                        else
                            CameraToggleTasks.pauseCamera(AppState.clientActivity);
                        break;
                    case "STOP_VIDEO":
                        VideoTasks.stop(AppState.clientActivity);
                        break;
                    case "AUDIO_PIP":
                        AppState.clientActivity.stopAudio();
                        break;
                    case "AUDIO_PARENT_PIP":
                        AppState.clientActivity.stopParentAudio();
                        break;
                    case "STOP_AUDIO_TRUE":
                        // Same pattern as STOP_ALERT: the screen stops its own playback if it is
                        // playing, otherwise only the audio service is stopped.
                        if (ClientActivity.audioPlaying)
                            AppState.clientActivity.stopAudio();
                        else
                            AudioAlertControl.stopAudioService(AppState.clientActivity.getApplicationContext());
                        break;
                    case "STOP_AUDIO_PARENT_TRUE":
                        if (ClientActivity.parentAudioPlaying)
                            AppState.clientActivity.stopParentAudio();
                        break;
                    case "CLIENT_OFFLINE":
                        // Flips the current offline state instead of setting a fixed value, so two
                        // taps return to where it started.
                        AppState.clientActivity.setOffline(!AppState.clientActivity.offline);
                        break;
                    // music
                    case "MUSIC_PREVIOUS":
                        MusicTasks.previous(AppState.clientActivity);
                        break;
                    case "MUSIC_NEXT":
                        MusicTasks.next(AppState.clientActivity);
                        break;
                    case "MUSIC_OFF":
                        AudioAlertControl.stopMusicService(AppState.clientActivity.getApplicationContext());
                        MusicTasks.stop(AppState.clientActivity);
                        break;
                }
            }
            // Checked independently of the client block, so the gallery opens from whichever
            // activity ErrorLogger reports as current.
            if (action != null && ErrorLogger.currentActivity != null) {
                if (action.equals("OPEN_GALLERY")) {
                    try {
                        Uri uri = IntentCompat.getParcelableExtra(intent, "NOTIFICATION_URI", Uri.class);
                        // A missing flag is treated as a photo, and a missing id defaults to 0,
                        // which is the notification id cancelled afterwards.
                        boolean isPhoto = intent.getBooleanExtra("NOTIFICATION_IS_PHOTO", true);
                        int id = intent.getIntExtra("NOTIFICATION_ID", 0);
                        CustomActivity a = ErrorLogger.currentActivity;
                        if (a != null) {
                            a.openingGallery = true;
                            // The collection URI given here is replaced by setDataAndType below,
                            // which sets the item URI and the image or video MIME type together.
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            if (isPhoto)
                                intent1.setDataAndType(uri, "image/*");
                            else
                                intent1.setDataAndType(uri, "video/*");

                            if (uri != null) {
                                // The URI is also attached as clip data so the read-permission
                                // flag below applies to it.
                                ClipData clipData = ClipData.newRawUri(null, uri);
                                intent1.setClipData(clipData);
                            }
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            a.startActivity(intent1);

                            // dismiss the notification
                            NotificationManagerCompat.from(a).cancel(id);
                        }
                    }
                    catch (Throwable t1) {
                        ErrorLogger.report(t1);

                        // On failure the current activity is read again and passed to
                        // ActivityHelper.recover.
                        CustomActivity a = ErrorLogger.currentActivity;
                        ActivityHelper.recover(a);
                    }
                }
            }
            if (action != null && AppState.serverActivity != null) {
                // Flipped the same way as CLIENT_OFFLINE, but on the server screen.
                if (action.equals("SERVER_OFFLINE"))
                    AppState.serverActivity.setOffline(!AppState.serverActivity.offline);
            }
        }
        catch (Throwable t) {
            ErrorLogger.report(t);
        }
    }
}
