/*
 * Receives in-app broadcasts fired from notification actions and routes them to the live client or
 * server screen. register creates one shared receiver and registers it on the application context
 * for the NOTIFICATION_ACTION filter, not exported to other apps. unregister releases and
 * unregisters it, then clears the shared field so a later register creates a new one. onReceive
 * reads an action name from an extra and dispatches it to audio toggles, lullaby controls,
 * recording, a gallery viewer, or shutdown of the client or server. Each step catches throwables
 * and reports them through the crash handler instead of propagating them.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.server.ServerActivity;

public class NotificationReceiver extends CustomBroadcastReceiver {

    /**
     * Shared receiver. It is null while unregistered, so repeated register calls do nothing until
     * unregister clears it.
     */
    public static NotificationReceiver instance;

    public static void register(Activity activity) {
        try {
            if (instance == null) {
                instance = new NotificationReceiver();
                // Uses the application context, so the registration is not tied to the activity
                // passed in.
                ContextCompat.registerReceiver(activity.getApplicationContext(), instance, new IntentFilter("NOTIFICATION_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void unregister(Activity activity) {
        try {
            if (instance != null) {
                instance.release();
                activity.getApplicationContext().unregisterReceiver(instance);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        // Cleared even when release or unregistering throws, so the next register always starts
        // fresh.
        instance = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the broadcast entirely when the base receiver reports it is disabled.
        if (isDisabled()) {
            return;
        }
        try {
            // The action is a string extra under the same key as the filter action; a missing
            // extra skips all three dispatch blocks below.
            String action = intent.getStringExtra("NOTIFICATION_ACTION");
            // Client actions run only while a client screen exists; an unknown action string
            // matches no case and is ignored.
            if (action != null && AppState.clientActivity != null) {
                switch (action) {
                    case "STOP_AUDIO_TRUE":
                        // Toggles audio when cast audio is active; otherwise it only cancels the
                        // audio notification.
                        if (ClientActivity.chromecastAudioActive) {
                            AppState.clientActivity.toggleAudio();
                        } else {
                            MediaSaver.cancelAudioNotification(AppState.clientActivity.getApplicationContext());
                        }
                        break;
                    case "STOP_AUDIO_PARENT_TRUE":
                        if (ClientActivity.parentAudioActive) {
                            AppState.clientActivity.toggleParentAudio();
                        }
                        break;
                    case "STOP_ALERT":
                        // When local audio is not active, both sound alert notifications are
                        // cancelled instead of toggling.
                        if (ClientActivity.localAudioActive) {
                            AppState.clientActivity.toggleLocalAudio();
                        } else {
                            MediaSaver.cancelSoundAlertNotification(AppState.clientActivity.getApplicationContext());
                            MediaSaver.cancelSoundAlertLevelNotification(AppState.clientActivity.getApplicationContext());
                        }
                        break;
                    // Picture-in-picture controls toggle unconditionally, unlike the STOP_ cases,
                    // which check the current state first.
                    case "AUDIO_PIP":
                        AppState.clientActivity.toggleAudio();
                        break;
                    case "AUDIO_PARENT_PIP":
                        AppState.clientActivity.toggleParentAudio();
                        break;
                    case "STOP_VIDEO":
                        RecordVideoController.sendRecordRequest(AppState.clientActivity);
                        break;
                    case "PAUSE_RESUME_CAMERA":
                        AppState.clientActivity.togglePause();
                        break;
                    case "MUSIC_PREVIOUS":
                        LullabyController2.previous(AppState.clientActivity);
                        break;
                    case "MUSIC_NEXT":
                        LullabyController2.next(AppState.clientActivity);
                        break;
                    case "MUSIC_OFF":
                        // Cancels the lullaby notification before calling startStop.
                        MediaSaver.cancelLullabyNotification(AppState.clientActivity.getApplicationContext());
                        LullabyController2.startStop(AppState.clientActivity);
                        break;
                    case "CLIENT_OFFLINE":
                        // Passes true to leaveActivity when the client screen is in the
                        // foreground.
                        AppState.clientActivity.leaveActivity(!AppState.clientActivity.inBackground);
                        break;
                }
            }


            // Gallery handling does not depend on client state and needs only a current activity.
            if (action != null && CrashHandler.currentActivity != null) {
                if (action.equals("OPEN_GALLERY")) {
                    try {
                        Uri uri = IntentCompat.getParcelableExtra(intent, "NOTIFICATION_URI", Uri.class);
                        // Missing extras default to a photo and notification id 0.
                        boolean isPhoto = intent.getBooleanExtra("NOTIFICATION_IS_PHOTO", true);
                        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);

                        CustomActivity activity = CrashHandler.currentActivity;
                        if (activity != null) {
                            activity.wasPaused = true;
                            // setDataAndType below replaces this media store URI, so the viewer
                            // opens the notification's own item.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            if (isPhoto) {
                                viewIntent.setDataAndType(uri, "image/*");
                            } else {
                                viewIntent.setDataAndType(uri, "video/*");
                            }

                            if (uri != null) {
                                // Adding the URI as clip data as well as data lets the read grant
                                // flag cover it.
                                viewIntent.setClipData(ClipData.newRawUri(null, uri));
                            }
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(viewIntent);

                            // Dismisses the notification that carried the action once the viewer
                            // has been started.
                            NotificationManagerCompat.from(activity).cancel(notificationId);
                        }
                    } catch (Throwable th) {
                        // Any failure while opening the viewer is recorded and reported to the
                        // user through an error dialog.
                        CrashHandler.recordError(th);
                        CrashHandler.currentActivity.showErrorDialog();
                    }
                }
            }

            // Checked separately from the client block, so it runs even if a client screen exists;
            // passes true when the server screen is in the foreground.
            if (action != null && AppState.serverActivity != null && action.equals("SERVER_OFFLINE")) {
                ServerActivity serverActivity = AppState.serverActivity;
                serverActivity.finishServer(!serverActivity.inBackground);
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
