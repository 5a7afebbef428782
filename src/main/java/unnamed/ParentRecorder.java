/*
 * Captures microphone audio on its own thread and streams it as UDP datagrams, either raw to a
 * resolved host and port or, in cloud mode, as JSON with Base64 data to a relay host. start
 * launches recordTask, which opens a socket, builds an AudioRecord through a chain of fallback
 * configurations, then loops reading up to 500 bytes, scaling them by volume and sending them. A
 * scheduled watchdog (pollTask) and timers for empty reads, silence and send errors escalate from
 * restarting the recorder to rebuilding it or ending the session. The static running flag,
 * recorder and packets are shared by every instance; the loop, watchdog and stop methods
 * coordinate through lock.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ParentRecorder {
    /**
     * Created per session under lock and replaced by resetSocket; stop and stopRecording close it
     * and set it to null.
     */
    public DatagramSocket socket;
    /**
     * Taken around recorder and socket setup, each read, each release and scheduler creation, so
     * the stop and restart paths cannot release the recorder while the loop is reading from it.
     */
    public final Object lock = new Object();
    public static AudioRecord audioRecord;
    /**
     * Reused for direct sends, but sendPacket only updates its data and port, so initAddress and
     * the stop methods set it to null to make the next send use the current address.
     */
    public static DatagramPacket packet;
    /**
     * Reused for cloud sends and, unlike packet, re-addressed on every send.
     */
    public static DatagramPacket cloudPacket;
    public ScheduledExecutorService scheduler;
    public static int port = 50003;
    public static InetAddress address;
    public byte[] buffer;
    public int bufferSize;
    /**
     * Static and volatile so the record thread, the watchdog and callers of start and stop all see
     * one flag; clearing it ends the loop.
     */
    public static volatile boolean running;
    public Thread thread = null;
    /**
     * Runs of recordTask; written with startTime to crash-report custom values before restarts and
     * stops.
     */
    public int executionCount = 0;
    /**
     * Start of the current stretch of loop failures, 0 when there is none; a successful non-empty
     * send resets it, and 180 s past it the session stops.
     */
    public long errorSince = 0;
    public long startTime = 0;
    /**
     * Silence state: silent holds the last AudioUtils.isSilent result, windowStart the time
     * silence began (set while silentCount is 0), and restarted whether this window's one-time
     * stop/start was already tried.
     */
    public boolean silent = false;
    public int silentCount = 0;
    public long windowStart = 0;
    public boolean restarted = false;
    /**
     * Empty-read state for handleReadResult: when the current stretch of reads returning 0 or less
     * began, and how many 10 s stretches have passed in a row.
     */
    public long emptyReadStart = 0;
    public int emptyReadCount = 0;
    /**
     * Bumped on each loop pass; the watchdog compares two snapshots of it to spot a stalled loop.
     */
    public int loopCount = 0;
    public int readCount = 0;
    /**
     * Last warning shown; no new one is posted while it is on screen, and sound returning
     * dismisses it.
     */
    public Snackbar snackbar;
    /**
     * Resolved lazily in sendToCloud and cleared at session start and after any send failure, so
     * the host is looked up again.
     */
    public static InetAddress cloudAddress;
    public final JSONObject json = new JSONObject();

    public static void setPort(int value) {
        // 0 means unset and falls back to the default 50003.
        if (value == 0) port = 50003;
        else port = value;
    }
    /**
     * Gain handed to AudioUtils.scalePcmVolume for every buffer; 0 also makes each pass sleep 1 s
     * before sending.
     */
    public static int volume = 100;

    public static void setVolume(int volume) {
        ParentRecorder.volume = volume;
    }

    /**
     * Resolves the destination from the app's device name, or from the stored server IP when there
     * is none, and drops the cached packet so the next send is built for the new address.
     */
    public static void initAddress() {
        String deviceName = AppState.getDeviceName();
        if(deviceName == null) {
            deviceName = AppPreferences.getIpServer();
        }
        address = LocalNetworkUtils.resolveHost(deviceName);
        packet = null;
    }

    /**
     * Each report helper records an exception whose message names one read result; handleErrorCode
     * picks which one.
     */
    public static void reportError() {
        CrashHandler.recordError(new Exception("AudioRecord.ERROR"));
    }

    public static void reportBadValueError() {
        CrashHandler.recordError(new Exception("AudioRecord.ERROR_BAD_VALUE"));
    }

    public static void reportDeadObjectError() {
        CrashHandler.recordError(new Exception("AudioRecord.ERROR_DEAD_OBJECT"));
    }

    public static void reportInvalidOperationError() {
        CrashHandler.recordError(new Exception("AudioRecord.ERROR_INVALID_OPERATION"));
    }

    public static void reportNegativeError(int recordError) {
        CrashHandler.recordError(new Exception("recordError < 0 " + recordError));
    }

    public static void reportZeroError() {
        CrashHandler.recordError(new Exception("AudioRecord.0"));
    }

    /**
     * A failing stop is ignored; the nested finally sets the field to null even when release
     * throws, and that exception still propagates.
     */
    public static void releaseRecorder() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (Throwable ignored) {} finally {
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } finally {
                audioRecord = null;
            }
        }
    }

    public static boolean isRunning() {
        return running;
    }

    // Watchdog: if the read loop has not advanced within five seconds, the recorder is recreated.
    public final Runnable pollTask = ()->{
        try {
            // The task is scheduled with a 5 s fixed delay and sleeps 5 s itself, so checks start
            // about 10 s apart; recoverStuck runs only if the sleep helper reports success and
            // running is still set.
            int lastIteration = loopCount;
            if (running && ThreadPoolHelper.sleepMillis(5000)) {
                int currentIteration = loopCount;
                if (running && lastIteration == currentIteration) {
                    recoverStuck();
                }
            }
        } catch (Throwable ignored) {}
    };

    /**
     * One recording session on the thread made by start: raise to urgent-audio priority, set up
     * socket and recorder, reset per-session state, start the watchdog, then loop until running is
     * cleared.
     */
    public final Runnable recordTask = ()->{
        try {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
            errorSince = 0;
            executionCount++;
            startTime = System.currentTimeMillis();
            // Checked under lock so a stop that ran before this thread got here leaves no socket
            // or recorder behind; the early return goes through finally with running already
            // false.
            synchronized (lock) {
                if (!running) return;
                socket = new DatagramSocket();
                initAudioRecord();
            }
            CrashHandler.logAudioCounters();
            initAddress();
            // Capped at 500 bytes, the length each read asks for; at 44100 Hz mono 16-bit PCM that
            // is 250 samples, about 5.7 ms of audio.
            bufferSize = Math.min(500, AudioUtils.getRecordBufferSize());
            buffer = new byte[bufferSize];
            silent = false;
            silentCount = 0;
            emptyReadStart = 0;
            loopCount = 0;
            readCount = 0;
            cloudAddress = null;
            try {
                synchronized (lock) {
                    if (running) {
                        // Made under lock, the same lock stop uses to shut it down, so a scheduler
                        // cannot be created after a stop has already run.
                        scheduler = Executors.newScheduledThreadPool(1);
                        scheduler.scheduleWithFixedDelay(pollTask, 0, 5, TimeUnit.SECONDS);
                    }
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
            while (running) {
                try {
                    // Wraps before overflow so the modulo test and the watchdog comparison keep
                    // working.
                    if(loopCount == Integer.MAX_VALUE) {
                        loopCount = 1;
                    }
                    // Every configuration failed: wait 3 s, then, if sound alerts are on, post the
                    // screen-off message, schedule the alarm and show a warning unless one is
                    // already showing, and retry the whole fallback chain.
                    if (audioRecord == null) {
                        ThreadPoolHelper.sleepMillis(3000);
                        if (audioRecord == null) {
                            if (AppPreferences.isSoundAlertEnabled()) {
                                logScreenOffStop();
                                AppState.scheduleClientAlarm();
                                if(CrashHandler.currentActivity != null && (snackbar == null || !snackbar.isShown())) {
                                    CrashHandler.currentActivity.runOnUiThread(this::showAudioWarning);
                                }
                            }
                            synchronized (lock) {
                                if (!running) break;
                                initAudioRecord();
                            }
                        }
                    }
                    loopCount++;
                    int recordError;
                    // A result of 0 or less is a failed or empty read and is handled entirely by
                    // handleReadResult.
                    synchronized (lock) {
                        if(!running || audioRecord == null) break;
                        recordError = audioRecord.read(buffer, 0, 500);
                    }
                    // The empty read was already sent and handled there; a fresh buffer is taken
                    // before the next read.
                    if (handleReadResult(recordError)) {
                        buffer = new byte[bufferSize];
                        continue;
                    }
                    readCount++;
                    if(readCount == 1) {
                        AppPreferences.incrementAudioParentRecorder();
                    }
                    // && binds tighter than ||, so silence is tested on every pass while silent
                    // and otherwise on every 200th pass after the 200th, first at pass 400; with
                    // full 500-byte reads 200 passes are about 1.1 s.
                    if (silent || loopCount % 200 == 0 && loopCount > 200) {
                        silent = AudioUtils.isSilent(buffer, recordError);
                        // Escalation timed from windowStart: past 10 s each silent pass warns and
                        // sleeps 1 s, past 20 s the recorder is stopped and started once, and past
                        // 30 s it is rebuilt and the window starts over.
                        if(silent) {
                            if (silentCount == 0) {
                                windowStart = System.currentTimeMillis();
                            }
                            silentCount++;
                            if (AppUtils.isOlderThanSeconds(windowStart, 10)) {
                                if(!ScreenUtils.refreshDisplayState()) {
                                    logScreenOffStop();
                                }
                                if(AppPreferences.isSoundAlertEnabled()) {
                                    AppState.scheduleClientAlarm();
                                    if(CrashHandler.currentActivity != null && (snackbar == null || !snackbar.isShown())) {
                                        CrashHandler.currentActivity.runOnUiThread(this::showAudioWarningOnUi);
                                    }
                                }
                                ThreadPoolHelper.sleepMillis(1000);
                            }
                            // Tested before the 20 s check, so the stop/start branch only runs
                            // between 20 and 30 s of silence.
                            if (AppUtils.isOlderThanSeconds(windowStart, 30)) {
                                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
                                CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
                                UtilsFirebaseEvent.isBufferZeroCounterParentRecorder();
                                restartRecorder();
                                windowStart = 0;
                                silentCount = 0;
                                restarted = false;
                            } else {
                                if (!restarted && AppUtils.isOlderThanSeconds(windowStart, 20)) {
                                    try {
                                        restarted = true;
                                        // restarted is set before trying, so a stop/start that
                                        // throws falls back to a rebuild at most once per window.
                                        audioRecord.stop();
                                        audioRecord.startRecording();
                                    } catch (Throwable t) {
                                        restartRecorder();
                                    }
                                }
                            }
                        } else {
                            silentCount = 0;
                            restarted = false;
                            if (CrashHandler.currentActivity != null && snackbar != null && snackbar.isShown()) {
                                CrashHandler.currentActivity.runOnUiThread(this::dismissSnackbar);
                            }
                        }
                    }
                    // recordError is now the count of bytes just read, passed on to scaling and
                    // sending.
                    buffer = AudioUtils.scalePcmVolume(buffer, recordError, volume);
                    if (volume == 0) {
                        ThreadPoolHelper.sleepMillis(1000);
                    }
                    // isZero false lets a successful send close the error window.
                    sendPacket(recordError, false);
                } catch (IOException | NullPointerException t) {
                    if (t.getMessage() != null
                            && !t.getMessage().contains("unreachable")
                            && !t.getMessage().contains("Operation not permitted")
                            && (WifiHelper.isCellularConnected() || WifiHelper.isVpnActive())) {

                        resetSocket();
                        if (running) {
                            if(errorSince == 0) {
                                errorSince = System.currentTimeMillis();
                            }
                        }
                        // Example: failures starting at t=0 s with no successful send in between
                        // stop the session at the first failure after t=180 s.
                        if (running && AppUtils.isOlderThanSeconds(errorSince, 180)) {
                            CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
                            CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
                            CrashHandler.recordError(t);
                            logStopError();
                            stopRecording(CrashHandler.appContext);
                        }
                    }
                    ThreadPoolHelper.sleepMillis(2000);
                } catch (Throwable t) {
                    if (running) {
                        if(errorSince == 0) {
                            errorSince = System.currentTimeMillis();
                        }
                    }
                    if (running && AppUtils.isOlderThanSeconds(errorSince, 180)) {
                        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
                        CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
                        CrashHandler.recordError(t);
                        logStopError();
                        stopRecording(CrashHandler.appContext);
                    }
                    emptyReadStart = 0;
                }
            }
        } catch (Throwable e) {
            if (running) {
                ThreadPoolHelper.sleepMillis(1000);
            }
            if (running) {
                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
                CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
                CrashHandler.recordError(e);
                logStopError();
                stopRecording(CrashHandler.appContext);
            }
        } finally {
            // Whenever the task ends with running still set, such as the loop breaking on a null
            // recorder, stop so shared state is cleared.
            if (running) {
                stopRecording(CrashHandler.appContext);
            }
        }
    };

    /**
     * Closes the socket, waits 2 s and opens a new one; if that fails socket stays null, so the
     * next send throws a NullPointerException that the loop catches.
     */
    public final void resetSocket() {
        try {
            if (socket != null) {
                socket.close();
                ThreadPoolHelper.sleepMillis(2000);
            }
        } finally {
            socket = null;
        }
        try {
            socket = new DatagramSocket();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            logStopError();
        }
    }

    /**
     * readCount is the number of buffer bytes to send. In the background nothing is sent and the
     * method waits 2.5 s, leaving errorSince as is; the cloud device name routes to sendToCloud,
     * anything else goes raw to address and port.
     */
    public final void sendPacket(int readCount, boolean isZero) throws IOException {
        if(AppState.inBackground) {
            ThreadPoolHelper.sleepMillis(2500);
            return;
        } else if("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
            sendToCloud(AppPreferences.getUuidServer(), buffer, readCount);
        } else {
            if (packet == null) {
                packet = new DatagramPacket(buffer, readCount, address, port);
            } else {
                packet.setData(buffer, 0, readCount);
                packet.setPort(port);
            }
            socket.send(packet);
        }
        // Sends from empty reads pass isZero true so they never close an error window.
        if(!isZero) {
            errorSince = 0;
        }
    }

    /**
     * Sends one JSON datagram to port 12345 of the host taken from AppState.lastError with its
     * http or https prefix removed; with no such value it returns without sending.
     */
    public final void sendToCloud(String serverUuid, byte[] data, int count) {
        try {
            if(cloudAddress == null) {
                String baseUrl = AppState.lastError;
                if(baseUrl == null) return;
                cloudAddress = InetAddress.getByName(baseUrl.replace("https://", "").replace("http://", ""));
            }
            json.put("targetUuid", serverUuid);
            // Base64 without padding or line breaks: 500 bytes give 664 characters for the first
            // 498 plus 3 for the last two, 667 in all. While silent it waits 1 s and puts null,
            // which org.json treats as removing data, leaving only targetUuid.
            if(!silent) {
                json.put("data", Base64.encodeToString(data, 0, count, Base64.NO_PADDING | Base64.NO_WRAP));
            } else {
                ThreadPoolHelper.sleepMillis(1000);
                json.put("data", (String) null);
            }
            byte[] bytes = json.toString().getBytes();
            if (cloudPacket == null) {
                cloudPacket = new DatagramPacket(bytes, bytes.length, cloudAddress, 12345);
            } else {
                cloudPacket.setData(bytes, 0, bytes.length);
                cloudPacket.setAddress(cloudAddress);
                cloudPacket.setPort(12345);
            }
            socket.send(cloudPacket);
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            // A NullPointerException is dropped above without this reset; other failures force a
            // fresh lookup, and only messages outside the listed network conditions are recorded.
            cloudAddress = null;
            if(e.getMessage() != null && !e.getMessage().contains("Software caused connection abort")
                    && !e.getMessage().contains("No route to host")
                    && !e.getMessage().contains("unreachable")
                    && !e.getMessage().contains("No address associated")
                    && !e.getMessage().contains("Socket closed")
                    && !e.getMessage().contains("Socket is closed")
                    && !e.getMessage().contains("Bad file descriptor")
                    && !e.getMessage().contains("Permission denied")
                    && !e.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(e);
            }
        }
    }

    /**
     * Both message helpers post to ClientActivity's handler only while running, so nothing is
     * posted once a stop has cleared the flag.
     */
    public final void logStopError() {
        if(running) {
            AppUtils.postMessage(ClientActivity.handler, "STOP_AUDIO_PARENT_ERROR");
        }
    }

    public final void logScreenOffStop() {
        if(running) {
            AppUtils.postMessage(ClientActivity.handler, "AUDIO_STOP_WITH_SCREEN_OFF");
        }
    }

    /**
     * Returns at once when already running. Otherwise a still-live previous thread is stopped and
     * joined for up to 2 s, then, under lock with running checked again, running is set and a
     * daemon, max-priority thread is started on recordTask.
     */
    public boolean start(Context context) {
        if(running) return true;
        Thread oldThread;
        synchronized (lock) {
            if(running) return true;
            oldThread = this.thread;
        }
        if (oldThread != null && oldThread.isAlive()) {
            stop(context);
            try {
                oldThread.join(2000);
            } catch (Throwable ignored) {}
        }
        synchronized (lock) {
            if(running) return true;
            try {
                running = true;
                thread = new Thread(recordTask, "runnableAudioParentRecorder");
                try {
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MAX_PRIORITY);
                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                }
                thread.start();
                MediaSaver.stopOtherAudio(context);
                return true;
            } catch (OutOfMemoryError oom) {
                thread = null;
                if (!ThreadPoolHelper.executeQuietly(recordTask)) {
                    running = false;
                    return false;
                }
                MediaSaver.stopOtherAudio(context);
                return true;
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                running = false;
                thread = null;
                return true;
            }
        }
    }

    /**
     * With no recorder it builds the voice-communication one; an existing recorder is restarted,
     * and if that throws it is released and replaced by a new voice-communication recorder, which
     * may be null.
     */
    public final void initRecorder() {
        if(audioRecord == null) {
            audioRecord = createRecorderVoiceComm();
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (Throwable t) {
            CrashHandler.setCustomValue("z_audioBabyRecorder init1", "recordFailed " + t.getMessage() + " " + CrashHandler.stackTraceText(t));
            audioRecord.release();
            audioRecord = createRecorderVoiceComm();
        }
    }

    /**
     * Clears running first so the loop and watchdog wind down, and closes the socket and stops the
     * recorder before taking lock, since the loop may hold lock during a read; release and reset
     * of shared state then happen under lock, and shutdownNow interrupts a running watchdog pass.
     */
    public void stop(Context context) {
        running = false;
        if(socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {}
        }
        if(audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Throwable ignored) {}
        }
        synchronized (lock) {
            running = false;
            try {
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler.shutdownNow();
                }
            } catch (Throwable ignored) {}
            scheduler = null;
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } catch (Throwable ignored) {}
            audioRecord = null;
            socket = null;
            packet = null;
            MediaSaver.resetAudioRoute(context);
        }
    }

    /**
     * Same steps as stop; recordTask calls this one when it gives up on the session.
     */
    public void stopRecording(Context context) {
        running = false;
        if(socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {}
        }
        if(audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Throwable ignored) {}
        }
        synchronized (lock) {
            running = false;
            try {
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler.shutdownNow();
                }
            } catch (Throwable ignored) {}
            scheduler = null;
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } catch (Throwable ignored) {}
            audioRecord = null;
            socket = null;
            packet = null;
            MediaSaver.resetAudioRoute(context);
        }
    }

    // Tries each recorder configuration in turn until one starts.
    public final void initAudioRecord() {
        // Order: voice communication or restart of an existing recorder, MIC with
        // CHANNEL_CONFIGURATION_MONO, MIC, DEFAULT source and encoding, builder with MIC, builder
        // defaults; each runs only while audioRecord is still null. Every caller holds lock, and
        // the last two steps can rethrow.
        initRecorder();
        if(audioRecord == null) {
            audioRecord = createRecorderMicLegacyMono();
        }
        if(audioRecord == null) {
            audioRecord = createRecorderMic();
        }
        if(audioRecord == null) {
            audioRecord = createRecorderDefault();
        }
        if(audioRecord == null){
            audioRecord = createRecorderBuilder();
        }
        if(audioRecord == null) {
            audioRecord = createRecorderFallback();
        }
        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
        CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
    }

    /**
     * Shows a 5 s warning built from the audio warning title and message, keeping the Snackbar so
     * repeats are skipped while it shows; callers run this through runOnUiThread.
     */
    public final void showAudioWarning() {
        snackbar = CrashHandler.currentActivity.showTimedSnackbar("⚠️ 🎤 " + AppUtils.getStringSafe(R.string.audioWarningTitle) + "\n\n" +
                AppUtils.getStringSafe(R.string.audioWarningMessage), 5000);
    }

    public final void showAudioWarningOnUi() {
        snackbar = CrashHandler.currentActivity.showTimedSnackbar("⚠️ 🎤 " + AppUtils.getStringSafe(R.string.audioWarningTitle) + "\n\n" +
                AppUtils.getStringSafe(R.string.audioWarningMessage), 5000);
    }

    public final void dismissSnackbar() {
        snackbar = SnackbarHelper.dismissSafely(CrashHandler.currentActivity, snackbar);
    }

    /**
     * 0 and the AudioRecord codes ERROR (-1), ERROR_BAD_VALUE (-2), ERROR_INVALID_OPERATION (-3)
     * and ERROR_DEAD_OBJECT (-6) each get their own report; other negatives are reported with
     * their value, and positive counts report nothing.
     */
    public final void handleErrorCode(int recordError) {
        if (recordError == 0) {
            reportZeroError();
            return;
        }
        if (recordError == -3) {
            reportInvalidOperationError();
            return;
        }
        if (recordError == -2) {
            reportBadValueError();
            return;
        }
        if (recordError == -6) {
            reportDeadObjectError();
            return;
        }
        if (recordError == -1) {
            reportError();
            return;
        }
        if (recordError < 0) {
            reportNegativeError(recordError);
        }
    }

    /**
     * Records crash values, restarts the empty-read timer, posts the screen-off message and waits
     * 2 s; then, if still running, the old recorder is released under lock and the fallback chain
     * runs again. running is checked before and inside lock so a stop during the wait wins.
     */
    public final void restartRecorder() {
        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentRecorder", "" + executionCount);
        CrashHandler.setCustomValue("z_audioTimeParentRecorder", AppUtils.formatElapsedEnglish(startTime));
        emptyReadStart = 0;
        logScreenOffStop();
        ThreadPoolHelper.sleepMillis(2000);
        if(!running) return;
        synchronized (lock) {
            if(!running) return;
            if(audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Throwable ignored) {}
                audioRecord = null;
            }
            initAudioRecord();
        }
    }

    /**
     * Only with the display marked off does it post the screen-off message and wait 2 s; otherwise
     * it returns at once.
     */
    public final void logAndWait() {
        if(!ScreenUtils.displayOn) {
            logScreenOffStop();
            ThreadPoolHelper.sleepMillis(2000);
        }
    }

    /**
     * If the screen is off it posts the message and gives the loop 5 s more; if the loop counted a
     * pass meanwhile nothing is done, otherwise an existing recorder is released and rebuilt under
     * lock. A null recorder is left to the loop, which retries it itself.
     */
    public void recoverStuck() {
        int lastIteration = loopCount;
        emptyReadStart = 0;
        if(!ScreenUtils.refreshDisplayState()) {
            logScreenOffStop();
            ThreadPoolHelper.sleepMillis(5000);
        }
        if(lastIteration != loopCount) return;
        if(audioRecord != null) {
            synchronized (lock) {
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                    } catch (Throwable ignored) {}
                    audioRecord = null;
                }
                initAudioRecord();
            }
        }
    }

    // Returns true when the read yielded no audio; escalates the recovery the longer that lasts.
    public final boolean handleReadResult(int recordError) throws Exception {
        // Once stopped, the read counts as handled and nothing is sent.
        if(!running) return true;
        // The first read of a stretch starts the 10 s timer and takes a fresh buffer of min(500,
        // platform size); during those 10 s each read only calls logAndWait.
        if(recordError <= 0) {
            if(emptyReadStart == 0) {
                emptyReadStart = System.currentTimeMillis();
                bufferSize = Math.min(500, AudioUtils.getRecordBufferSize());
                buffer = new byte[bufferSize];
            }
            if(!AppUtils.isOlderThanSeconds(emptyReadStart, 10)) {
                logAndWait();
            } else {
                // Each full 10 s stretch resets the timer and raises the step: 1 stops and starts
                // the same recorder, 2 rebuilds it, 3 switches to the full platform buffer and
                // rebuilds when sizes differ, otherwise the count resets and the code is reported.
                // Example: with a platform size of 3584, bufferSize is 500, so step 3 moves to
                // 3584 bytes.
                emptyReadStart = 0;
                emptyReadCount++;
                if(emptyReadCount == 1){
                    if(!ScreenUtils.refreshDisplayState()) {
                        logScreenOffStop();
                        ThreadPoolHelper.sleepMillis(2000);
                    }
                    audioRecord.stop();
                    audioRecord.startRecording();
                } else if(emptyReadCount == 2){
                    restartRecorder();
                } else if(emptyReadCount >= 3){
                    if (emptyReadCount == 3 && bufferSize != AudioUtils.getRecordBufferSize()) {
                        bufferSize = AudioUtils.getRecordBufferSize();
                        buffer = new byte[bufferSize];
                        restartRecorder();
                    } else {
                        emptyReadCount = 0;
                        handleErrorCode(recordError);
                    }
                }
            }
            // Empty reads still send the whole buffer, flagged as zero so the error window stays
            // open.
            sendPacket(buffer.length, true);
            return true;
        }
        emptyReadStart = 0;
        emptyReadCount = 0;
        return false;
    }

    /**
     * VOICE_COMMUNICATION at 44100 Hz, mono, 16-bit PCM with the platform buffer size. It is
     * started only when it reports the stopped state; otherwise, or on any error, it is released
     * and null returned, with progress and failures written to this configuration's crash-report
     * custom value.
     */
    public final AudioRecord createRecorderVoiceComm() {
        AudioRecord r = null;
        try {
            r = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue("z_audioParentRecorder init1", "created " + AppUtils.formatElapsedEnglish(startTime));
            if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                r.startRecording();
                CrashHandler.setCustomValue("z_audioParentRecorder init1", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
            } else {
                r.release();
                r = null;
            }
            return r;
        } catch(Throwable t) {
            if(r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioParentRecorder init1", t.getMessage() + " " + CrashHandler.stackTraceText(t));
            return null;
        }
    }

    /**
     * Same pattern with the MIC source and the CHANNEL_CONFIGURATION_MONO constant.
     */
    public final AudioRecord createRecorderMicLegacyMono() {
        AudioRecord r = null;
        try {
            r = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue("z_audioParentRecorder init2", "created " + AppUtils.formatElapsedEnglish(startTime));
            if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                r.startRecording();
                CrashHandler.setCustomValue("z_audioParentRecorder init2", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
            } else {
                r.release();
                r = null;
            }
            return r;
        } catch(Throwable t) {
            if(r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioParentRecorder init2", t.getMessage() + " " + CrashHandler.stackTraceText(t));
            return null;
        }
    }

    /**
     * Same pattern with the MIC source and CHANNEL_IN_MONO.
     */
    public final AudioRecord createRecorderMic() {
        AudioRecord r = null;
        try {
            r = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue("z_audioParentRecorder init3", "created " + AppUtils.formatElapsedEnglish(startTime));
            if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                r.startRecording();
                CrashHandler.setCustomValue("z_audioParentRecorder init3", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
            } else {
                r.release();
                r = null;
            }
            return r;
        } catch(Throwable t) {
            if(r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioParentRecorder init3", t.getMessage() + " " + CrashHandler.stackTraceText(t));
            return null;
        }
    }

    /**
     * Same pattern with the DEFAULT source and ENCODING_DEFAULT; below API 23 a failure is
     * rethrown instead of returning null, ending the fallback chain.
     */
    public final AudioRecord createRecorderDefault() {
        AudioRecord r = null;
        try {
            r = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_DEFAULT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue("z_audioParentRecorder init4", "created " + AppUtils.formatElapsedEnglish(startTime));
            if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                r.startRecording();
                CrashHandler.setCustomValue("z_audioParentRecorder init4", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
            } else {
                r.release();
                r = null;
            }
            return r;
        } catch (Throwable t) {
            if(r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioParentRecorder init4", t.getMessage() + " " + CrashHandler.stackTraceText(t));
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw t;
            }
            return null;
        }
    }

    /**
     * From API 23 only, the same pattern through AudioRecordBuilders.newBuilder() with MIC, 44100
     * Hz, mono 16-bit PCM and the platform buffer size; older versions get null.
     */
    public final AudioRecord createRecorderBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioRecord r = null;
            try {
                NoOp.doNothing();
                r = AudioRecordBuilders.newBuilder()
                        .setAudioSource(MediaRecorder.AudioSource.MIC)
                    .setAudioFormat(
                            new AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(44100)
                                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                                    .build()
                    )
                    .setBufferSizeInBytes(AudioUtils.getRecordBufferSize())
                    .build();
                CrashHandler.setCustomValue("z_audioParentRecorder init5", "created " + AppUtils.formatElapsedEnglish(startTime));
                if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    r.startRecording();
                    CrashHandler.setCustomValue("z_audioParentRecorder init5", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                } else {
                    r.release();
                    r = null;
                }
                return r;
            } catch (Throwable t) {
                if(r != null) {
                    try {
                        r.release();
                    } catch (Throwable ignored) {}
                }
                CrashHandler.setCustomValue("z_audioParentRecorder init5", t.getMessage() + " " + CrashHandler.stackTraceText(t));
                return null;
            }
        }
        return null;
    }

    /**
     * From API 23, a builder from AudioRecordBuilders.newBuilder() with nothing set; a failure
     * here is rethrown to initAudioRecord's caller, and older versions get null.
     */
    public final AudioRecord createRecorderFallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioRecord r = null;
            try {
                NoOp.doNothing();
                r = AudioRecordBuilders.newBuilder().build();
                CrashHandler.setCustomValue("z_audioParentRecorder init6", "created " + AppUtils.formatElapsedEnglish(startTime));
                if(r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    r.startRecording();
                    CrashHandler.setCustomValue("z_audioParentRecorder init6", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                } else {
                    r.release();
                    r = null;
                }
                return r;
            } catch (Throwable t) {
                if(r != null) {
                    try {
                        r.release();
                    } catch (Throwable ignored) {}
                }
                CrashHandler.setCustomValue("z_audioParentRecorder init6", t.getMessage() + " " + CrashHandler.stackTraceText(t));
                throw t;
            }
        }
        return null;
    }
}
