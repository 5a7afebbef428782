/*
 * Receives audio datagrams over UDP and plays them as 44.1 kHz mono audio through an Android
 * AudioTrack on a dedicated thread. start() launches receiveLoop, which binds a socket, builds a
 * track through ensureTrack's chain of fallback factories, pings the configured server from that
 * socket, and writes each datagram into the track until running is cleared. A scheduled watchdog
 * compares packet counts to detect stalls, and failed writes rebuild the track. The shared lock
 * guards replacement of the socket, track and scheduler; stopPlayback and stopAndRelease tear
 * these down and send the server a JSON delete message.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AudioParentPlayer {

    // Settings.
    public int port = 50003;
    /**
     * Target of the status strings posted through AppUtils.postMessage by stopOnError and the
     * notify methods.
     */
    public Handler handler;

    // Audio.
    public AudioTrack audioTrack;
    /**
     * Receiving socket; closing it from another thread makes the blocking receive in receiveLoop
     * throw, which is how the stop methods end a run.
     */
    public DatagramSocket socket = null;
    /**
     * Guards thread, socket, audioTrack and scheduler replacement and each track write; Java
     * monitors are reentrant, so stopOnError can call stopAndRelease while receiveLoop already
     * holds it.
     */
    public final Object lock = new Object();
    /**
     * Last thread created by start(); stays null when the receive task was handed to
     * ThreadPoolHelper instead, so a later start() has nothing to join.
     */
    public Thread thread = null;
    /**
     * Volatile so the receive thread, the watchdog and stop callers see changes without holding
     * lock; clearing it is the loop's exit signal.
     */
    public volatile boolean running = false;
    /**
     * Set to 1 when socket or track setup fails inside the locked block, so teardown runs after
     * the lock is released; reset to 0 at each run.
     */
    public int setupState = 0;
    /**
     * Counts receiveLoop runs for the crash report written on setup failure.
     */
    public int runCount = 0;
    /**
     * Start time of the current run, used for every elapsed-time value sent to CrashHandler.
     */
    public long startTime = 0;
    /**
     * Incremented once per loop pass before each receive, not per successful write; checkStalled
     * treats an unchanged value over 5 s as a stall.
     */
    public int packetCount = 0;
    /**
     * Time of the first exception in the current failure streak, 0 while healthy; each successful
     * write resets it.
     */
    public long silentSince = 0;
    /**
     * Single-thread executor running the watchdog; created per run and shut down by both stop
     * methods.
     */
    public ScheduledExecutorService scheduler;
    public final Runnable watchdogTask = this::checkStalled;
    public final Runnable receiveTask = this::receiveLoop;


    // CONSTRUCTOR.
    public AudioParentPlayer(Handler handler) {
        this.handler = handler;
    }


    // START and STOP.
    public boolean start() {
        // Returns true when a run is already active or was just launched, false when launching
        // failed; this unlocked check is repeated under lock because another caller may start a
        // run in between.
        if (this.running) {
            return true;
        }

        Thread localPrevious;
        synchronized (this.lock) {
            if (this.running) {
                return true;
            }
            // Snapshot the previous thread under lock so it can be joined without holding lock,
            // which that thread needs in order to finish.
            localPrevious = this.thread;
        }

        // A previous run still alive is forced out by stopPlayback (which also sends a delete
        // message) and given up to 2 s to exit before a new run starts.
        if (localPrevious != null && localPrevious.isAlive()) {
            this.stopPlayback();
            try {
                localPrevious.join(2000L);
            } catch (Throwable ignored) {
            }
        }

        synchronized (this.lock) {
            // Rechecked because another caller may have started a run during the join.
            if (this.running) {
                return true;
            }

            try {
                // Set before the thread starts so the loop condition already holds when
                // receiveLoop begins.
                this.running = true;
                this.thread = new Thread(this.receiveTask, "runnableAudioParentPlayer");

                try {
                    // Failing to set daemon status or priority is recorded but does not stop the
                    // launch.
                    this.thread.setDaemon(true);
                    this.thread.setPriority(Thread.MAX_PRIORITY);
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                }

                this.thread.start();
            } catch (OutOfMemoryError e) {
                // If no thread can be created, the same task runs on ThreadPoolHelper's pool; only
                // when that also fails is running reset and false returned.
                this.thread = null;
                if (ThreadPoolHelper.executeQuietly(this.receiveTask)) {
                    return true;
                }

                this.running = false;
                return false;
            } catch (Throwable e) {
                CrashHandler.recordError(e);
                this.running = false;
                this.thread = null;
                return false;
            }
        }

        return true;
    }


    // STOP.
    public void stopPlayback() {
        // Clears running first so the loop, restartTrack and checkWriteResult observe the stop;
        // socket close and track stop happen before taking lock because the receive thread can
        // hold lock during a write.
        this.running = false;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Throwable ignored) {
            }
        }
        if (this.audioTrack != null) {
            try {
                this.audioTrack.stop();
            } catch (Throwable ignored) {
            }
        }
        synchronized (this.lock) {
            this.running = false;
            try {
                if (this.scheduler != null) {
                    // shutdown stops new watchdog passes; shutdownNow also attempts to interrupt a
                    // pass already running.
                    this.scheduler.shutdown();
                    this.scheduler.shutdownNow();
                }
            }
            catch (Throwable ignored) {
            }
            this.scheduler = null;
            try {
                if (this.audioTrack != null) {
                    this.audioTrack.release();
                }
            }
            catch (Throwable ignored) {
            }
            this.audioTrack = null;
            this.socket = null;
        }
        // Sent on every call, after the lock is released, even if nothing was running.
        this.sendDeleteMessage();
    }
    public void stopAndRelease() {
        // Same teardown sequence as stopPlayback, used by receiveLoop's failure paths and by
        // stopOnError.
        running = false;

        if (socket != null) {
            try { socket.close(); } catch (Throwable ignored) {}
        }

        if (audioTrack != null) {
            try { audioTrack.stop(); } catch (Throwable ignored) {}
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
                if (audioTrack != null) {
                    audioTrack.release();
                }
            } catch (Throwable ignored) {}
            audioTrack = null;

            socket = null;
        }

        sendDeleteMessage();
    }


    // PORT.
    public int getPort() {
        // Reports the port bound by the most recent run, which may differ from 50003 after
        // fallback.
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    // IS RUNNING.
    public boolean isRunning() {
        return running;
    }


    // RECEIVE LOOP.
    public final void receiveLoop() {

        // Setup runs under lock so a concurrent stop cannot null the socket or track while they
        // are being created; the priority call applies to whichever thread runs this task.
        synchronized (this.lock) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            }
            catch (Throwable e) {
                CrashHandler.recordError(e);
            }
            // Per-run state reset; packetCount starts at 0 so the first pass makes it 1.
            this.packetCount = 0;
            this.silentSince = 0;
            this.setupState = 0;
            this.runCount++;
            this.startTime = System.currentTimeMillis();
            try {
                try {
                    // Fixed port 50003 is tried first; when it is taken, any free port is bound
                    // and recorded through setPort so getPort reports the real one.
                    this.socket = new DatagramSocket(50003);
                    this.setPort(50003);
                } catch (Throwable e) {
                    this.socket = new DatagramSocket();
                    this.setPort(this.socket.getLocalPort());
                }
                // Exceptions rethrown by the last factories in ensureTrack's chain land in the
                // catch below.
                this.ensureTrack();
            } catch (Throwable e) {
                // Records buffer size, run count and elapsed time for diagnosis, then stopOnError
                // posts the error message and tears down; setupState defers the return until after
                // the lock.
                CrashHandler.setCustomValue("z_audioBUFFER", "AUDIO_TRACK_BUFFER_SIZE: " + AudioUtils.getTrackBufferSize());
                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioParentPlayer", this.runCount + "");
                CrashHandler.setCustomValue("z_audioTimeParentPlayer", AppUtils.formatElapsedEnglish(this.startTime));
                CrashHandler.recordError(e);
                this.stopOnError();
                this.setupState = 1;
            }
        }

        if (this.setupState == 1) {
            // Setup failed: tear down again outside the lock and return without receiving
            // anything.
            this.stopAndRelease();
            return;
        }
        // Sent from the receiving socket, so the ping leaves from the same local port that audio
        // is expected on.
        this.sendPing();

        try {
            // One 500-byte buffer is reused for every receive; longer datagrams are truncated to
            // 500 bytes by DatagramSocket.receive.
            byte[] buffer = new byte[500];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            CrashHandler.logAudioCounters();

            try {
                this.scheduler = Executors.newScheduledThreadPool(1);
                // Watchdog first runs 10 s after start, then 20 s after each pass finishes; each
                // pass itself sleeps 5 s.
                this.scheduler.scheduleWithFixedDelay(this.watchdogTask, 10, 20, TimeUnit.SECONDS);
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }

            while (running) {
                try {
                    // Wraps from Integer.MAX_VALUE to 1 and then increments to 2, so the value 1
                    // only occurs on the first pass of a run.
                    if (packetCount == Integer.MAX_VALUE) {
                        packetCount = 1;
                    }
                    packetCount = packetCount + 1;
                    if (socket != null && !socket.isClosed()) {
                        // Blocks until a datagram arrives; a socket closed by a stop method throws
                        // here and lands in the inner catch.
                        socket.receive(packet);
                        // One-byte datagrams are skipped without writing and without touching
                        // silentSince.
                        if (packet.getLength() == 1) {
                            continue;
                        }
                        int recordError;
                        // Running and the track are rechecked under lock because restartTrack or a
                        // stop may have released the track since the receive returned.
                        synchronized (lock) {
                            if (!running || audioTrack == null) {
                                break;
                            }
                            recordError = audioTrack.write(packet.getData(), 0, packet.getLength());
                        }
                        // True only when running has gone false, so continue lets the loop
                        // condition end the run; write errors throw instead.
                        if (checkWriteResult(recordError)) {
                            continue;
                        }
                        if (packetCount == 1) {
                            // Only reached on a run's first pass, because packetCount is 1 nowhere
                            // else.
                            AppPreferences.onAudioPacketPlayed();
                        }
                        silentSince = 0;
                        continue;
                    }
                    break;
                } catch (Throwable tGlobal) {
                    // Any failure starts a timer on the first exception of a streak; the loop
                    // keeps retrying and only reports and tears down after 180 s without a
                    // successful write, e.g. failures from t=0 to t=181 s with no good write end
                    // the run.
                    if (running && silentSince == 0) {
                        silentSince = System.currentTimeMillis();
                    }
                    if (running && AppUtils.isOlderThanSeconds(silentSince, 180)) {
                        CrashHandler.setCustomValue("z_audioTimeParentPlayer", AppUtils.formatElapsedEnglish(startTime));
                        CrashHandler.recordError(tGlobal);
                        stopOnError();
                        stopAndRelease();
                    }
                }
            }
        } catch (Throwable tOuter) {
            // Covers failures outside the per-packet catch; after a 1 s pause it reports and tears
            // down only if nothing else stopped the run meanwhile.
            if (running) {
                ThreadPoolHelper.sleepMillis(1000L);
            }
            if (running) {
                CrashHandler.setCustomValue("z_audioTimeParentPlayer", AppUtils.formatElapsedEnglish(startTime));
                CrashHandler.recordError(tOuter);
                stopOnError();
                stopAndRelease();
            }
        }

        // The loop can end with running still true (socket closed or track null), so a full stop
        // is done here to release resources and send the delete message.
        if (running) {
            stopPlayback();
        }
    }


    // CHECK WRITE RESULT.
    public final boolean checkWriteResult(int recordError) throws Exception {
        // Returns true when playback has stopped so the caller skips the packet; any write result
        // of zero or below rebuilds the track and then throws, e.g. 0 gives restartTrack plus
        // "AudioRecord.0", while 320 returns false.
        if (!running) {
            return true;
        }

        if (recordError == AudioTrack.ERROR_DEAD_OBJECT) {
            restartTrack();
            throw new Exception("AudioTrack.ERROR_DEAD_OBJECT");
        }
        if (recordError == AudioTrack.ERROR_INVALID_OPERATION) {
            restartTrack();
            throw new Exception("AudioTrack.ERROR_INVALID_OPERATION");
        }
        if (recordError == AudioTrack.ERROR_BAD_VALUE) {
            restartTrack();
            throw new Exception("AudioTrack.ERROR_BAD_VALUE");
        }
        if (recordError == AudioTrack.ERROR) {
            restartTrack();
            throw new Exception("AudioTrack.ERROR");
        }
        if (recordError == 0) {
            restartTrack();
            throw new Exception("AudioRecord.0");
        }
        if (recordError < 0) {
            restartTrack();
            throw new Exception("recordError < 0 " + recordError);
        }
        return false;
    }


    // RESTART TRACK.
    public final void restartTrack() {
        // Runs on the receive thread, so no datagrams are read during the 2 s pause; running is
        // rechecked under lock because a stop may arrive during that pause.
        this.notifyScreenOffStop();
        ThreadPoolHelper.sleepMillis(2000L);
        if (this.running) {
            synchronized (this.lock) {
                if (!this.running) {
                    return;
                }
                if (this.audioTrack != null) {
                    try {
                        this.audioTrack.release();
                    } catch (Throwable ignored) {
                    }
                    this.audioTrack = null;
                }
                this.ensureTrack();
            }
        }
    }


    // ENSURE TRACK.
    public final void ensureTrack() {
        // Both callers hold lock; an existing track is restarted with play(), and only if that
        // fails is it released and rebuilt.
        if (this.audioTrack == null) {
            this.audioTrack = this.createTrackStereo();
        }
        else {
            try {
                this.audioTrack.play();
            } catch (Throwable t) {
                CrashHandler.setCustomValue("z_audioParentPlayer init1", "playFailed " + t.getMessage() + " " + CrashHandler.stackTraceToString(t));
                this.audioTrack.release();
                this.audioTrack = this.createTrackStereo();
            }
        }
        // Remaining factories are tried in order until one returns a track: default encoding with
        // 500 bytes, PCM16 and default encoding with the configured size, then three builder
        // variants on API 23 and above.
        if (this.audioTrack == null) {
            this.audioTrack = this.createTrackMono();
        }
        if (this.audioTrack == null) {
            this.audioTrack = this.createTrackStereoBuffer();
        }
        if (this.audioTrack == null) {
            this.audioTrack = this.createTrackMonoBuffer();
        }
        if (this.audioTrack == null) {
            this.audioTrack = this.createBuilderTrackBuffer();
        }
        if (this.audioTrack == null) {
            this.audioTrack = this.createBuilderTrackFixed();
        }
        if (this.audioTrack == null) {
            this.audioTrack = this.createBuilderTrack();
        }
    }


    // CREATE TRACK 1 (PCM 16 BIT, FIXED BUFFER).
    public final AudioTrack createTrackStereo() {
        // Builds a 44.1 kHz mono PCM16 stream track with a 500-byte buffer; it plays only if
        // initialized, otherwise it is released and null returned, and each stage overwrites one
        // crash key so its final value shows how far creation got.
        AudioTrack t1 = null;
        try {
            t1 = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    500,
                    AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init1", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t1.getState() == AudioTrack.STATE_INITIALIZED) {
                t1.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init1", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t1;
            }
            t1.release();
        } catch (Throwable e) {
            if (t1 != null) {
                try { t1.release(); } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init1", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
        }
        return null;
    }


    // CREATE TRACK 2 (DEFAULT ENCODING, FIXED BUFFER).
    public final AudioTrack createTrackMono() {
        // Same as the first factory but with the platform default encoding.
        AudioTrack t2 = null;
        try {
            t2 = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_DEFAULT,
                    500,
                    AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init2", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t2.getState() == AudioTrack.STATE_INITIALIZED) {
                t2.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init2", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t2;
            }
            t2.release();
        } catch (Throwable e) {
            if (t2 != null) {
                try { t2.release(); } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init2", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
        }
        return null;
    }


    // CREATE TRACK 3 (PCM 16 BIT, CONFIGURED BUFFER).
    public final AudioTrack createTrackStereoBuffer() {
        // PCM16 as in the first factory, but with the buffer size from AudioUtils instead of 500
        // bytes.
        AudioTrack t3 = null;
        try {
            t3 = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getTrackBufferSize(),
                    AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init3", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t3.getState() == AudioTrack.STATE_INITIALIZED) {
                t3.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init3", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t3;
            }
            t3.release();
        } catch (Throwable e) {
            if (t3 != null) {
                try { t3.release(); } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init3", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
        }
        return null;
    }


    // CREATE TRACK 4 (DEFAULT ENCODING, CONFIGURED BUFFER).
    public final AudioTrack createTrackMonoBuffer() {
        // Default encoding with the configured buffer size; unlike factories one to three, a
        // failure is rethrown below API 23, since factories five to seven return null there
        // anyway.
        AudioTrack t4 = null;
        try {
            t4 = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_DEFAULT,
                    AudioUtils.getTrackBufferSize(),
                    AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init4", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t4.getState() == AudioTrack.STATE_INITIALIZED) {
                t4.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init4", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t4;
            }
            t4.release();
        } catch (Throwable e) {
            if (t4 != null) {
                try { t4.release(); } catch (Throwable ignored) {}
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init4", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
            if (Build.VERSION.SDK_INT >= 23) return null;
            throw e;
        }
        return null;
    }


    // CREATE BUILDER TRACK BUFFER 5.
    public final AudioTrack createBuilderTrackBuffer() {
        // Only on API 23 and above: a builder from AudioTrackBuilders.newBuilder() with media
        // usage, music content, PCM16 mono 44.1 kHz and the configured buffer size.
        if (Build.VERSION.SDK_INT >= 23) {
            AudioTrack t5 = null;
            try {
                t5 = AudioTrackBuilders.newBuilder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setBufferSizeInBytes(AudioUtils.getTrackBufferSize())
                        .build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init5", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (t5.getState() == AudioTrack.STATE_INITIALIZED) {
                    t5.play();
                    CrashHandler.setCustomValue("z_audioBabyPlayer init5", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                    return t5;
                }
                t5.release();
            } catch (Throwable e) {
                if (t5 != null) {
                    try { t5.release(); } catch (Throwable ignored) {}
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init5", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
            }
        }
        return null;
    }


    // CREATE BUILDER TRACK FIXED 6.
    public final AudioTrack createBuilderTrackFixed() {
        // Same builder setup as the fifth factory but with a fixed 500-byte buffer.
        if (Build.VERSION.SDK_INT >= 23) {
            AudioTrack t6 = null;
            try {
                t6 = AudioTrackBuilders.newBuilder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setBufferSizeInBytes(500)
                        .build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init6", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (t6.getState() == AudioTrack.STATE_INITIALIZED) {
                    t6.play();
                    CrashHandler.setCustomValue("z_audioBabyPlayer init6", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                    return t6;
                }
                t6.release();
            } catch (Throwable e) {
                if (t6 != null) {
                    try { t6.release(); } catch (Throwable ignored) {}
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init6", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
            }
        }
        return null;
    }


    // CREATE BUILDER TRACK 7.
    public final AudioTrack createBuilderTrack() {
        // Last resort: only the audio format is set; play() is called without checking state, and
        // any failure is rethrown out of ensureTrack to receiveLoop's setup catch.
        if (Build.VERSION.SDK_INT >= 23) {
            AudioTrack t7 = null;
            try {
                t7 = AudioTrackBuilders.newBuilder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", "created " + AppUtils.formatElapsedEnglish(startTime));
                t7.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t7;
            } catch (Throwable e) {
                if (t7 != null) {
                    try { t7.release(); } catch (Throwable ignored) {}
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", e.getMessage() + " " + CrashHandler.stackTraceToString(e));
                throw e;
            }
        }
        return null;
    }


    // SEND PING.
    public final void sendPing() {
        try {
            if (!TextUtils.isEmpty(DeviceSocket.getServerUrl())) {
                JSONObject message = new JSONObject();
                message.put("type", "ping");
                message.put("uuid", AppPreferences.getUuid());
                byte[] data = message.toString().getBytes();
                InetAddress serverAddress = InetAddress.getByName(DeviceSocket.getServerUrl().replace("https://", "").replace("http://", ""));
                DatagramPacket packet = new DatagramPacket(data, data.length, serverAddress, 12345);
                if (this.socket != null) {
                    this.socket.send(packet);
                }
            }
        }
        catch (NullPointerException ex) {
        }
        catch (Throwable e) {
            // Errors with a null message or a message matching one of the listed network or
            // closed-socket conditions are dropped; all others are recorded.
            if (e.getMessage() != null && !e.getMessage().contains("Software caused connection abort") && !e.getMessage().contains("No route to host") && !e.getMessage().contains("unreachable") && !e.getMessage().contains("No address associated") && !e.getMessage().contains("Socket closed") && !e.getMessage().contains("Socket is closed") && !e.getMessage().contains("Bad file descriptor") && !e.getMessage().contains("Permission denied") && !e.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(e);
            }
        }
    }


    // SEND DELETE MESSAGE.
    public final void sendDeleteMessage() {
        // Uses a temporary socket, closed by try-with-resources, because both stop methods have
        // already closed and nulled the receiving socket when they call this.
        try {
            if (!TextUtils.isEmpty(DeviceSocket.getServerUrl())) {
                JSONObject message = new JSONObject();
                message.put("type", "delete");
                message.put("uuid", AppPreferences.getUuid());
                byte[] data = message.toString().getBytes();
                InetAddress serverAddress = InetAddress.getByName(DeviceSocket.getServerUrl().replace("https://", "").replace("http://", ""));
                DatagramPacket packet = new DatagramPacket(data, data.length, serverAddress, 12345);
                try (DatagramSocket tempSocket = new DatagramSocket()) {
                    tempSocket.send(packet);
                }
            }
        }
        catch (NullPointerException ex) {
        }
        catch (Throwable e) {
            // Filters fewer messages than sendPing, so some closed-socket or permission errors are
            // recorded here.
            if (e.getMessage() != null && !e.getMessage().contains("Software caused connection abort") && !e.getMessage().contains("No route to host") && !e.getMessage().contains("unreachable") && !e.getMessage().contains("No address associated") && !e.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(e);
            }
        }
    }


    // CHECK STALLED.
    public final void checkStalled() {
        // Runs on the scheduler thread; since packetCount rises on every loop pass, an unchanged
        // count over 5 s (say 120 before and after) means the receive thread spent the whole
        // interval blocked, and while the network is connected it posts a not-updating message and
        // re-pings.
        int countBefore = this.packetCount;
        if (ThreadPoolHelper.sleepMillis(5000L) && countBefore == this.packetCount && WifiHelper.isNetworkConnected()) {
            this.notifyScreenNotUpdating();
            this.sendPing();
        }
    }


    // STOP ON ERROR.
    public final void stopOnError() {
        // Posts the error message and stops only while running, so a call after any stop does
        // nothing.
        if (running) {
            AppUtils.postMessage(handler, "STOP_AUDIO_PARENT_ERROR");
            stopAndRelease();
        }
    }


    // NOTIFY SCREEN NOT UPDATING.
    public final void notifyScreenNotUpdating() {
        // Posted only while running.
        if (running) {
            AppUtils.postMessage(handler, "TURN_ON_SCREEN_AUDIO_NOT_UPDATING");
        }
    }


    // NOTIFY SCREEN OFF STOP.
    public final void notifyScreenOffStop() {
        // Posted only while running; restartTrack sends it before its 2 s pause.
        if (running) {
            AppUtils.postMessage(handler, "AUDIO_STOP_WITH_SCREEN_OFF");
        }
    }
}
