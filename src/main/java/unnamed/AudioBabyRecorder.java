/*
 * Streams live microphone audio from an AudioRecord to remote clients over UDP and, when a pipe is
 * open, into a PipedInputStream for in-process readers. start() launches recordLoop on its own
 * thread. That loop binds the socket, builds a recorder through a chain of fallback
 * configurations, starts a listener that updates client ports from LISTEN4G datagrams, and
 * schedules a watchdog that rebuilds the recorder when reads stop advancing. Each chunk read goes
 * through sendBuffer to every entry in AppState.clientAddresses, as a raw datagram or, for keys
 * containing a dash, as a JSON relay message. Empty reads, long silence and send errors escalate
 * from filler packets to recorder restarts and finally to stop() or stopAndResetPort().
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audiobaby.AudioBabyResponse;
import com.obmevia.babycam.domain.audiobaby.AudioBabyStatus;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The recorder, pipes, port, targetAddress and running flag are static, so every instance and
 * every caller shares one capture stream. The socket, buffers, counters and scheduler belong to
 * the instance whose thread runs recordLoop.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class AudioBabyRecorder {
    // Tiempos (ms)
    private static final long STALL_WATCHDOG_SLEEP_MS = 5_000;
    // Second wait used by the watchdog: after a stalled reset, reads must stay frozen this long
    // more before the pipes are closed.
    private static final long RECORDER_STUCK_LONG_SLEEP_MS = 5_000;
    // Pause before falling back to the full recorder chain in recordLoop, and before the in-place
    // restart on the first ten-second window of empty reads when the screen is off.
    private static final long RECORDER_RELEASE_SLEEP_MS = 2_000;
    // Wait inside resetRecorder when the display is off, giving the record loop a chance to read
    // again before the recorder is rebuilt.
    private static final long RECORDER_NODATA_SLEEP_MS = 5_000;
    // How long recordLoop waits when it finds no recorder before it checks again and tries to
    // build one.
    private static final long RECORDER_NODATA_WARNING_SLEEP_MS = 3_000;
    // Delay in restartRecorder before the recorder is replaced, and in handleScreenOff on each
    // empty read while the screen is off.
    private static final long RECORDER_RESET_SLEEP_MS = 2_000;
    // While the app is in the background, each sendBuffer call sleeps this long and drops its
    // chunk, which throttles the record loop.
    private static final long RECORDER_SLOW_SEND_SLEEP_MS = 2_500;
    // One-second sleep on each silence check once silence has lasted ten seconds, and before each
    // relayed packet sent with no audio data.
    private static final long RECORDER_ZERO_BUFFER_WARNING_SLEEP_MS = 1_000;
    // Pause before a fatal error is reported and the stream is torn down, in both catch paths of
    // recordLoop.
    private static final long RECORDER_FALLBACK_SLEEP_MS = 1_000;
    // Gap between closing the old socket and binding a new one in resetSocket.
    private static final long SOCKET_RELISTEN_DELAY_MS = 2_000;
    // Sleep after every failed send to one client, including failures whose message is ignored, so
    // a failing destination slows the whole loop.
    private static final long SOCKET_FALLBACK_MONITOR_SLEEP_MS = 2_000;

    // recordLoop and resetSocket try to bind this local port first and fall back to an ephemeral
    // port when it is taken.
    private static final int SOCKET_SOURCE_PORT = 50001;
    // Default destination port written by process(). A client's LISTEN4G datagram later replaces
    // it with the port the client actually sends from.
    private static final int SOCKET_TARGET_PORT = 50001;
    // Eight ASCII characters, matching the 8-byte receive buffer in receiveListenLoop, so a
    // datagram that starts with the marker is caught whole.
    private static final String BROADCAST_DISCOVERY_MARKER = "LISTEN4G";

    // Errors must have lasted this long since errorStart, with no real chunk delivered in between,
    // before the loop gives up and calls stopAndResetPort.
    private static final long ERROR_RECOVERY_THRESHOLD_SECONDS = 180;
    // Silence longer than this sends a filler packet, rebuilds the recorder and restarts the
    // silence timer.
    private static final long ZERO_BUFFER_RESTART_SECONDS = 30;
    // Once silence passes this mark, the recorder gets one in-place stop and startRecording per
    // silent stretch, guarded by the restarted flag.
    private static final long ZERO_BUFFER_STOP_AUDIO_SECONDS = 20;
    // Threshold for the silence warning, and the length of each window of empty reads in
    // handleEmptyRead before recovery escalates.
    private static final long ZERO_BUFFER_WARNING_SECONDS = 10;
    // The watchdog rebuilds the recorder only on every second stalled check. With 2, stalled
    // checks 2, 4, 6 trigger a reset and 1, 3, 5 do not.
    private static final int STALL_WATCHDOG_IDLE_CHECK_MODULO = 2;

    // Upper bound for the working buffer. Every read asks for exactly this many bytes, whatever
    // the buffer was resized to.
    private static final int BASE_BUFFER_SIZE_MAX_BYTES = 500;
    // Silence is sampled only on reads whose count is a multiple of 200 and above 200. Once a
    // sample finds silence, every read is checked until sound returns.
    private static final int SILENCE_CHECK_EVERY_READS = 200;
    // readCount wraps to 1 here rather than overflowing into negative values, which would break
    // the modulo checks in the loop.
    private static final int MAX_READ_COUNT = Integer.MAX_VALUE;
    // When the listener thread has died, the loop restarts it on reads that are multiples of this
    // value.
    private static final int READ_COUNTER_RELISTEN_INTERVAL = 2_000;
    // The listener is not restarted at or below this count. Read 2000 is skipped and 4000 is the
    // first that can restart it.
    private static final int READ_COUNTER_MIN_RELISTEN = 2_000;

    // Labels for the read error reports built in the report* methods.
    private static final String REC_ERROR = "ERROR";
    private static final String REC_ERROR_BAD_VALUE = "ERROR_BAD_VALUE";
    private static final String REC_ERROR_DEAD_OBJECT = "ERROR_DEAD_OBJECT";
    private static final String REC_ERROR_INVALID_OPERATION = "ERROR_INVALID_OPERATION";
    private static final String REC_RECORD_ERROR = "recordError < 0";
    private static final String REC_ZERO = "0";

    // Crash-report key under which createMicRecorder and ensureRecorderStarted record how the
    // primary recorder was created or why it failed.
    private static final String BUFFER_ZERO_COUNT_KEY = "z_audioBabyRecorder init1";

    public static boolean gotPacket;

    // Read and replaced under lock by the record loop, the restart paths and the teardown methods.
    // It is null whenever no recorder could be built.
    public static AudioRecord recorder;
    // Read end of the local pipe. It is null until openPipes runs and again after closePipes.
    public static InputStream getInputStream() {
        return pipeIn;
    }

    // Local port the socket is bound to. It is SOCKET_SOURCE_PORT unless that bind failed, and
    // updatePort keeps it current.
    public static int port = SOCKET_SOURCE_PORT;
    public static int getPort() {
        return port;
    }

    // Resolved relay server used by sendToTarget. It is cleared at each recordLoop start and after
    // any failed relay send, so the host is resolved again.
    public static InetAddress targetAddress;

    // Pipe pair fed by sendBuffer. A null pipeIn means no local consumer, and recordLoop exits
    // when that holds and the client map is empty.
    public static PipedInputStream pipeIn;
    public static PipedOutputStream pipeOut;

    // Guards the recorder during reads, creation and release, and serializes start, stop and the
    // restart paths.
    public final Object lock = new Object();
    public Thread thread = null;

    // Polled by the record, listener and watchdog loops. stop and stopAndResetPort clear it before
    // any resource is closed, so those loops wind down.
    public static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    // Shared by the sender and the listener thread. Closing it is what ends a listener blocked in
    // receive.
    public DatagramSocket socket;
    // Reused for every raw send. Address and port are set per client, and the data is rebound to
    // the current buffer on each call.
    public DatagramPacket packet = null;
    // Reused for relay sends to the server in sendToTarget.
    public DatagramPacket jsonPacket = null;

    // Working read buffer. It is replaced whenever bufferSize changes and after each empty read.
    public byte[] buffer;
    public int bufferSize;
    // Counts recordLoop runs for this instance. It is attached to crash reports with the session's
    // elapsed time.
    public int executionCount = 0;
    // True only when the stream is running and both pipe ends exist, so a local reader can use it.
    public static boolean isActive() {
        return isRunning() && pipeIn != null && pipeOut != null;
    }

    // Time of the first error since the last real chunk reached a client. 0 means no error is
    // pending.
    public long errorStart = 0;
    // Start of the current recordLoop run. It is used in crash-report values as elapsed time.
    public long startTime = 0;
    public Snackbar snackbar;

    // Result of the last silence check. It also makes sendToTarget relay packets without audio
    // data.
    public boolean silent = false;
    // Consecutive silent checks. When it is 0, the next silent check starts the silence timer.
    public int soundCount = 0;
    // When the current silent stretch began.
    public long soundStart = 0;
    // Set after the one in-place restart allowed per silent stretch, and cleared when sound
    // returns or the recorder is rebuilt.
    public boolean restarted = false;
    // Start of the current run of empty reads. 0 means no run is open.
    public long zeroStart = 0;
    // Number of full ten-second windows of empty reads, which picks the next recovery step in
    // handleEmptyRead.
    public int zeroReads = 0;
    // Loop iterations, counted before each read, including empty ones. The watchdog treats a
    // frozen value as a stalled read.
    public int readCount = 0;
    // Reads that returned audio in this recordLoop run. The first one bumps a stored counter once
    // per run.
    public int sessionReads = 0;

    // Single-thread scheduler that runs watchdogTask. It is shut down by both teardown methods.
    public ScheduledExecutorService scheduler;

    /**
     * Starts or stops sending the microphone to a client (ip or cloud uuid): PLAY registers it as
     * a destination on the default audio port (its LISTEN4G packets then set the real port) and
     * starts recording; STOP removes it, and the record loop ends once no destination is left.
     */
    public static AudioBabyResponse process(AudioBabyRequest request) {
        // A request without a client key changes no state and is answered KO.
        if (request == null || request.getIp() == null) {
            return AudioBabyResponse.builder().status(AudioBabyStatus.KO).build();
        }
        if (AudioBabyStatus.STOP.equals(request.getStatus())) {
            AppState.clientAddresses.remove(request.getIp());
            return AudioBabyResponse.builder().status(AudioBabyStatus.STOP).build();
        }
        // The client is registered before the Wi-Fi helper starts, so a failed start still leaves
        // the entry in the map.
        AppState.putClientAddress(request.getIp(), SOCKET_TARGET_PORT);
        if (!AppState.wifiHelper.start()) {
            return AudioBabyResponse.builder().status(AudioBabyStatus.KO).build();
        }
        // The reply carries the full record buffer size so the client can size its playback
        // buffer.
        return AudioBabyResponse.builder().status(AudioBabyStatus.PLAY).buffer(AudioUtils.getRecordBufferSize()).build();
    }

    // Rebuilds the local pipe. Any previous pair is closed first, so at most one pair exists at a
    // time.
    public static void openPipes(boolean skipHeader) throws Exception {
        closePipes();
        try {
            // Capacity is twice the record buffer size. PipedOutputStream.write blocks while the
            // pipe is full, so a slow reader holds up sendBuffer.
            pipeIn = new PipedInputStream(AudioUtils.getRecordBufferSize() * 2);
            pipeOut = new PipedOutputStream(pipeIn);

            // A WAV header is written first unless the caller will supply its own.
            if (!skipHeader) AudioUtils.writeWavHeader(pipeOut);
        } catch (Throwable throwable) {
            // Pipe-state messages and errors with a null message are not recorded. Every failure
            // still closes both ends and is rethrown.
            String m = throwable.getMessage();
            if (m != null) { // no reportar falsos positivos si el pipe ya estaba cerrado
                if (m.contains("Pipe closed")
                        || m.contains("Pipe already connected")
                        || m.contains("Pipe is closed")
                        || m.contains("Pipe not connected")) {
                } else {
                    CrashHandler.recordError(throwable);
                }
            }
            closePipes();
            throw throwable;
        }
    }

    // The writer is closed before the reader. Each field is nulled in finally, so a failed close
    // still leaves the pipe marked closed.
    public static void closePipes() {
        try {
            if (pipeOut != null) pipeOut.close();
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        } finally {
            pipeOut = null;
        }

        try {
            if (pipeIn != null) pipeIn.close();
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        } finally {
            pipeIn = null;
        }
    }

    // A failure in stop, such as a recorder that never started, is ignored. A failure in release
    // propagates, but the field is nulled either way.
    public static void releaseRecorder() {
        try {
            if (recorder != null) recorder.stop();
        } catch (Throwable ignored) {
        }

        try {
            if (recorder != null) recorder.release();
        } finally {
            recorder = null;
        }
    }

    // Must run on the UI thread; the record loop posts it through runOnUiThread. The stored
    // snackbar lets later checks skip showing a second warning.
    public final void showMicWarning() {
        int duration = 5000;
        String message = "⚠️ 🎤 " + AppUtils.getStringSafe(R.string.micWarningTitle) + "\n\n" + AppUtils.getStringSafe(R.string.micWarningMessage);
        snackbar = CrashHandler.currentActivity.showTimedSnackbar(message, duration);
    }

    // Keeps whatever dismissSafely returns as the current snackbar.
    public final void dismissSnackbar() {
        snackbar = SnackbarHelper.dismissSafely(CrashHandler.currentActivity, snackbar);
    }

    // Body of the record thread. It binds the socket and builds a recorder under lock, starts the
    // listener and watchdog, then loops read → empty-read handling → silence handling → send until
    // running clears, no destination remains or recovery fails. Errors start a 180-second window,
    // filler sends keep clients fed, and an unrecoverable failure ends in stopAndResetPort.
    public final void recordLoop() {
        try {
            try {
                // Audio priority is best effort; a failure is only recorded.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
            }

            // Each run starts with no pending error, so an earlier run's errors don't shorten the
            // 180-second window.
            errorStart = 0;

            executionCount++;
            startTime = System.currentTimeMillis();

            // Binding and recorder creation happen under lock, so stop or a restart path on
            // another thread cannot release a recorder that is only half set up.
            synchronized (lock) {
                try {
                    // The fixed port is preferred. If it is in use, an ephemeral socket is bound
                    // and updatePort publishes the new port.
                    socket = new DatagramSocket(SOCKET_SOURCE_PORT);
                    updatePort(SOCKET_SOURCE_PORT);
                } catch (Throwable throwable) {
                    // If this bind also fails, the exception leaves the outer try and the run ends
                    // through the final catch.
                    socket = new DatagramSocket();
                    updatePort(socket.getLocalPort());
                }

                // recorder
                try {
                    // Tries the primary MIC recorder first. The full fallback chain runs only if
                    // that leaves no recorder or throws.
                    ensureRecorderStarted();

                    if (recorder == null) {
                        logAudioStopScreenOff();
                        ThreadPoolHelper.sleepMillis(RECORDER_RELEASE_SLEEP_MS);
                        createAnyRecorder();
                    }
                } catch (Throwable throwable) {
                    logAudioStopScreenOff();
                    ThreadPoolHelper.sleepMillis(RECORDER_RELEASE_SLEEP_MS);
                    createAnyRecorder();
                }
            }

            // Done outside the lock, after the recorder attempt.
            CrashHandler.logAudioCounters();

            // listen
            listenerActive = true;
            // The listener shares this socket and runs until the socket closes or running clears.
            // listenerActive is set first so the loop's restart check won't start a second one.
            ThreadPoolHelper.executeQuietly(this::receiveListenLoop);

            // Reads are capped at 500 bytes. A record buffer of 3584 gives bufferSize 500; one of
            // 320 gives 320.
            bufferSize = Math.min(BASE_BUFFER_SIZE_MAX_BYTES, AudioUtils.getRecordBufferSize());
            buffer = new byte[bufferSize];

            // Per-run counters start fresh. A null targetAddress forces the relay host to be
            // resolved again.
            silent = false;
            soundCount = 0;
            zeroStart = 0;
            readCount = 0;
            sessionReads = 0;
            targetAddress = null;

            // scheduler
            try {
                // The delay is STALL_WATCHDOG_SLEEP_MS / 1000 whole seconds, here 5. The task also
                // sleeps 5 s inside, so checks come roughly every 10 s. A value under 1000 ms
                // would truncate to 0, which scheduleWithFixedDelay rejects; that error would be
                // recorded and no watchdog would run.
                scheduler = Executors.newScheduledThreadPool(1);
                scheduler.scheduleWithFixedDelay(watchdogTask, 0,
                        STALL_WATCHDOG_SLEEP_MS / 1000, TimeUnit.SECONDS);
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
            }

            while (isRunning()) {
                try {
                    // Wraps before the increment below, so the count restarts at 2 instead of
                    // overflowing.
                    if (readCount == MAX_READ_COUNT) readCount = 1;

                    // With no remote client and no local pipe, nobody consumes audio, so the
                    // stream stops itself.
                    if (AppState.clientAddresses.isEmpty() && pipeIn == null) {
                        stop();
                        return;
                    }

                    // listener
                    if (!listenerActive && readCount % READ_COUNTER_RELISTEN_INTERVAL == 0 && readCount > READ_COUNTER_MIN_RELISTEN) {
                        listenerActive = true;
                        ThreadPoolHelper.executeQuietly(this::receiveListenLoop);
                    }

                    // With no recorder, waits 3 s in case a restart path on another thread
                    // supplies one, then tries to build one itself.
                    if (running && recorder == null) {
                        ThreadPoolHelper.sleepMillis(RECORDER_NODATA_WARNING_SLEEP_MS);

                        if (recorder == null) {
                            // A stop during the wait returns here, which skips the final
                            // stopAndResetPort.
                            if (!running) return;

                            // Only when remote config asks for it, schedules the server alarm and
                            // shows the mic warning unless one is already on screen.
                            if (RemoteConfigHelper.isStartActivityWithAlarmManagerWhenMicroError()) {
                                logAudioStopScreenOff();
                                AppState.scheduleServerAlarm();

                                if (CrashHandler.currentActivity != null && (snackbar == null || !snackbar.isShown())) {
                                    CrashHandler.currentActivity.runOnUiThread(this::showMicWarning);
                                }
                            }

                            createAnyRecorder();
                        }
                    }

                    // Counted before the read, so a read that blocks leaves the count frozen and
                    // the watchdog sees the stall.
                    readCount++;
                    final int recordError;

                    // Reading under lock keeps restartRecorder, resetRecorder and the locked part
                    // of the teardown from releasing the recorder mid-read. A missing recorder or
                    // a cleared flag ends the loop.
                    synchronized (lock) {
                        if (running && recorder != null)
                            recordError = recorder.read(buffer, 0, BASE_BUFFER_SIZE_MAX_BYTES);
                        else break;
                    }

                    // handleEmptyRead has already sent a filler packet for non-positive results,
                    // or seen that the stream is stopping.
                    if (handleEmptyRead(recordError)) {
                        // recreate buffer after handleEmptyRead logic
                        buffer = new byte[bufferSize];
                        continue;
                    }

                    sessionReads++;
                    if (sessionReads == 1) AppPreferences.incrementAudioBabyRecorder();

                    // && binds tighter than ||: once silent, every read is checked; otherwise only
                    // reads 400, 600, 800 and so on. recordError is the byte count read, so only
                    // fresh samples are examined.
                    if (silent || readCount % SILENCE_CHECK_EVERY_READS == 0 && readCount > SILENCE_CHECK_EVERY_READS) {
                        silent = AudioUtils.isSilent(buffer, recordError);

                        // Sound clears the silence state and removes any mic warning still on
                        // screen.
                        if (!silent) {
                            soundCount = 0;
                            restarted = false;
                            if (CrashHandler.currentActivity != null && snackbar != null && snackbar.isShown()) {
                                CrashHandler.currentActivity.runOnUiThread(this::dismissSnackbar);
                            }
                        } else {
                            if (soundCount == 0) {
                                soundStart = System.currentTimeMillis();
                            }

                            soundCount++;

                            // After 10 s of silence, every silent check reports screen-off if
                            // needed, may schedule the alarm and show the warning, then sleeps 1
                            // s.
                            if (AppUtils.isOlderThanSeconds(soundStart, (int) ZERO_BUFFER_WARNING_SECONDS)) {
                                if (!ScreenUtils.displayOn) logAudioStopScreenOff();
                                if (RemoteConfigHelper.isStartActivityWithAlarmManagerWhenMicroError()) {
                                    AppState.scheduleServerAlarm();

                                    if (CrashHandler.currentActivity != null && (snackbar == null || !snackbar.isShown())) {
                                        CrashHandler.currentActivity.runOnUiThread(this::showMicWarning);
                                    }
                                }
                                ThreadPoolHelper.sleepMillis(RECORDER_ZERO_BUFFER_WARNING_SLEEP_MS);
                            }

                            // After 30 s the recorder is rebuilt. A filler packet is sent first so
                            // clients keep receiving data during the 2-second restart delay.
                            if (AppUtils.isOlderThanSeconds(soundStart, (int) ZERO_BUFFER_RESTART_SECONDS)) {
                                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
                                CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                                UtilsFirebaseEvent.isBufferZeroCounterBabyRecorder();

                                sendBuffer(buffer.length, true);
                                restartRecorder();

                                soundStart = 0;
                                soundCount = 0;
                                restarted = false;
                            } else if (!restarted) {
                                boolean onlyOneInstance = AppUtils.isOlderThanSeconds(soundStart, (int) ZERO_BUFFER_STOP_AUDIO_SECONDS);

                                if (onlyOneInstance) {
                                    restarted = true;

                                    try {
                                        recorder.stop();
                                        recorder.startRecording();
                                    } catch (Throwable throwable) {
                                        sendBuffer(buffer.length, true);
                                        restartRecorder();
                                    }
                                }
                            }
                        }
                    }

                    // On success recordError holds the number of bytes read, so only those bytes
                    // are sent and piped.
                    sendBuffer(recordError, false);

                } catch (Throwable throwable) {
                    // A loop error opens the 180-second window on its first occurrence. Until the
                    // window passes, a filler packet keeps the stream alive and the loop goes on.
                    try {
                        if (running) {
                            if (errorStart == 0) errorStart = System.currentTimeMillis();
                        }

                        if (running && AppUtils.isOlderThanSeconds(errorStart, (int) ERROR_RECOVERY_THRESHOLD_SECONDS)) {
                            CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
                            CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                            CrashHandler.recordError(throwable);
                            logStopAudioError();
                            stopAndResetPort();
                        } else sendBuffer(buffer.length, true);

                        zeroStart = 0;
                    } catch (Throwable innerThrowable) {
                        if (running) ThreadPoolHelper.sleepMillis(RECORDER_FALLBACK_SLEEP_MS);
                        if (running) {
                            CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
                            CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                            CrashHandler.recordError(innerThrowable);
                            logStopAudioError();
                            stopAndResetPort();
                        }
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            if (running) ThreadPoolHelper.sleepMillis(RECORDER_FALLBACK_SLEEP_MS);
            if (running) {
                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
                CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                CrashHandler.recordError(throwable);
                logStopAudioError();
                stopAndResetPort();
            }
        }

        // Covers the loop exiting through its break while still running, e.g. with no recorder, so
        // port and resources are released.
        if (running) stopAndResetPort();
    }

    // True while a listener thread is alive. recordLoop and resetSocket set it before launching
    // one, and the listener clears it on exit.
    public boolean listenerActive = false;
    // Blocks on the shared socket and, for each datagram containing the marker from a client
    // already in the map, stores the sender's port as that client's destination. Any receive
    // error, such as the socket being closed by stop or resetSocket, ends the loop.
    public final void receiveListenLoop() {
        listenerActive = true;
        // Datagrams longer than 8 bytes are truncated to the marker length.
        byte[] listenBuffer = new byte[8];
        DatagramPacket packet = new DatagramPacket(listenBuffer, listenBuffer.length);

        while (isRunning()) {
            String content;
            try {
                if (running && socket != null) {
                    socket.receive(packet);
                    // Any incoming datagram clears the background flag, which lets sendBuffer send
                    // at full rate again.
                    AppState.inBackground = false;
                    content = new String(packet.getData(), StandardCharsets.UTF_8);
                    String host = packet.getAddress().getHostAddress();
                    // Only a client that asked for audio (an IPv6 one is kept in brackets) gets it.
                    if (content.contains(BROADCAST_DISCOVERY_MARKER)
                            && (AppState.clientAddresses.containsKey(host) || AppState.clientAddresses.containsKey("[" + host + "]")))
                        AppState.putClientAddress(host, packet.getPort());
                } else return;
            } catch (Throwable ignored) {
                // Any failure ends this listener. The record loop can start a new one later
                // through its relisten check.
                break;
            }
        }

        listenerActive = false;
    }

    // Rebuilds the socket after a send failure on cellular or VPN. Closing the old socket ends the
    // old listener. After 2 s a new socket is bound, preferring the fixed port, and a new listener
    // starts. If no socket can be bound, the stream is stopped.
    public final void resetSocket() {
        try {
            if (socket != null) {
                socket.close();
                ThreadPoolHelper.sleepMillis(SOCKET_RELISTEN_DELAY_MS);
            }
        } finally { socket = null; }

        // bind local
        try {
            socket = new DatagramSocket(SOCKET_SOURCE_PORT);
            updatePort(SOCKET_SOURCE_PORT);
        } catch (Throwable innerThrowable) {
            try {
                socket = new DatagramSocket();
                updatePort(socket.getLocalPort());
            } catch (Throwable innerInnerThrowable) {
                CrashHandler.recordError(innerInnerThrowable);
            }
        }

        if (socket == null) {
            logStopAudioError();
            stopAndResetPort();
        } else {
            // new listener
            listenerActive = true;
            ThreadPoolHelper.executeQuietly(this::receiveListenLoop);
        }
    }

    // Sends the first length bytes of buffer to every client, then writes them to the local pipe.
    // filler marks padding sends, which never clear errorStart, so only real audio proves the link
    // is healthy.
    public final void sendBuffer(int length, boolean filler) {
        try {
            // In the background the chunk is dropped entirely, for clients and pipe alike, and the
            // caller is slowed to one call per 2.5 s.
            if (AppState.inBackground) {
                ThreadPoolHelper.sleepMillis(RECORDER_SLOW_SEND_SLEEP_MS);
                return;
            }

            // The packet is rebound to the current buffer on each call because the buffer array is
            // replaced after empty reads and resizes.
            if (packet == null)
                packet = new DatagramPacket(buffer, length, null, SOCKET_TARGET_PORT);
            else packet.setData(buffer, 0, length);

            for (Map.Entry<String, IpPort> entry : AppState.clientAddresses.entrySet())
                try {
                    // Keys containing a dash go through the relay server; other keys need a
                    // resolved address and get the raw datagram.
                    if (entry.getKey().contains("-")) {
                        sendToTarget(entry.getKey(), buffer, length);
                    } else {
                        if (entry.getValue().getAddress() == null) continue;

                        packet.setAddress(entry.getValue().getAddress());
                        packet.setPort(entry.getValue().getPort());

                        // A closed or stopping socket stops the loop over the remaining clients.
                        if (running && socket != null) {
                            socket.send(packet);
                            if (!filler) errorStart = 0;
                        } else break;
                    }
                } catch (Throwable throwable) {
                    // Unreachable or not-permitted errors and errors with no message are ignored.
                    // Others trigger a socket rebuild only on cellular or VPN, and count toward
                    // the 180-second limit.
                    if (throwable.getMessage() != null) {
                        if (throwable.getMessage().contains("unreachable") ||
                                throwable.getMessage().contains("Operation not permitted")) {
                        } else if (WifiHelper.isCellularConnected() || WifiHelper.isVpnActive()) {
                            resetSocket();

                            if (running) {
                                if (errorStart == 0) errorStart = System.currentTimeMillis();
                            }

                            if (running && AppUtils.isOlderThanSeconds(errorStart, (int) ERROR_RECOVERY_THRESHOLD_SECONDS)) {
                                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
                                CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                                CrashHandler.recordError(throwable);
                                logStopAudioError();
                                stopAndResetPort();
                            }
                        }
                    }

                    // Every failed client send costs 2 s, so several failing clients add up, e.g.
                    // three cost 6 s per chunk.
                    ThreadPoolHelper.sleepMillis(SOCKET_FALLBACK_MONITOR_SLEEP_MS);
                }

            // The pipe is written only while pipeIn exists. A write failure closes both ends, and
            // the Wi-Fi helper stops when no client sockets remain.
            try {
                if (pipeIn != null) {
                    pipeOut.write(buffer, 0, length);
                    pipeOut.flush();
                }
            } catch (Throwable throwable) {
                closePipes();
                if (AppState.clientSockets.isEmpty()) AppState.wifiHelper.stop();
            }
        } catch (Throwable throwable) {
            // Nothing
        }
    }

    // Tries each recorder configuration in turn until one yields a started recorder. Each builder
    // returns null on a plain failure, but createRecorderMono below API 23 and
    // createRecorderBuilderDefault rethrow, so this can throw. recorder may still be null at the
    // end, which the record loop handles.
    public final void createAnyRecorder() {
        ensureRecorderStarted();

        // INIT 2: CHANNEL_CONFIGURATION_MONO MIC
        if (recorder == null) {
            recorder = createRecorder8Bit();
        }

        // INIT 3: VOICE_COMMUNICATION MIC
        if (recorder == null) {
            recorder = createRecorderVoiceRec();
        }

        // INIT 4: DEFAULT source, default encoding
        if (recorder == null) {
            recorder = createRecorderMono();
        }

        // INIT 5: CHANNEL_IN_MONO MIC (Public method exists in only in SDK >= 23)
        if (recorder == null) {
            recorder = createRecorderWithBuilder();
        }

        // INIT 6: default builder (Public method exists in only in SDK >= 23)
        if (recorder == null) {
            recorder = createRecorderBuilderDefault();
        }

        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
        CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
    }

    // Relays one chunk through the server as JSON on the shared socket. The server host is taken
    // from the URL with its scheme removed and resolved once. The buffer parameter shadows the
    // field, so reassigning it to the JSON bytes leaves the audio buffer untouched.
    public final void sendToTarget(String uuid, byte[] buffer, int length) {
        try {
            if (targetAddress == null) {
                // With no server URL configured, the chunk is dropped for this client.
                if (DeviceSocket.getServerUrl() == null)
                    return;

                targetAddress =  InetAddress.getByName(DeviceSocket.getServerUrl()
                        .replace("https://", "")
                        .replace("http://", ""));
            }

            // The shared json object is reused: targetUuid is overwritten for each client.
            json.put("targetUuid", uuid);

            // Audio goes as unpadded, unwrapped Base64. While silent, the sender waits 1 s and
            // puts null, which org.json treats as removing the data key, so the packet carries
            // only targetUuid.
            if (!silent)
                json.put("data", Base64.encodeToString(buffer, 0, length, Base64.NO_PADDING | Base64.NO_WRAP));
            else {
                ThreadPoolHelper.sleepMillis(RECORDER_ZERO_BUFFER_WARNING_SLEEP_MS);
                json.put("data", null);
            }

            buffer = json.toString().getBytes();

            if (jsonPacket == null) {
                jsonPacket = new DatagramPacket(buffer, buffer.length,
                        targetAddress, 12345);
            } else {
                jsonPacket.setData(buffer, 0, buffer.length);
                jsonPacket.setAddress(targetAddress);
                jsonPacket.setPort(12345);
            }

            // Goes out through the same socket as raw sends, so it uses the local port announced
            // to clients.
            socket.send(jsonPacket);
        } catch (NullPointerException throwable) {
            // Nada
        } catch (Throwable ex) {
            // Any failure drops the cached address so the next relay resolves it again. Routine
            // network messages are not recorded.
            targetAddress = null;
            if (ex.getMessage() != null &&
                    !ex.getMessage().contains("Software caused connection abort") &&
                    !ex.getMessage().contains("No route to host") &&
                    !ex.getMessage().contains("unreachable") &&
                    !ex.getMessage().contains("No address associated") &&
                    !ex.getMessage().contains("Socket closed") &&
                    !ex.getMessage().contains("Socket is closed") &&
                    !ex.getMessage().contains("Bad file descriptor") &&
                    !ex.getMessage().contains("Permission denied") &&
                    !ex.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(ex);
            }
        }
    }

    // Shared by every relay send. It holds at most targetUuid and data.
    public final JSONObject json = new JSONObject();

    // Posts to the server activity only while running, so teardown triggered by a stop already in
    // progress adds no message.
    public final void logStopAudioError() {
        if (running) {
            AppUtils.postMessage(ServerActivity.handler, "STOP_AUDIO_ERROR");
        }
    }

    public final void logAudioStopScreenOff() {
        if (running) {
            AppUtils.postMessage(ServerActivity.handler, "AUDIO_STOP_WITH_SCREEN_OFF");
        }
    }

    // Only a port other than the default is published to PortManager and logged, on a pool thread.
    public void updatePort(int p) {
        port = p;

        if (SOCKET_SOURCE_PORT != p) {
            PortManager.udpAudioPort = p;
            ThreadPoolHelper.executeQuietly(PortManager::logAudioPortChanged);
        }
    }

    // Idempotent: returns true at once while running. A previous thread still alive is stopped and
    // joined for up to 2 s before a new one starts. running is set before the thread exists and is
    // cleared again only if neither a thread nor the pool can take recordTask.
    public boolean start() {
        if (running) return true;

        Thread oldThread;
        synchronized (lock) {
            if (running) return true;

            oldThread = thread;
        }

        // The join happens outside the lock so the old thread's own teardown can take the lock.
        if (oldThread != null && oldThread.isAlive()) {
            stop();

            try {
                oldThread.join(2000);
            } catch (Throwable ignored) {
                // nothing
            }
        }

        synchronized (lock) {
            if (running) return true;

            try {
                running = true;
                thread = new Thread(recordTask, "runnableAudioBabyRecorder");
                try {
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MAX_PRIORITY);
                } catch (Throwable throwable) {
                    CrashHandler.recordError(throwable);
                }
                thread.start();
                return true;
            } catch (OutOfMemoryError error) {
                thread = null;
                if (ThreadPoolHelper.executeQuietly(recordTask)) return true;

                running = false;
                return false;
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
                running = false;
                thread = null;
                return false;
            }
        }
    }

   // Creates the primary recorder if none exists. Otherwise it restarts recording on the existing
   // one, and on failure records why, releases it and creates a new primary one. A failing release
   // is not caught here and propagates to the caller.
   public final void ensureRecorderStarted() {
        if (recorder == null) {
            recorder = createMicRecorder();
        } else {
            try {
                recorder.startRecording();
            } catch (Throwable throwable) {
                CrashHandler.setCustomValue(BUFFER_ZERO_COUNT_KEY, "recordFailed " + throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
                recorder.release();
                recorder = createMicRecorder();
            }
        }
    }

    // Sets running false first so all loops wind down. The socket is closed and the recorder
    // stopped before the lock is taken. Under the lock the scheduler is shut down, the recorder
    // released, the pipes closed and the global client map cleared. Unlike stopAndResetPort, the
    // UDP port is not reopened.
    public void stop() {
        running = false;

        if (socket != null) {
            try { socket.close();
            } catch (Throwable ignored) {
            }
        }

        if (recorder != null) {
            try { recorder.stop();
            } catch (Throwable ignored) {
            }
        }

        synchronized (lock) {
            running = false;
            try {
                if (scheduler != null) {
                    // shutdownNow also interrupts a watchdog run that is sleeping mid-check.
                    scheduler.shutdown();
                    scheduler.shutdownNow();
                }
            } catch (Throwable ignored) {
            }

            scheduler = null;

            try {
                if (recorder != null) {
                    recorder.release();
                }
            } catch (Throwable ignored) {
            }

            recorder = null;
            socket = null;

            closePipes();

            try {
                AppState.clientAddresses.clear();
            } catch (Throwable ignored) {
            }

            packet = null;
        }
    }

    // Maps a non-positive read result to a crash report. -3, -2, -6 and -1 are AudioRecord's
    // ERROR_INVALID_OPERATION, ERROR_BAD_VALUE, ERROR_DEAD_OBJECT and ERROR codes. Other negatives
    // are reported with their value, and positive counts are ignored.
    public final void handleReadResult(int recordError) {
        if (recordError == 0) {
            reportZeroResult();
        } else if (recordError == -3) {
            reportInvalidOperation();
        } else if (recordError == -2) {
            reportBadValue();
        } else if (recordError == -6) {
            reportDeadObject();
        } else if (recordError == -1) {
            reportRecordError();
        } else if (recordError < 0) {
            reportNegativeResult(recordError);
        }
    }

    // Reports a read that returned no bytes as "AudioRecord.0".
    public static void reportZeroResult() {
        CrashHandler.recordError(new Exception("AudioRecord." + REC_ZERO));
    }

    public static void reportInvalidOperation() {
        CrashHandler.recordError(new Exception("AudioRecord." + REC_ERROR_INVALID_OPERATION));
    }

    public static void reportBadValue() {
        CrashHandler.recordError(new Exception("AudioRecord." + REC_ERROR_BAD_VALUE));
    }

    public static void reportDeadObject() {
        CrashHandler.recordError(new Exception("AudioRecord." + REC_ERROR_DEAD_OBJECT));
    }

    public static void reportRecordError() {
        CrashHandler.recordError(new Exception("AudioRecord." + REC_ERROR));
    }

    // Includes the raw code, so -4 is recorded as "recordError < 0 -4".
    public static void reportNegativeResult(int recordError) {
        CrashHandler.recordError(new Exception(REC_RECORD_ERROR + " " + recordError));
    }

  // Replaces the recorder through the full fallback chain. running is checked before and again
  // inside the lock because stop may run during the 2-second delay; a stopped stream is not given
  // a new recorder.
  public void restartRecorder() {
        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", "" + executionCount);
        CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
        zeroStart = 0;
        logAudioStopScreenOff();
        ThreadPoolHelper.sleepMillis(RECORDER_RESET_SLEEP_MS);

        if (running) {
            synchronized (lock) {
                if (running) {
                    if (recorder != null) {
                        try {
                            recorder.stop(); // pause before release/start
                            recorder.release();
                        } catch (Throwable ignored) {
                        }

                        recorder = null;
                    }

                    createAnyRecorder();
                }
            }
        }
    }

    // Método helper para pausar y detectar problemas de screen-off
    public final void handleScreenOff() {
        // Only with the display off: notifies and waits 2 s, which slows each empty read during
        // the first ten seconds of a run.
        if (!ScreenUtils.displayOn) {
            logAudioStopScreenOff();
            ThreadPoolHelper.sleepMillis(RECORDER_RESET_SLEEP_MS);
        }
    }

    // Called from the watchdog thread. It notes readCount, waits 5 s if the display is off, and
    // rebuilds the recorder only if no read happened meanwhile, so a loop that has recovered is
    // left alone.
    public void resetRecorder() {
        int startReadCount = readCount;
        zeroStart = 0;

        if (!ScreenUtils.refreshDisplayState()) {
            logAudioStopScreenOff();
            ThreadPoolHelper.sleepMillis(RECORDER_NODATA_SLEEP_MS);
        }

        if (startReadCount == readCount && recorder != null) {
            synchronized (lock) {
                if (recorder != null) {
                    try {
                        recorder.stop(); // pause before release/start
                        recorder.release();
                    } catch (Throwable ignored) {
                    }

                    recorder = null;
                }

                createAnyRecorder();
            }
        }
    }

    // Handles a read that returned 0 or an error code, and returns true whenever the caller should
    // skip the rest of the iteration. Empty reads are grouped into ten-second windows. The first
    // window ends in an in-place restart, the second in restartRecorder, and the third grows the
    // buffer to the full record size and restarts if it isn't already that size. After that, a
    // window resets the count and reports the code.
    public final boolean handleEmptyRead(int recordError) {
        // When stopping, it returns true without sending, so the loop reaches its exit check.
        if (!running) return true;

        if (recordError <= 0) {
            // The start of a run also shrinks the buffer back to the 500-byte cap, undoing an
            // earlier grow to full size.
            if (zeroStart == 0) {
                zeroStart = System.currentTimeMillis();
                bufferSize = Math.min(BASE_BUFFER_SIZE_MAX_BYTES, AudioUtils.getRecordBufferSize());
                buffer = new byte[bufferSize];
            }

            if (!AppUtils.isOlderThanSeconds(zeroStart, (int) ZERO_BUFFER_WARNING_SECONDS)) {
                handleScreenOff(); // Manejar problemas de screen-off
            } else {
                zeroStart = 0;
                zeroReads++;

                // First full window: a stop and startRecording on the same recorder, after a pause
                // if the screen is off.
                if (zeroReads == 1) {
                    if (!ScreenUtils.refreshDisplayState()) {
                        logAudioStopScreenOff();
                        ThreadPoolHelper.sleepMillis(RECORDER_RELEASE_SLEEP_MS);
                    }

                    recorder.stop();
                    recorder.startRecording();
                } else if (zeroReads == 2) {
                    restartRecorder();
                } else if (zeroReads >= 3) {
                    // Third window: e.g. with a record buffer of 3584 and bufferSize 500, the
                    // buffer grows to 3584 and the recorder is rebuilt. If it already matches, or
                    // on a later window, the count restarts at 0 and the result is reported.
                    if (zeroReads == 3 && bufferSize != AudioUtils.getRecordBufferSize()) {
                        bufferSize = AudioUtils.getRecordBufferSize();
                        buffer = new byte[bufferSize];
                        restartRecorder();
                    } else {
                        zeroReads = 0;
                        handleReadResult(recordError);
                    }
                }
            }

            // Every empty read sends a full-length filler packet, so clients keep receiving data
            // while recovery runs.
            sendBuffer(buffer.length, true);
            return true;
        } else {
            zeroStart = 0;
            zeroReads = 0;
            return false;
        }
    }

    // Primary configuration: MIC at 44100 Hz, mono, 16-bit PCM, full record buffer. It is started
    // only if it reports the stopped state; otherwise it is released and null is returned. A
    // failure is recorded under the shared key and gives null.
    public final AudioRecord createMicRecorder() {
        AudioRecord newRecorder = null;
        try {
            newRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue(BUFFER_ZERO_COUNT_KEY, "created " + AppUtils.formatElapsedEnglish(startTime));

            if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                newRecorder.startRecording();
                CrashHandler.setCustomValue(BUFFER_ZERO_COUNT_KEY, "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                return newRecorder;
            } else {
                newRecorder.release();
            }
        } catch (Throwable throwable) {
            if (newRecorder != null) {
                try {
                    newRecorder.release();
                } catch (Throwable ignored) {
                }
            }
            CrashHandler.setCustomValue(BUFFER_ZERO_COUNT_KEY, throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
        }
        return null;
    }

    // Same as the primary recorder but with the CHANNEL_CONFIGURATION_MONO mask. It still uses
    // 16-bit PCM.
    public final AudioRecord createRecorder8Bit() {
        AudioRecord newRecorder = null;
        try {
            newRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize());
            CrashHandler.setCustomValue("z_audioBabyRecorder init2", "created " + AppUtils.formatElapsedEnglish(startTime));

            if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                newRecorder.startRecording();
                CrashHandler.setCustomValue("z_audioBabyRecorder init2", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                return newRecorder;
            } else {
                newRecorder.release();
            }
        } catch (Throwable throwable) {
            if (newRecorder != null) {
                try {
                    newRecorder.release();
                } catch (Throwable ignored) {
                }
            }
            CrashHandler.setCustomValue("z_audioBabyRecorder init2", throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
        }
        return null;
    }

    // Uses the VOICE_COMMUNICATION source, keeping 44100 Hz, mono and 16-bit.
    public final AudioRecord createRecorderVoiceRec() {
        AudioRecord newRecorder = null;
        try {
            newRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize());
            CrashHandler.setCustomValue("z_audioBabyRecorder init3", "created " + AppUtils.formatElapsedEnglish(startTime));

            if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                newRecorder.startRecording();
                CrashHandler.setCustomValue("z_audioBabyRecorder init3", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                return newRecorder;
            } else {
                newRecorder.release();
            }
        } catch (Throwable throwable) {
            if (newRecorder != null) {
                try {
                    newRecorder.release();
                } catch (Throwable ignored) {
                }
            }
            CrashHandler.setCustomValue("z_audioBabyRecorder init3", throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
        }
        return null;
    }

    // DEFAULT source with ENCODING_DEFAULT. Below API 23 the builder variants that follow return
    // null, so a failure here is rethrown and leaves createAnyRecorder.
    public final AudioRecord createRecorderMono() {
        AudioRecord newRecorder = null;
        try {
            newRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, AudioUtils.getRecordBufferSize());
            CrashHandler.setCustomValue("z_audioBabyRecorder init4", "created " + AppUtils.formatElapsedEnglish(startTime));

            if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                newRecorder.startRecording();
                CrashHandler.setCustomValue("z_audioBabyRecorder init4", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                return newRecorder;
            } else {
                newRecorder.release();
            }
        } catch (Throwable throwable) {
            if (newRecorder != null) {
                try {
                    newRecorder.release();
                } catch (Throwable ignored) {
                }
            }
            CrashHandler.setCustomValue("z_audioBabyRecorder init4", throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) throw throwable;
        }
        return null;
    }

    // Builder-based MIC recorder with the primary format, available from API 23. It returns null
    // below that or on failure.
    public final AudioRecord createRecorderWithBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioRecord newRecorder = null;
            try {
                newRecorder = AudioRecordBuilders.newBuilder()
                        .setAudioSource(MediaRecorder.AudioSource.MIC)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                                .build())
                        .setBufferSizeInBytes(AudioUtils.getRecordBufferSize())
                        .build();
                CrashHandler.setCustomValue("z_audioBabyRecorder init5", "created " + AppUtils.formatElapsedEnglish(startTime));

                if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    newRecorder.startRecording();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init5", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                    return newRecorder;
                } else {
                    newRecorder.release();
                }
            } catch (Throwable throwable) {
                if (newRecorder != null) {
                    try {
                        newRecorder.release();
                    } catch (Throwable ignored) {
                    }
                }
                CrashHandler.setCustomValue("z_audioBabyRecorder init5", throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
            }
        }
        return null;
    }

    // Builder with no explicit settings, last in the chain. Any failure is recorded and rethrown,
    // so createAnyRecorder's caller sees it.
    public final AudioRecord createRecorderBuilderDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioRecord newRecorder = null;
            try {
                newRecorder = AudioRecordBuilders.newBuilder().build();
                CrashHandler.setCustomValue("z_audioBabyRecorder init6", "created " + AppUtils.formatElapsedEnglish(startTime));

                if (newRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    newRecorder.startRecording();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init6", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                    return newRecorder;
                } else {
                    newRecorder.release();
                }
            } catch (Throwable throwable) {
                if (newRecorder != null) {
                    try {
                        newRecorder.release();
                    } catch (Throwable ignored) {
                    }
                }

                CrashHandler.setCustomValue("z_audioBabyRecorder init6", throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
                throw throwable;
            }
        }
        return null;
    }

    // Same teardown as stop, and afterwards, if the socket had fallen back to a non-default port,
    // PortManager reopens the UDP port on a pool thread.
    public void stopAndResetPort() {
        running = false;

        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {
                // Nada
            }
        }

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Throwable ignored) {
                // Nada
            }
        }

        synchronized (lock) {
            running = false;

            try {
                if (scheduler != null) {
                    scheduler.shutdown();
                    scheduler.shutdownNow();
                }
            } catch (Throwable ignored) {
            }
            scheduler = null;

            try {
                if (recorder != null)
                    recorder.release();
            } catch (Throwable ignored) {
            }

            recorder = null;
            socket = null;

            closePipes();

            try {
                AppState.clientAddresses.clear();
            } catch (Throwable ignored) {
            }

            packet = null;

            if (SOCKET_SOURCE_PORT != port) ThreadPoolHelper.executeQuietly(PortManager::openUdpPort);
        }
    }

    // Counts stalled watchdog checks for this instance. It is never reset, so the
    // every-second-check rule runs across stalls.
    private int watchdogTicks = 0;

    // Samples readCount, sleeps 5 s, and counts a stalled check only when running holds
    // throughout, the sleep returns true and the count did not move. On every second stalled check
    // the recorder is reset. If reads are still frozen another 5 s later and a pipe exists, the
    // pipes are closed on a pool thread. All errors are swallowed so the schedule continues.
    public final Runnable watchdogTask = () -> {
        try {
            int beforeReadCount = readCount;
            if (running && ThreadPoolHelper.sleepMillis(STALL_WATCHDOG_SLEEP_MS) && running && beforeReadCount == readCount) {
                if (++watchdogTicks % STALL_WATCHDOG_IDLE_CHECK_MODULO == 0) {
                    resetRecorder();

                    if (pipeOut != null || pipeIn != null) {
                        int afterReadCount = readCount;
                        if (running && ThreadPoolHelper.sleepMillis(RECORDER_STUCK_LONG_SLEEP_MS) && running && afterReadCount == readCount) {
                            if (pipeOut != null || pipeIn != null)
                                ThreadPoolHelper.executeQuietly(AudioBabyRecorder::closePipes);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
    };

    // Runnable given to the dedicated thread, or to the pool when a thread cannot be created.
    public final Runnable recordTask = this::recordLoop;
}
