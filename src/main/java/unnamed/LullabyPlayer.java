/*
 * Plays a user-chosen playlist of audio files, or a bundled default track, through one shared
 * static MediaPlayer, and keeps the visible activity's controls in step. Tracks come from a
 * document-picker result in addFromIntent, are stored through AppPreferences and are cached in a
 * static list guarded by lock. The current index and seek offset are also stored, so playback can
 * continue where it stopped. The synchronized playback methods release any old player through
 * stopPlayback before building a new one, and post UI refreshes to LullabyActivity or
 * ServerActivity with runOnUiThread. A sleep-timer start time is set when playback starts and
 * cleared on pause or a full stop, and losing audio focus pauses playback.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.obmevia.babycam.server.LullabyActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.Lullaby;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class LullabyPlayer {

    /**
     * Used as the context for the player, the picker and the content resolver, and as the UI
     * target; its runtime type decides which refresh is posted (updateNowPlaying on
     * LullabyActivity, updateLullabyButton on ServerActivity).
     */
    @SuppressLint("StaticFieldLeak")
    @Getter @Setter public static Activity activity;
    /**
     * The single live player; null before the first play and after stopPlayback has released it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set only after a playlist track starts; it stays null for the default track and after
     * stopPlayback, which makes getCurrentFileName fall back to the unknown-name string.
     */
    public static Lullaby currentLullaby;
    /**
     * Cached playlist, loaded lazily by getLullabies and replaced by setPlaylist; both touch it
     * only while holding lock.
     */
    public static List<Lullaby> lullabies;
    /**
     * Taken from the stored position when the class loads, so the first resume after a restart
     * picks the same track.
     */
    public static int currentIndex = AppPreferences.getMusicLullabyPosition();
    /**
     * Counts consecutive failed starts in playLullaby; while it is above 0, auto-advance on
     * completion and the failure snackbar are skipped and openFilePicker clears the playlist. A
     * successful start sets it back to 0.
     */
    public static int retryCount;
    /**
     * Guards only the lullabies field; playback methods use the class monitor instead.
     */
    public static final Object lock = new Object();
    /**
     * Wall-clock millis when the sleep timer began; 0 means no timer is running.
     */
    public static long timerStartTime = 0L;

    // Listener de Audio Focus
    public static final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        try {
            // AudioManager reports focus losses (permanent, transient and can-duck) as negative
            // values and gains as positive, so every kind of loss pauses playback.
            if (focusChange <= 0 && LullabyPlayer.isPlaying()) {
                pause();
                // Read into a local once so the type check and the cast see the same object even
                // if setActivity runs meanwhile.
                Activity current = activity;
                if (current instanceof ServerActivity && !current.isFinishing()) {
                    ServerActivity serverActivity = (ServerActivity) current;
                    serverActivity.runOnUiThread(() -> serverActivity.updateLullabyButton());
                }
            }
        } catch (Throwable th) { CrashHandler.recordError(th); }
    };

    public static boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
        // release; any throwable is reported as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Pauses the current player, stores its position and releases audio focus.
     */
    public static synchronized void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                resetTimer();
                // Must run before mediaPlayer.pause, because saveProgress only stores the position
                // while the player still reports playing.
                saveProgress();
                mediaPlayer.pause();
            }
            // The UI refresh and focus release run even when nothing was playing, so the screen is
            // brought back to the stopped state.
            Activity current = activity;
            if (current instanceof LullabyActivity && !current.isFinishing()) {
                LullabyActivity lullabyActivity = (LullabyActivity) current;
                lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(currentIndex, false));
            }
            AudioUtils.abandonAudioFocus(audioFocusListener);
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
        }
    }

    /**
     * Builds a fresh player for the given index and starts it at the stored offset. An index past
     * the end maps to 0; for example index 5 on a 3-track list plays track 0. If the start fails,
     * the method logs the error, may show a snackbar, waits a second and moves on to the next
     * track, stopping fully after five retries.
     */
    public static synchronized void playLullaby(int lullabyIndex) {
        List<Lullaby> lullabies = getLullabies();
        try {
            // Returns quietly when there are no tracks or no usable activity; resume and playNext
            // rely on this early return.
            if (lullabies.isEmpty() || isActivityUnavailable() || activity == null) return;
            startTimer();

            currentIndex = (lullabies.size() <= lullabyIndex) ? 0 : lullabyIndex;
            // Stored before the start is attempted, so a crash or restart comes back to this
            // track.
            AppPreferences.setMusicLullabyPosition(currentIndex);

            // False releases the old player without clearing the sleep timer or showing a stopped
            // state.
            stopPlayback(false);

            // A muted stream would make playback silent, so the volume is raised to 10 percent
            // first.
            if (AudioUtils.getVolumePercent(false) == 0) {
                AudioUtils.setVolumePercentWithUi(10);
            }

            mediaPlayer = new MediaPlayer();
            // Completion runs playNext as a background task rather than in the player's callback;
            // the retryCount check skips the advance while a failed-start retry run is in
            // progress.
            mediaPlayer.setOnCompletionListener(mp -> ThreadPoolHelper.submitTask(() -> {
                if (LullabyPlayer.retryCount == 0) playNext();
            }));

            // Set before setDataSource, so a crash report names the track that failed to load.
            CrashHandler.setCustomValue("lullabyUri", lullabies.get(currentIndex).getUriString());
            CrashHandler.setCustomValue("lullabyFileName", lullabies.get(currentIndex).getFileName());

            mediaPlayer.setDataSource(activity, lullabies.get(currentIndex).getUri());
            // prepare is synchronous and blocks while the class monitor is held.
            mediaPlayer.prepare();

            // Continues from the offset saved by pause; playNext and playPrevious set it to 0
            // first, so a newly chosen track starts at the beginning.
            int savedPos = AppPreferences.getMusicLullabyPositionPlayingTime();
            if (savedPos > 0) mediaPlayer.seekTo(savedPos);

            mediaPlayer.start();
            LullabyPlayer.retryCount = 0;
            currentLullaby = lullabies.get(currentIndex);

            if (activity instanceof LullabyActivity) {
                LullabyActivity lullabyActivity = (LullabyActivity) activity;
                lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(LullabyPlayer.currentIndex, true));
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) {
                // Copied now because currentIndex may change before the UI runnable executes.
                int failIndex = currentIndex;
                activity.runOnUiThread(() -> {
                    try {
                        if (LullabyPlayer.retryCount == 0)
                            SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.playbackError) + " - " + lullabies.get(failIndex).getFileName());
                    } catch (Throwable ignored) {}
                });
                // Sleeps one second before the retry below, still holding the class monitor.
                ThreadPoolHelper.sleepMillis(1000);
            }
            // Moves to the next track until five consecutive failures: with retryCount at 4 one
            // more attempt is made, and at 5 the player is stopped and the timer cleared. For a
            // 3-track list, index 2 passes (3 >= 3) but index 3 does not. playNext calls back into
            // playLullaby, so retries nest on the stack.
            if (LullabyPlayer.retryCount < 5 && lullabies.size() >= (lullabyIndex + 1)) {
                retryCount++;
                playNext();
            } else {
                stopPlayback(true);
            }
        }
    }

    /**
     * Plays the bundled raw track and repeats it, with no playlist index behind it.
     */
    public static synchronized void playDefault() {
        try {
            stopPlayback(false);
            if (isActivityUnavailable() || activity == null) return;
            if (AudioUtils.getVolumePercent(false) == 0) AudioUtils.setVolumePercentWithUi(10);

            // MediaPlayer.create returns null when the resource cannot be prepared; then nothing
            // starts and no error is shown.
            mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.default_lullaby);
            if (mediaPlayer != null) {
                // Completion restarts the same player instead of advancing, so the default track
                // loops until it is paused or stopped.
                mediaPlayer.setOnCompletionListener(mp -> ThreadPoolHelper.submitTask(() -> {
                    try {
                        if (mediaPlayer != null) mediaPlayer.start();
                    } catch (Throwable th) {
                        CrashHandler.recordError(th);
                        stopPlayback(true);
                    }
                }));
                CrashHandler.setCustomValue("lullabyUri", "");
                CrashHandler.setCustomValue("lullabyFileName", "BabyCam");

                // Uses the same stored offset as playlist tracks, so an offset saved while a
                // playlist track played is applied here too.
                int savedPos = AppPreferences.getMusicLullabyPositionPlayingTime();
                if (savedPos > 0) mediaPlayer.seekTo(savedPos);

                mediaPlayer.start();
                currentLullaby = null;

                if (activity instanceof LullabyActivity) {
                    LullabyActivity lullabyActivity = (LullabyActivity) activity;
                    // Index 0 is sent because the default track has no playlist position.
                    lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(0, true));
                }
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) {
                activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
            }
        }
    }

    public static synchronized void playNext() {
        List<Lullaby> lullabies = getLullabies();
        // Wraps from the last track to the first; for example currentIndex 2 of 3 gives 0. The
        // stored offset is then cleared so the next track starts from the beginning.
        int nextIndex = currentIndex + 1 >= lullabies.size() ? 0 : currentIndex + 1;
        AppPreferences.setMusicLullabyPositionPlayingTime(0);
        playLullaby(nextIndex);
    }

    public static synchronized void playPrevious() {
        List<Lullaby> lullabies = getLullabies();
        // Wraps from the first track to the last; for example 0 of 3 gives 2. On an empty list
        // this gives -1, but playLullaby returns before using it.
        int prevIndex = currentIndex - 1 < 0 ? lullabies.size() - 1 : currentIndex - 1;
        AppPreferences.setMusicLullabyPositionPlayingTime(0);
        playLullaby(prevIndex);
    }

    /**
     * Replaces the playlist with the picker result, sorted by display name. Read grants are
     * released for tracks that were dropped and taken for tracks newly added, matching by Uri;
     * setPlaylist then resets the stored index and offset to 0.
     */
    public static void addFromIntent(Intent data) {
        try {
            // Runs before the null checks, so the cached list is loaded and cleaned even when the
            // intent is null.
            List<Lullaby> currentLullabies = getLullabies();
            if (data == null || activity == null) return;
            List<Lullaby> newLullabies = new ArrayList<>();

            // ClipData carries a multiple selection; getData holds a single pick.
            if (data.getClipData() != null) {
                List<ClipData.Item> itemsList = new ArrayList<>(data.getClipData().getItemCount());
                for (int i = 0; i < data.getClipData().getItemCount(); i++) itemsList.add(data.getClipData().getItemAt(i));
                for (int i = 0; i < itemsList.size(); i++) {
                    // Stops after index 127, so at most 128 tracks are kept.
                    if (i > 127) break;
                    newLullabies.add(createLullaby(itemsList.get(i).getUri()));
                }
            } else if (data.getData() != null) {
                newLullabies.add(createLullaby(data.getData()));
            }

            // String.compareTo is case-sensitive, so names starting with an uppercase letter sort
            // before lowercase ones.
            Collections.sort(newLullabies, (first, second) -> first.getFileName().compareTo(second.getFileName()));

            // Release permissions of songs no longer selected and take those of newly selected ones
            List<Lullaby> toRelease = new ArrayList<>();
            List<Lullaby> toTake = new ArrayList<>();

            // Each list is checked against the other by Uri; a Uri present in both keeps its
            // existing grant and is neither released nor taken again.
            for (Lullaby existing : currentLullabies) {
                boolean exists = false;
                for (Lullaby selected : newLullabies) {
                    if (existing.getUri().equals(selected.getUri())) { exists = true; break; }
                }
                if (!exists) toRelease.add(existing);
            }
            for (Lullaby selected : newLullabies) {
                boolean exists = false;
                for (Lullaby existing : currentLullabies) {
                    if (selected.getUri().equals(existing.getUri())) { exists = true; break; }
                }
                if (!exists) toTake.add(selected);
            }

            // Each helper ignores failures one Uri at a time, so a single bad Uri does not stop
            // the others.
            releasePermissions(toRelease);
            takePermissions(toTake);
            setPlaylist(newLullabies);
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
        }
    }

    /**
     * Releases every persisted read grant the app holds, not only those in the playlist, and
     * ignores each failure.
     */
    public static void releaseAllPermissions() {
        for (UriPermission up : activity.getContentResolver().getPersistedUriPermissions()) {
            try { activity.getContentResolver().releasePersistableUriPermission(up.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable ignored) { }
        }
    }

    public static void releasePermissions(List<Lullaby> itemsList) {
        for (Lullaby lullaby : itemsList) {
            try { activity.getContentResolver().releasePersistableUriPermission(lullaby.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable ignored) { }
        }
    }

    /**
     * Continues a paused player from its position. If there is no player, or it is already
     * playing, the track at the stored index is started over through playLullaby.
     */
    public static synchronized void resume() {
        try {
            // Focus is requested before the activity check, so it is taken even when the method
            // returns early.
            AudioUtils.requestAudioFocus(audioFocusListener);
            if (isActivityUnavailable()) return;
            startTimer();
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                if (AudioUtils.getVolumePercent(false) == 0) AudioUtils.setVolumePercentWithUi(10);

                if (activity instanceof LullabyActivity) {
                    LullabyActivity lullabyActivity = (LullabyActivity) activity;
                    lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(currentIndex, true));
                }
            } else {
                playLullaby(AppPreferences.getMusicLullabyPosition());
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) {
                activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
            }
        }
    }

    /**
     * Same flow as resume, except that without a paused player it falls back to the bundled
     * default track.
     */
    public static synchronized void resumeOrPlayDefault() {
        try {
            AudioUtils.requestAudioFocus(audioFocusListener);
            if (isActivityUnavailable()) return;
            startTimer();
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                if (AudioUtils.getVolumePercent(false) == 0) AudioUtils.setVolumePercentWithUi(10);

                if (activity instanceof LullabyActivity) {
                    LullabyActivity lullabyActivity = (LullabyActivity) activity;
                    lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(currentIndex, true));
                }
            } else {
                playDefault();
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            if (activity instanceof LullabyActivity) {
                activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
            }
        }
    }

    /**
     * Stores the offset only while playing; a paused or released player leaves the earlier stored
     * offset as it is.
     */
    public static void saveProgress() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                AppPreferences.setMusicLullabyPositionPlayingTime(mediaPlayer.getCurrentPosition());
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Returns null when nothing is playing, and the unknown-name string while the default track
     * plays.
     */
    public static String getCurrentFileName() {
        try {
            if (LullabyPlayer.isPlaying()) {
                if (currentLullaby != null) {
                    return currentLullaby.getFileName();
                }
                return AppUtils.getStringSafe(R.string.unknownName);
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
        return null;
    }

    public static void openFilePicker() {
        try {
            // After failed starts, all grants and the playlist are cleared on a worker thread, and
            // the picker opens either way.
            if (LullabyPlayer.retryCount > 0) {
                ThreadPoolHelper.submitTask(() -> {
                    releaseAllPermissions();
                    setPlaylist(new ArrayList<>());
                });
            }

            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            // Asks for local audio with multiple selection; the persistable flag lets
            // addFromIntent keep read grants on the chosen Uris.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The result is delivered to the activity's onActivityResult with request code 110.
            activity.startActivityForResult(Intent.createChooser(intent, "\uD83C\uDFB6\uD83D\uDCA4"), 110);
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            SnackbarHelper.showErrorSnackbar(activity);
        }
    }

    /**
     * Stores the list and reads it back from preferences, so the cache holds what storage returns
     * rather than the caller's list. The stored index and offset go to 0, but the currentIndex
     * field is left unchanged.
     */
    public static void setPlaylist(List<Lullaby> list) {
        synchronized (lock) {
            AppPreferences.setMusicLullabyPosition(0);
            AppPreferences.setMusicLullabyPositionPlayingTime(0);
            AppPreferences.setMusicLullabyJson(list);
            lullabies = AppPreferences.getMusicLullabyList();
        }
    }

    /**
     * Each take is tried on its own; failures, for example a Uri granted without the persistable
     * flag, are ignored.
     */
    public static void takePermissions(List<Lullaby> itemsList) {
        for (Lullaby lullaby : itemsList) {
            try { activity.getContentResolver().takePersistableUriPermission(lullaby.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable ignored) { }
        }
    }

    /**
     * True when no activity is set or a ServerActivity is finishing; any other type, including a
     * finishing LullabyActivity, counts as available.
     */
    public static boolean isActivityUnavailable() {
        try {
            if (activity != null) {
                if (activity instanceof ServerActivity) {
                    return (((ServerActivity) activity).isFinishing());
                }
            } else {
                return true;
            }
        } catch (Throwable th) { CrashHandler.recordError(th); }
        return false;
    }

    /**
     * False when no timer is running or the setting is 0 minutes; otherwise compares the time
     * elapsed with the setting in seconds, so 15 minutes gives 900.
     */
    public static boolean isSleepTimerExpired() {
        if (timerStartTime == 0) return false;
        int timers = AppPreferences.getTimerMinutes();
        if (timers == 0) return false;
        return AppUtils.isOlderThanSeconds(timerStartTime, timers * 60);
    }

    /**
     * Skipping needs something playing and at least two tracks.
     */
    public static boolean canSkip() {
        return LullabyPlayer.isPlaying() && LullabyPlayer.getLullabies().size() > 1;
    }

    /**
     * Pauses when playing; otherwise plays the default track if the playlist is empty, or else
     * resumes the playlist.
     */
    public static synchronized void togglePlayback() {
        if (isPlaying()) pause();
        else if (getLullabies().isEmpty()) resumeOrPlayDefault();
        else resume();
    }

    public static void startTimer() {
        // Keeps an existing start time, so later starts do not extend the countdown; with the
        // setting at 0 no timer is recorded.
        if (timerStartTime == 0 && AppPreferences.getTimerMinutes() != 0) {
            timerStartTime = System.currentTimeMillis();
        }
    }

    /**
     * True means a full stop: the sleep timer is cleared and the UI is told playback ended. False
     * only releases the player, as playLullaby and playDefault do before building a new one.
     */
    public static synchronized void stopPlayback(boolean stimer) {
        if (stimer) LullabyPlayer.resetTimer();
        if (mediaPlayer != null) {
            // stop can throw in some player states; that is ignored so release still runs.
            try { if (mediaPlayer.isPlaying()) mediaPlayer.stop(); } catch (Throwable ignored) { }
            try {
                mediaPlayer.release();
                // Cleared right after release so no other method calls into a released player.
                mediaPlayer = null;
                currentLullaby = null;
                if (stimer) {
                    Activity current = activity;
                    if (current instanceof LullabyActivity) {
                        LullabyActivity lullabyActivity = (LullabyActivity) current;
                        if (!lullabyActivity.isFinishing()) {
                            lullabyActivity.runOnUiThread(() -> lullabyActivity.updateNowPlaying(currentIndex, false));
                        }
                    } else if (current instanceof ServerActivity) {
                        ServerActivity serverActivity = (ServerActivity) current;
                        if (!serverActivity.isFinishing()) {
                            serverActivity.runOnUiThread(() -> serverActivity.updateLullabyButton());
                        }
                    }
                }
            } catch (Throwable th) {
                CrashHandler.recordError(th);
                // The reference is dropped even when release throws, so the next play builds a new
                // player.
                mediaPlayer = null;
            }
        }
    }

    public static void resetTimer() { timerStartTime = 0L; }

    /**
     * Uses the provider's display name for content Uris and otherwise the last path segment, so
     * /music/song.mp3 gives song.mp3; if both fail it returns the unknown-name string.
     */
    public static String resolveFileName(Uri uri) {
        String result = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
                // try-with-resources closes the cursor even when reading it throws.
                try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    }
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result != null ? result.lastIndexOf('/') : -1;
                if (cut != -1 && result != null) {
                    result = result.substring(cut + 1);
                }
            }
        } catch (Throwable th) { CrashHandler.recordError(th); }
        return result != null ? result : AppUtils.getStringSafe(R.string.unknownName);
    }

    /**
     * Loads the list lazily and drops entries that are null or lack a Uri string or file name,
     * writing the cleaned list back only when something was dropped. Always returns a non-null
     * list, the same object held in the field.
     */
    public static List<Lullaby> getLullabies() {
        synchronized (lock) {
            if (lullabies == null) lullabies = AppPreferences.getMusicLullabyList();
            if (lullabies != null) {
                List<Lullaby> lullabiesNonNullAndValid = new ArrayList<>();
                boolean changed = false;
                for (Lullaby lullaby : lullabies) {
                    if (lullaby != null && lullaby.getUriString() != null && lullaby.getFileName() != null) {
                        lullabiesNonNullAndValid.add(lullaby);
                    } else {
                        changed = true;
                    }
                }
                if (changed) {
                    lullabies = lullabiesNonNullAndValid;
                    AppPreferences.setMusicLullabyJson(lullabies);
                }
            } else {
                lullabies = new ArrayList<>();
            }
            // Crash reports get the track count only when the list is not empty.
            if (!lullabies.isEmpty()) CrashHandler.setCustomValue("lullabyNumberSongs", "" + lullabies.size());
            return lullabies;
        }
    }

    public static Lullaby createLullaby(Uri uri) {
        // Keeps the Uri as a string together with the display name resolved for it.
        return new Lullaby(uri.toString(), resolveFileName(uri));
    }
}
