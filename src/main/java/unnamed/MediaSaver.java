/*
 * Builds, posts and cancels every notification the app shows, and clears cached files by
 * extension. Each notification goes through builder, which first makes sure the channels exist and
 * attaches a tap intent that opens the app. It is then handed to post, which does nothing when
 * notifications are disabled and records any failure instead of throwing. Fixed ids make a
 * repeated post replace the earlier notice, and let the cancel helpers remove it. Saved-media
 * notices rotate over a block of ten ids. The audio focus request and release must be paired
 * through the one shared listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.Locale;

/**
 * The app's notifications: their channels, the ongoing ones of the parent's screen (audio, sound
 * alert, lullaby, recording, status), the alerts (connection lost, errors, low battery, no sound),
 * the saved-media notice and the foreground service notifications. Action buttons broadcast
 * "NOTIFICATION_ACTION" with the action name in the extra of the same key; NotificationReceiver
 * handles them. It also clears the cached media when the app exits.
 */
public class MediaSaver {

    /**
     * Channel 1 carries alerts, 2 and 3 the audio services of the baby and the parents, 4 the
     * camera service, 5 the parent's ongoing playback and 6 saved media and push messages.
     */
    public static final String CHANNEL_ALERTS = "notificationChannel1";
    public static final String CHANNEL_BABY_AUDIO = "notificationChannel2";
    public static final String CHANNEL_PARENT_AUDIO = "notificationChannel3";
    public static final String CHANNEL_SERVER = "notificationChannel4";
    public static final String CHANNEL_PLAYBACK = "notificationChannel5";
    public static final String CHANNEL_MEDIA = "notificationChannel6";

    /**
     * Posting again under the same id replaces the shown notification, and each cancel helper
     * removes the one fixed id it names. ID_MEDIA starts the block of ids 20 to 29 that
     * saved-media notices rotate through. The alert ids 1, 11 and 13 are chosen by alertId.
     */
    public static final int ID_CONNECTION = 1;
    public static final int ID_SERVER = 4;
    public static final int ID_AUDIO = 5;
    public static final int ID_SOUND_ALERT = 6;
    public static final int ID_SOUND_ALERT_LEVEL = 7;
    public static final int ID_LULLABY = 8;
    public static final int ID_RECORDING = 9;
    public static final int ID_BATTERY = 10;
    public static final int ID_NO_SOUND = 11;
    public static final int ID_STATUS = 12;
    public static final int ID_ERROR = 13;
    public static final int ID_APP_CLOSED = 14;
    public static final int ID_PUSH = 15;
    public static final int ID_MEDIA = 20;

    /**
     * Becomes true only after all six channels were created without an exception. A failed or
     * skipped attempt therefore runs again on the next builder call. It is not synchronized, so
     * two threads can both run the creation.
     */
    public static boolean channelsCreated = false;
    /**
     * Incremented once per saved-media notice. Its value modulo 10 picks the id slot.
     */
    public static int mediaCount = 0;
    /**
     * A single shared no-op listener, so the abandon call in resetAudioRoute refers to the same
     * listener that stopOtherAudio registered. Focus changes themselves are ignored.
     */
    public static AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };

    /**
     * Immutable unless the caller needs the system to fill in the intent; the current intent is
     * updated either way.
     */
    public static int getPendingIntentFlags(boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Traced: on API 31 and up, mutable true gives UPDATE_CURRENT plus MUTABLE, and false
        // gives UPDATE_CURRENT plus IMMUTABLE. On API 23 to 30 the result is always UPDATE_CURRENT
        // plus IMMUTABLE, whatever is asked. Below 23 it is UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && mutable) {
            flags |= PendingIntent.FLAG_MUTABLE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Creates the channels once per process.
     */
    public static void initMediaSaver(Context context) {
        // Below Android O channels do not exist and NotificationCompat ignores the channel id, so
        // nothing is created there.
        if (channelsCreated || context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Returns without setting channelsCreated, so creation is retried on a later call.
            if (manager == null) return;
            // The alerts channel is the only one with high importance. Media and push messages use
            // default importance, and the four service and playback channels are low, so they post
            // without sound.
            NotificationChannel alerts = NotificationChannels.newChannel(CHANNEL_ALERTS, AppUtils.getStringSafe(R.string.alert), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(alerts);
            manager.createNotificationChannel(NotificationChannels.newChannel(CHANNEL_BABY_AUDIO, AppUtils.getStringSafe(R.string.camera_baby), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(NotificationChannels.newChannel(CHANNEL_PARENT_AUDIO, AppUtils.getStringSafe(R.string.watch_camera_parents), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(NotificationChannels.newChannel(CHANNEL_SERVER, AppUtils.getStringSafe(R.string.camera), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(NotificationChannels.newChannel(CHANNEL_PLAYBACK, AppUtils.getStringSafe(R.string.sound), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(NotificationChannels.newChannel(CHANNEL_MEDIA, AppUtils.getStringSafe(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            channelsCreated = true;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Opens the app through its launcher; the splash screen hands over to a live camera screen.
     */
    private static PendingIntent openAppIntent(Context context, int requestCode) {
        // When the package has no launcher entry, the fallback intent is limited to this package
        // but names no activity or action.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        // NEW_TASK is needed because the start comes from a notification rather than from an
        // activity. SINGLE_TOP reuses the screen already on top instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Callers pass the notification id as the request code. This keeps each notification's tap
        // intent a separate PendingIntent, so FLAG_UPDATE_CURRENT on one does not overwrite
        // another.
        return PendingIntent.getActivity(context, requestCode, intent, getPendingIntentFlags(false));
    }

    private static PendingIntent actionIntent(Context context, String action, int requestCode) {
        // Setting the package keeps the broadcast inside this app. The action name rides in an
        // extra because every button shares the same intent action.
        Intent intent = new Intent("NOTIFICATION_ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("NOTIFICATION_ACTION", action);
        // Callers keep request codes apart (100 plus the id for alerts, 200 to 205 for playback
        // buttons). Otherwise intents that differ only in their extra would collapse into one
        // PendingIntent, and the last action would win.
        return PendingIntent.getBroadcast(context, requestCode, intent, getPendingIntentFlags(false));
    }

    private static NotificationCompat.Builder builder(Context context, String channelId, int icon, String title, String text, int id) {
        // Channels are created here so that no post can reach a channel that does not exist yet.
        initMediaSaver(context);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(openAppIntent(context, id))
                .setOnlyAlertOnce(true);
    }

    /**
     * Posting fails quietly when the user has not allowed notifications.
     */
    private static void post(Context context, int id, Notification notification) {
        try {
            // A null context or notification is ignored. When the user has turned notifications
            // off, nothing is posted and no error is recorded.
            if (context == null || notification == null) return;
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            if (manager.areNotificationsEnabled()) {
                manager.notify(id, notification);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    private static void cancel(Context context, int id) {
        try {
            if (context != null) NotificationManagerCompat.from(context).cancel(id);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // --- Foreground services ---

    /**
     * The ongoing notification a foreground service starts with.
     */
    public static Notification buildNotification(Context context, String channelId, String text) {
        // ID_SERVER is only the tap intent's request code here. The caller chooses the id the
        // notification is shown under.
        return builder(context, channelId, R.drawable.ic_launcher, AppUtils.getStringSafe(R.string.app_name), text, ID_SERVER)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    public static void refreshServiceNotification(Context context) {
        // Replaces whatever sits under ID_SERVER with the camera channel's server text.
        post(context, ID_SERVER, buildNotification(context, CHANNEL_SERVER, AppUtils.getStringSafe(R.string.serverNotificationText)));
    }

    /**
     * Tells the user the camera screen was closed in the background; a tap opens that screen.
     */
    public static void showAppClosedNotification(Context context, Class<?> activityClass) {
        try {
            // An explicit intent to the given screen, which replaces the launcher intent that
            // builder set as the tap action.
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_APP_CLOSED, intent, getPendingIntentFlags(false));
            String text = AppUtils.getStringSafe(R.string.server_offline);
            Notification notification = builder(context, CHANNEL_ALERTS, R.drawable.ic_launcher, AppUtils.getStringSafe(R.string.app_name), text, ID_APP_CLOSED)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .build();
            post(context, ID_APP_CLOSED, notification);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // --- Alerts ---

    private static String alertMessage(String code, boolean wifiDirect) {
        // Switching on a null code would throw, which is why showAlert returns early for null. Any
        // code not listed falls through to the generic error text.
        switch (code) {
            case "CLIENT_OFFLINE":
                return AppUtils.getStringSafe(wifiDirect ? R.string.client_offline_wifi_direct : R.string.client_offline);
            case "CLIENT_OFFLINE_WIFI_DIRECT":
                return AppUtils.getStringSafe(R.string.client_offline_wifi_direct);
            case "CLIENT_OFFLINE_OTHER_WIFI":
                return AppUtils.getStringSafe(R.string.client_offline_other_wifi);
            case "SERVER_OFFLINE":
                return AppUtils.getStringSafe(R.string.server_offline);
            case "SERVER_OFFLINE_SILENT":
                return AppUtils.getStringSafe(R.string.server_offline_silent);
            case "ERROR_CAMERA":
                return AppUtils.getStringSafe(R.string.error_camera);
            case "ERROR_CAMERA_MEMORY":
                return AppUtils.getStringSafe(R.string.error_camera_memory);
            case "ERROR_CAMERA_8080":
                // The current port is formatted into the text, so the message names the port
                // actually in use.
                return AppUtils.formatString(R.string.error_camera_port, AppUtils.formatCount(AppUtils.getPort()));
            case "ERROR_PERMISSIONS":
                return AppUtils.getStringSafe(R.string.error_permissions);
            case "STOP_AUDIO_ERROR":
            case "STOP_AUDIO_PARENT_ERROR":
                return AppUtils.getStringSafe(R.string.audio_error);
            case "AUDIO_NOT_UPDATING":
                return AppUtils.getStringSafe(R.string.no_sound_received);
            default:
                return AppUtils.getStringSafe(R.string.error_occurred);
        }
    }

    private static int alertId(String code) {
        // All connection-loss codes share one id, so a newer one replaces the older and
        // cancelConnectionNotification clears any of them. For example, "SERVER_OFFLINE_SILENT"
        // gives 1, "AUDIO_NOT_UPDATING" gives 11 and "ERROR_CAMERA" gives 13.
        if (code.startsWith("CLIENT_OFFLINE") || code.startsWith("SERVER_OFFLINE")) return ID_CONNECTION;
        if (code.equals("AUDIO_NOT_UPDATING")) return ID_NO_SOUND;
        return ID_ERROR;
    }

    /**
     * The error notice: a notification on the alert channel and, on the screen in front, a
     * snackbar, which is returned when it could be shown at once. An ongoing notice (connection
     * lost while still retrying) stays until it is cancelled and offers to leave the screen.
     */
    public static Snackbar showAlert(Context context, String code, boolean ongoing, boolean wifiDirect) {
        if (code == null) return null;
        String message = alertMessage(code, wifiDirect);
        int id = alertId(code);
        try {
            if (context != null) {
                NotificationCompat.Builder b = builder(context, CHANNEL_ALERTS, R.drawable.ic_launcher, AppUtils.getStringSafe(R.string.app_name), message, id)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_ERROR)
                        .setOngoing(ongoing)
                        .setAutoCancel(!ongoing);
                if (id == ID_CONNECTION) {
                    // SERVER_OFFLINE is picked only when a server screen exists and no client
                    // screen does. Both present or both absent give CLIENT_OFFLINE. The button's
                    // request code comes to 101.
                    String action = AppState.serverActivity != null && AppState.clientActivity == null ? "SERVER_OFFLINE" : "CLIENT_OFFLINE";
                    b.addAction(0, AppUtils.getStringSafe(R.string.STOP_TITLE), actionIntent(context, action, 100 + id));
                }
                post(context, id, b.build());
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
        // The snackbar is attempted even when the context is null or posting failed. An ongoing
        // alert stays until dismissed, and any other alert stays 10000 ms.
        return showOnScreen(message, ongoing ? Snackbar.LENGTH_INDEFINITE : 10000);
    }

    private static Snackbar showOnScreen(String message, int duration) {
        CustomActivity activity = CrashHandler.currentActivity;
        // With no screen in front, or one that is going away, only the notification remains.
        if (activity == null || activity.isGone()) return null;
        // A snackbar is returned only when called on the main thread. From other threads it is
        // queued to the main thread and null is returned, so the caller cannot dismiss it later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return SnackbarHelper.showSnackbarWithDuration(activity, message, duration);
        }
        activity.runOnMainThread(() -> SnackbarHelper.showSnackbarWithDuration(activity, message, duration));
        return null;
    }

    /**
     * The baby's phone is low: a snackbar on the parent's screen and an alert notification.
     */
    public static Snackbar showLowBattery(Activity activity, int level) {
        // The same formatted level text serves both the notification title's body and the
        // snackbar, which stays until dismissed.
        String message = AppUtils.formatString(R.string.battery_level, AppUtils.formatCount(level));
        try {
            Context context = activity.getApplicationContext();
            post(context, ID_BATTERY, builder(context, CHANNEL_ALERTS, R.drawable.battery, AppUtils.getStringSafe(R.string.BATTERY_TITLE), message, ID_BATTERY)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
        return SnackbarHelper.showSnackbarWithDuration(activity, message, Snackbar.LENGTH_INDEFINITE);
    }

    public static void showNotification(Context context, RemoteMessage.Notification remote) {
        if (context == null || remote == null) return;
        // A push without a title shows the app name, and one without a body shows empty text.
        String title = remote.getTitle() != null ? remote.getTitle() : AppUtils.getStringSafe(R.string.app_name);
        String body = remote.getBody() != null ? remote.getBody() : "";
        post(context, ID_PUSH, builder(context, CHANNEL_MEDIA, R.drawable.ic_launcher, title, body, ID_PUSH)
                .setAutoCancel(true)
                .build());
    }

    // --- Parent's screen: ongoing playback ---

    /**
     * The baby's sound is playing, on this phone or on a Chromecast; the button stops it.
     */
    public static void showAudioNotification(Activity activity, boolean chromecast) {
        Context context = activity.getApplicationContext();
        // Playback through a cast device is marked by appending " - Chromecast" to the playing
        // text.
        String text = AppUtils.getStringSafe(R.string.audio_playing) + (chromecast ? " - Chromecast" : "");
        post(context, ID_AUDIO, builder(context, CHANNEL_PLAYBACK, R.drawable.audio_on, AppUtils.getStringSafe(R.string.app_name), text, ID_AUDIO)
                .setOngoing(true)
                .addAction(0, AppUtils.getStringSafe(R.string.STOP_TITLE), actionIntent(context, "STOP_AUDIO_TRUE", 200))
                .build());
    }

    /**
     * Sound detection is listening; the button stops the alert.
     */
    public static void showSoundAlertNotification(Activity activity) {
        Context context = activity.getApplicationContext();
        post(context, ID_SOUND_ALERT, builder(context, CHANNEL_PLAYBACK, R.drawable.sound_alert_on, AppUtils.getStringSafe(R.string.app_name), AppUtils.getStringSafe(R.string.alert), ID_SOUND_ALERT)
                .setOngoing(true)
                .addAction(0, AppUtils.getStringSafe(R.string.STOP_TITLE), actionIntent(context, "STOP_ALERT", 201))
                .build());
    }

    /**
     * A lullaby plays on the baby's phone; previous, next and off are offered when the controls
     * are shown.
     */
    public static void showLullabyNotification(Activity activity, String soundName, boolean showControls) {
        Context context = activity.getApplicationContext();
        NotificationCompat.Builder b = builder(context, CHANNEL_PLAYBACK, R.drawable.lullaby_on, AppUtils.getStringSafe(R.string.lullaby), soundName == null ? "" : soundName, ID_LULLABY)
                .setOngoing(true);
        if (showControls) {
            // The previous and next buttons use media symbols as labels, with request codes 202
            // and 203.
            b.addAction(0, "\u23ee", actionIntent(context, "MUSIC_PREVIOUS", 202));
            b.addAction(0, "\u23ed", actionIntent(context, "MUSIC_NEXT", 203));
        }
        // The off button is always present, whether or not the controls are shown.
        b.addAction(0, AppUtils.getStringSafe(R.string.STOP_TITLE), actionIntent(context, "MUSIC_OFF", 204));
        post(context, ID_LULLABY, b.build());
    }

    /**
     * A video is being recorded; the button stops it.
     */
    public static void showRecordingNotification(Context context) {
        Context app = context.getApplicationContext();
        // Posted through the application context, and its stop button uses request code 205.
        post(app, ID_RECORDING, builder(app, CHANNEL_PLAYBACK, R.drawable.record_on, AppUtils.getStringSafe(R.string.app_name), AppUtils.getStringSafe(R.string.recording_video), ID_RECORDING)
                .setOngoing(true)
                .addAction(0, AppUtils.getStringSafe(R.string.stop_recording), actionIntent(context, "STOP_VIDEO", 205))
                .build());
    }

    /**
     * The parent's screen is watching a camera: its name, the link, its battery and since when.
     */
    public static void updateStatusNotification(Activity activity, String device, boolean wifiDirect, String address, int batteryLevel, boolean charging, long startTime) {
        Context context = activity.getApplicationContext();
        // Falls back to the address when the device name is null or empty. For example, device
        // "Nursery", Wi-Fi Direct and charging give "Nursery - Wi-Fi Direct - " followed by the
        // battery text and then the charging text after a space.
        String name = device == null || device.isEmpty() ? address : device;
        String text = (name == null ? "" : name) + (wifiDirect ? " - Wi-Fi Direct" : "")
                + " - " + AppUtils.formatString(R.string.battery_level, AppUtils.formatCount(batteryLevel))
                + (charging ? " " + AppUtils.getStringSafe(R.string.battery_charging) : "");
        NotificationCompat.Builder b = builder(context, CHANNEL_PLAYBACK, R.drawable.ic_launcher, AppUtils.getStringSafe(R.string.watch_camera_parents), text, ID_STATUS)
                .setOngoing(true);
        // A positive start time turns the timestamp into a running chronometer counting from that
        // moment. Zero or less keeps the default post time.
        if (startTime > 0) {
            b.setWhen(startTime).setUsesChronometer(true);
        }
        post(context, ID_STATUS, b.build());
    }

    public static void cancelConnectionNotification(Context context) {
        // Each cancel helper removes only its one fixed id. Cancelling an id that is not shown has
        // no effect.
        cancel(context, ID_CONNECTION);
    }

    public static void cancelAudioNotification(Context context) {
        cancel(context, ID_AUDIO);
    }

    public static void cancelSoundAlertNotification(Context context) {
        cancel(context, ID_SOUND_ALERT);
    }

    public static void cancelSoundAlertLevelNotification(Context context) {
        cancel(context, ID_SOUND_ALERT_LEVEL);
    }

    public static void cancelLullabyNotification(Context context) {
        cancel(context, ID_LULLABY);
    }

    public static void cancelRecordingNotification(Context context) {
        cancel(context, ID_RECORDING);
    }

    public static void cancelBatteryNotification(Context context) {
        cancel(context, ID_BATTERY);
    }

    public static void cancelNoSoundNotification(Context context) {
        cancel(context, ID_NO_SOUND);
    }

    // --- Alarm sound ---

    /**
     * Asks other players to pause while the alarm sounds.
     */
    public static void stopOtherAudio(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Asks for transient focus on the alarm stream so other players pause or duck. The
                // returned grant result is not checked.
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Gives the audio focus back once the alarm stopped.
     */
    public static void resetAudioRoute(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Must use the same listener as the request, or the focus held by stopOtherAudio
                // would not be released.
                audioManager.abandonAudioFocus(focusListener);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // --- Saved media ---

    /**
     * A photo or video was saved: a notification that opens it in the gallery and a snackbar on
     * the screen in front.
     */
    public static void notifyMediaSaved(Activity activity, String relativePath, Uri uri, boolean isPhoto) {
        try {
            Context context = activity.getApplicationContext();
            String message = isPhoto ? AppUtils.getStringSafe(R.string.photo) + ": " + relativePath
                    : AppUtils.formatString(R.string.video_saved, relativePath);
            // The slot cycles: mediaCount 0 gives id 20, 9 gives 29 and 10 gives 20 again. At most
            // ten saved-media notices coexist, and the eleventh replaces the first.
            int id = ID_MEDIA + (mediaCount++ % 10);
            Intent intent = new Intent("NOTIFICATION_ACTION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("NOTIFICATION_ACTION", "OPEN_GALLERY");
            // The uri, the photo flag and the notification's own id travel with the broadcast. The
            // handler can then open the right item and knows which notice was tapped.
            intent.putExtra("NOTIFICATION_URI", uri);
            intent.putExtra("NOTIFICATION_IS_PHOTO", isPhoto);
            intent.putExtra("NOTIFICATION_ID", id);
            // A request code of 300 plus the id (320 to 329) gives each slot its own
            // PendingIntent. One saved item's uri is therefore never overwritten by the next under
            // FLAG_UPDATE_CURRENT.
            PendingIntent open = PendingIntent.getBroadcast(context, 300 + id, intent, getPendingIntentFlags(false));
            post(context, id, builder(context, CHANNEL_MEDIA, R.drawable.ic_launcher, AppUtils.getStringSafe(R.string.app_name), message, id)
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build());
            // Only app screens get the snackbar. It is built on the main thread and kept in the
            // screen's snackbar field.
            if (activity instanceof CustomActivity) {
                CustomActivity customActivity = (CustomActivity) activity;
                customActivity.runOnMainThread(() -> customActivity.snackbar = SnackbarHelper.showMediaSnackbar(customActivity, message, uri, isPhoto, id));
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // --- Cache clearing on exit ---

    /**
     * Deletes the files in the app's cache folders whose names end with one of the suffixes.
     */
    private static void clearCache(Context context, String... suffixes) {
        if (context == null) return;
        try {
            // Both the internal and external cache folders are scanned. An unavailable external
            // folder arrives as null and is skipped.
            deleteMatching(context.getCacheDir(), suffixes);
            deleteMatching(context.getExternalCacheDir(), suffixes);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    private static void deleteMatching(File dir, String... suffixes) {
        if (dir == null) return;
        // listFiles gives null when the path is not a readable folder, so there is nothing to
        // scan.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Subfolders are searched recursively, but the folders themselves are kept.
            if (file.isDirectory()) {
                deleteMatching(file, suffixes);
                continue;
            }
            // Lowercased with a fixed locale, so "IMG.JPG" matches ".jpg". Suffixes must therefore
            // be given in lower case. The delete result is not checked, and after the first
            // matching suffix the loop moves to the next file.
            String name = file.getName().toLowerCase(Locale.US);
            for (String suffix : suffixes) {
                if (name.endsWith(suffix)) {
                    file.delete();
                    break;
                }
            }
        }
    }

    public static void clearPhotoCache(Context context) {
        clearCache(context, ".jpg", ".jpeg", ".png", ".webp");
    }

    public static void clearVideoCache(Context context) {
        clearCache(context, ".mp4", ".3gp", ".webm");
    }

    public static void clearAudioCache(Context context) {
        clearCache(context, ".pcm", ".wav", ".aac", ".m4a", ".mp3", ".ogg");
    }

    public static void clearTempFiles(Context context) {
        clearCache(context, ".tmp", ".temp");
    }

    public static void clearShareFiles(Context context) {
        clearCache(context, ".share", ".zip");
    }

    public static void clearLogFiles(Context context) {
        // Any ".txt" file anywhere under the cache folders is removed along with the logs.
        clearCache(context, ".log", ".txt");
    }
}
