package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.client.ClientActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates the noise-alert polling and alarm actions for the client activity.
 * It plays alerts (sound/vibration/chromecast), manages the alert dialog, and polls
 * the noise level on a background scheduler.
 */
public class AlarmController {

    /**
     * Set to false only by vibrate() when no vibrator is present; pollLevel then shortens the gap
     * between alarms from 15 to 5 seconds, except in mode "-1".
     */
    public boolean vibrationSupported = true;
    public ClientActivity activity;
    public ScheduledExecutorService executor;
    public Vibrator vibrator;
    public AlertDialog dialog;
    public boolean dialogShown;
    /**
     * Last slider reading sampled by pollLevel; it is stored but never read back here.
     */
    public int lastLevel = 0;
    /**
     * Accumulated alarm pressure. It rises while the level stays below the threshold and falls
     * otherwise, and it fires the alarm once it passes 20. It is parked at -1 right after firing.
     */
    public int intensity = 0;
    /**
     * Wall-clock millis of the last fired alarm; 0 means none yet, so the first sample is never
     * throttled.
     */
    public long lastAlarmTime = 0;
    /**
     * Alert mode string from preferences, "0" to "3" or "-1". It is read only by start(), so a
     * preference change takes effect on the next start.
     */
    public String mode;
    public boolean running;
    public boolean fastPolling;
    public MediaPlayer mediaPlayer;

    /**
     * Creates a controller bound to the given activity.
     *
     * @param activity the client activity used to show dialogs and drive alerts
     */
    public AlarmController(final ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops the alert: halts the polling scheduler, cancels vibration, releases audio,
     * updates the dialog and restores the local audio state.
     */
    public void stop() {
        // Everything is skipped unless the dialog is showing, so a repeated stop() is a no-op.
        try {
            if (dialogShown) {
                stopScheduler();
                dialogShown = false;
                if (vibrator != null) {
                    vibrator.cancel();
                    vibrator = null;
                }
                // Release runs on the pool, which is the same path startSound uses, so it never
                // blocks the UI thread.
                ThreadPoolHelper.submitTask(this::releaseMediaPlayer);
                DialogUtils2.dismissDialog(activity, dialog, true);
                if (activity != null) {
                    // Local audio is toggled off only if it is on; toggling blindly would turn it
                    // on.
                    if (ClientActivity.localAudioActive) {
                        activity.toggleLocalAudio();
                    }
                    SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.alarmStoppedMessage));
                    MediaSaver.cancelSoundAlertNotification(activity.getApplicationContext());
                    MediaSaver.resetAudioRoute(activity.getApplicationContext());
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Cancels any in-progress vibration pattern if the controller is running.
     */
    public final void cancelVibration() {
        // Cancels only while polling; once stopScheduler has cleared running, stop() and release()
        // cancel the vibrator themselves.
        if (running && vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Stops the scheduler and avoids held references.
     */
    public void release() {
        stopScheduler();
        // Avoid held self references.
        activity = null;
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

    }

    /**
     * Plays the alert sound on the controller's configured activity.
     */
    public final void playSound() {
        playSoundAsync(activity);
    }

    /**
     * Starts a vibration pattern when supported, recording capability if absent.
     */
    public final void vibrate() {
        try {
            vibrator = SystemServices.getVibrator();
            if (vibrator != null && vibrator.hasVibrator()) {
                // Waveform in ms: wait 0, buzz 1000, pause 1000. Repeat index 1 loops buzz/pause
                // until cancel() is called.
                final long[] pattern = {0, 1000, 1000};
                // VibrationEffect exists only from API 26; older devices use the long[] overload
                // with the same repeat index.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final VibrationEffect effect = VibrationEffect.createWaveform(pattern, 1);
                    vibrator.vibrate(effect);
                } else {
                    vibrator.vibrate(pattern, 1);
                }
            } else {
                // The flag is never reset to true, so one failed lookup keeps the 5-second
                // throttle for this controller's life.
                vibrationSupported = false;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Combines vibration and sound alerts for mode 2.
     */
    public final void alertWithSoundAndVibration() {
        // Other audio is stopped first so the alarm sound is not mixed with it.
        MediaSaver.stopOtherAudio(activity);
        vibrate();
        playSound();
    }

    /**
     * Boosts volume then combines vibration and sound alerts for mode 3.
     */
    public final void alertWithVolumeBoost() {
        MediaSaver.stopOtherAudio(activity);
        vibrate();
        // A 25% floor is applied only when the volume is exactly 0; any audible level is left
        // alone.
        if (AudioUtils.getVolumePercent(true) == 0) {
            AudioUtils.setVolumePercentWithUi(25);
        }
        playSound();
    }

    /**
     * Shows the alert dialog (if not already shown) and triggers the configured
     * alert action based on the current mode.
     */
    public void showDialog() {
        try {
            if (activity != null) {
                ScreenUtils.wakeScreenAndUnlock(activity);
                // A null mode throws NullPointerException here, which the catch records. Unknown
                // mode strings still show the dialog with no alert action.
                switch (mode) {
                    case "0":
                        vibrate();
                        break;
                    case "1":
                        playSound();
                        break;
                    case "2":
                        alertWithSoundAndVibration();
                        break;
                    case "3":
                        alertWithVolumeBoost();
                        break;
                    // Mode "-1" alerts through Chromecast audio. It starts casting if idle and
                    // lifts a muted slider to 50.
                    case "-1":
                        if (!ClientActivity.chromecastAudioActive) {
                            activity.startChromecastAudio();
                        }
                        if ((int) activity.volumeSlider.getValue() == 0) {
                            activity.volumeSlider.setValue(50);
                        }
                        break;
                }

                final DialogInterface.OnClickListener stopListener = this::onDialogStop;
                // The dialog is created once per alarm; later triggers rerun the alert action but
                // reuse the dialog.
                if (!dialogShown) {
                    dialogShown = true;
                    // In Chromecast mode the button only clears the flag, so restartAlarm can stop
                    // casting and the next trigger can show a new dialog. Other modes run the full
                    // stop().
                    final DialogInterface.OnClickListener listener = mode.equals("-1") ? this::onDialogCancel : stopListener;
                    dialog = ConfirmDialogHelper.showConfirmDialog(activity, listener);
                }
                // "Alert and listen" starts Chromecast audio for every mode, in addition to the
                // mode's own action.
                if (AppPreferences.isAlertAndListen()) {
                    if (!ClientActivity.chromecastAudioActive) {
                        activity.startChromecastAudio();
                    }
                    if ((int) activity.volumeSlider.getValue() == 0) {
                        activity.volumeSlider.setValue(50);
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Releases the backing {@link MediaPlayer}.
     */
    public final void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Handles the positive dialog action by stopping the alert.
     *
     * @param dialog the dismissed dialog
     * @param which  the action id
     */
    public final void onDialogStop(final DialogInterface dialog, final int which) {
        stop();
    }

    /**
     * Handles the dialog cancellation by clearing the shown flag.
     *
     * @param dialog the dismissed dialog
     * @param which  the action id
     */
    public final void onDialogCancel(final DialogInterface dialog, final int which) {
        dialogShown = false;
    }

    /**
     * Starts the alert with sound.
     *
     * @param activity the activity providing the context to play the MediaPlayer
     */
    public final void startSound(Activity activity) {
        try {
            // The player is created once and reused; releaseMediaPlayer nulls it so the next play
            // creates a new one.
            if (mediaPlayer == null) {
                // Inicializar MediaPlayer una sola vez
                mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.alarm_sound);
            }
            // MediaPlayer.create returns null when it fails, so start() is guarded.
            if (mediaPlayer != null) {
                mediaPlayer.start(); // Reproducir el sonido
            }
        } catch (Throwable err) {
            CrashHandler.recordError(err);
        }
    }

    /**
     * Stops the Chromecast audio alert and resets the dialog state.
     */
    public final void restartAlarm() {
        if (activity != null) {
            // This only acts while Chromecast audio is active. It clears dialogShown so the next
            // threshold crossing shows the dialog again.
            if (ClientActivity.chromecastAudioActive) {
                activity.stopChromecastAudio();
                dialogShown = false;
                DialogUtils2.dismissDialog(activity, dialog, false);
            }
        }
    }

    /**
     * Samples the current noise level on the scheduler and triggers alerts and dialogs
     * based on the configured threshold and accumulated intensity.
     */
    public final void pollLevel() {
        try {
            if (activity != null &&
                    activity.alertLevelSlider != null) {
                /* Minimum time between alarms: 5 seconds without vibrator (except mode -1), otherwise 15. */
                if (AppUtils.isOlderThanSeconds(lastAlarmTime, !vibrationSupported && !(mode.equals("-1")) ? 5 : 15)) {
                    int current = (int) activity.alertLevelSlider.getValue();
                    lastLevel = current;
                    int lastThresholdInt = activity.audioLevel;
                    // A level at or above the threshold lowers intensity by 1, clamped at 0.
                    if (lastThresholdInt <= current) { // We reduce intensity.
                        intensity--;
                        if (intensity < 0) {
                            intensity = 0;
                        }
                    } else {
                        // Fast polling jumps to 100, so the next check fires at once.
                        if (fastPolling) { // Instant response, maximum intensity.
                            intensity = 100;
                        }
                        // Example: threshold 50 and level 20, the gap is 30 > 20, so +3. Level 40
                        // gives +2. Any threshold above 80 gives +4. From 0, +2 steps fire on the
                        // 11th low sample, about 5.5 s at a 500 ms delay.
                        if (lastThresholdInt > 80) {
                            intensity += 4;
                        } else if (lastThresholdInt > (current + 20)) { // Large difference, we increase intensity faster.
                            intensity += 3;
                        } else {
                            intensity += 2;
                        }
                    }
                    // Only the post-alarm value -1 reaches here; it becomes 1 on the next sample.
                    if (intensity < 0) {
                        intensity = 1;
                    }
                    if (intensity > 20) { // Threshold reached.
                        if (running) {
                            // The time is stamped before posting the dialog so the throttle holds
                            // even if the UI-thread work is delayed or fails.
                            lastAlarmTime = System.currentTimeMillis(); // Previous to launch the action to don't spam
                            activity.runOnMainThread(this::showDialog);
                        }
                        intensity = -1;
                    } else if (running &&
                            activity != null &&
                            ClientActivity.chromecastAudioActive && mode.equals("-1")) {
                        activity.runOnMainThread(this::restartAlarm);
                    }
                    // Vibration stops once the level has stayed at or above the threshold long
                    // enough to drain intensity to 0.
                    if (intensity == 0 && dialogShown) {
                        cancelVibration();
                    }
                }
            }
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Starts the alert sound asynchronously on the given activity.
     *
     * @param activity the activity used as context for playback
     */
    public void playSoundAsync(Activity activity) {
        ThreadPoolHelper.submitTask(() -> startSound(activity));
    }

    /**
     * Replaces the bound activity used for dialogs and services.
     *
     * @param activity the new activity to bind
     */
    public void setActivity(final ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the polling scheduler using the configured alert mode and polling speed.
     */
    public synchronized void start() {
        // synchronized with the running check keeps a second call from scheduling a duplicate
        // poller.
        if (!running) {
            if (executor == null) {
                executor = Executors.newScheduledThreadPool(1);
            }
            mode = AppPreferences.getAlertBabyConfiguration();
            fastPolling = AppPreferences.isInstantAlert();
            final Runnable r = this::pollLevel;
            // Counters reset so a restart neither fires at once nor stays throttled by an old
            // alarm.
            intensity = 0;
            lastAlarmTime = 0;
            // Instant mode polls every 100 ms with no delay; otherwise it waits 1 s, then polls
            // with a 500 ms gap between runs.
            executor.scheduleWithFixedDelay(r, fastPolling ? 0 : 1000, fastPolling ? 100 : 500, TimeUnit.MILLISECONDS);
            running = true;
        }
    }

    /**
     * Shuts down the polling scheduler if it is running.
     */
    public void stopScheduler() {
        // shutdown() lets a running pollLevel finish; a fresh executor is made on the next
        // start().
        if (running && executor != null) {
            executor.shutdown();
            executor = null;
        }
        running = false;
    }

}
