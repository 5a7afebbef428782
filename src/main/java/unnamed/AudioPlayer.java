/*
 * Receives 16-bit PCM audio over UDP on its own thread and plays it through an AudioTrack, while a
 * scheduled watchdog measures packet flow and reports to the activity and handler when audio stops
 * arriving. start() spawns runReceiveLoop. That loop binds the socket, builds the track through a
 * chain of fallback configurations, sends a listen request and schedules checkAudioStall every few
 * seconds; it then loops on receive, level metering and volume-scaled writes. The receive thread,
 * the watchdog and callers of stop() share running, socket, audioTrack, scheduler and the
 * counters, and lock serializes track creation, writes and release. stop() or closeResources()
 * ends a session: each closes the socket to unblock receive, releases the track and sends a UDP
 * delete message.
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

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AudioPlayer {

    /**
     * Held while the socket and track are set up, around each write to the track and around the
     * track's release, so a release cannot overlap a write.
     */
    public final Object lock = new Object();
    /**
     * Read without the lock by the receive thread, the watchdog and callers of stop(); clearing it
     * ends the loop and turns sendStopAudioError, reportScreenOffStop and the running-guarded
     * notify methods into no-ops.
     */
    public volatile boolean running = false;
    public DatagramSocket socket = null;
    public AudioTrack audioTrack = null;
    public Thread playerThread = null;
    public ScheduledExecutorService scheduler;
    public Handler handler;
    /**
     * Track and receive-buffer size in bytes; a value of 0 or less makes runReceiveLoop use
     * AudioUtils.getTrackBufferSize().
     */
    public int bufferSize = 0;
    /**
     * Set to 1 when socket or track setup throws in runReceiveLoop, and reset to 0 at the start of
     * each session.
     */
    public int errorState = 0;
    public int volume = 100;
    public int startCount = 0;
    /**
     * Loudest level seen so far, in dB, starting at -20; it only rises, and toPercent scales
     * against it.
     */
    public double peakDb = -20;
    public long lastMeterTime = 0;
    /**
     * Static, so every instance writes the same session start time used in diagnostics.
     */
    public static long startTime;
    /**
     * Incremented before each receive, so a receive that is still blocking counts once; the
     * watchdog compares it across five seconds.
     */
    public int packetCount = 0;
    /**
     * Watchdog runs completed, used to limit the screen-on message to every third run.
     */
    public int tickCount = 0;
    /**
     * Time of the first failure in a run of consecutive loop exceptions, or 0 after an iteration
     * that reached a reset; drives the 180-second give-up.
     */
    public long silenceStart = 0;
    /**
     * Set when the watchdog sees three or fewer iterations in five seconds, or when
     * AudioUtils.isSilent flags a packet; it suppresses metering and playback until isSilent
     * returns false for a later packet.
     */
    public boolean stalled = false;
    /**
     * Destination port for the LISTEN4G request; the local socket binds to 50001 independently of
     * this value.
     */
    public int port = 50001;
    /**
     * Consecutive watchdog runs with no iteration at all; three such runs while packetCount is
     * still 1 stop the player.
     */
    public int stallCount = 0;

    public ClientActivity activity;

    public final Runnable timeoutTask = this::checkAudioStall;
    public final Runnable receiveTask = this::runReceiveLoop;

    // Constructor
    public AudioPlayer(Handler handler, ClientActivity activity) {
        // The handler receives posted message strings, and the activity receives level and
        // sound-state callbacks; the activity may be null.
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Posts only while running, so callers send it before stop(), as runReceiveLoop and
     * checkAudioStall do.
     */
    public final void sendStopAudioError() {
        if (!running) return;
        AppUtils.postMessage(handler, "STOP_AUDIO_ERROR");
    }

    public void setActivity(ClientActivity activity) {
        this.activity = activity;
    }

    public void setPort(int port) {
        // Port 0 selects the default 50001; a real change while a socket exists sends the listen
        // request again, off the calling thread, so the new port receives LISTEN4G.
        if (port == 0) port = 50001;
        boolean changed = (port != this.port);
        this.port = port;
        if (changed && socket != null) {
            ThreadPoolHelper.executeQuietly(this::sendListenRequest);
        }
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    //------------------ START
    public void start() {
        // Fast path without the lock; running is checked again under the lock at each step because
        // another thread may start the player in between.
        if (running) return;

        Thread existing;
        synchronized (lock) {
            if (running) return;
            existing = playerThread;
        }

        // A previous receive thread may still be alive; closeResources() closes its socket so a
        // blocked receive() throws, and join waits up to 2 s for it to exit before a new session
        // reuses the shared fields.
        if (existing != null && existing.isAlive()) {
            closeResources();
            try {
                existing.join(2000);
            } catch (Throwable ignored) {
            }
        }

        synchronized (lock) {
            if (running) return;
            try {
                // Set before the thread starts so a concurrent start() returns, and so the new
                // loop does not see false and exit at once.
                running = true;
                playerThread = new Thread(receiveTask, "runnableAudioBabyPlayer");
                try {
                    playerThread.setDaemon(true);
                    // Setting daemon status or priority may throw; the error is only recorded and
                    // the thread still starts.
                    playerThread.setPriority(Thread.MAX_PRIORITY);
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                }
                playerThread.start();
            } catch (OutOfMemoryError oom) {
                // If no thread can be allocated, the loop runs through
                // ThreadPoolHelper.executeQuietly instead, and running is cleared only when that
                // call returns false.
                playerThread = null;
                if (!ThreadPoolHelper.executeQuietly(receiveTask)) {
                    running = false;
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
                running = false;
                playerThread = null;
            }
        }
    }

    //------------------ Loop principal
    public final void runReceiveLoop() {
        // Records whether a socket was bound before any setup failure, which decides below whether
        // the session may continue.
        boolean socketCreated = false;

        synchronized (lock) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }

            // Per-session counters are cleared here but startCount is not, so it counts every run
            // of this loop for diagnostics.
            packetCount = 0;
            silenceStart = 0;
            tickCount = 0;
            errorState = 0;
            startCount++;
            startTime = System.currentTimeMillis();
            stalled = false;

            try {
                try {
                    // Local port 50001 is tried first; if binding fails, for example because the
                    // port is taken, any free port is used.
                    socket = new DatagramSocket(50001);
                } catch (Throwable e1) {
                    socket = new DatagramSocket();
                }
                socketCreated = true;

                // The same size is used for the receive buffer below, so a datagram longer than
                // bufferSize is truncated to it.
                if (bufferSize <= 0) bufferSize = AudioUtils.getTrackBufferSize();
                initAudioTrack();

            } catch (Throwable e) {
                CrashHandler.setCustomValue("z_audioBUFFER", bufferSize + " AUDIO_TRACK_BUFFER_SIZE: " + AudioUtils.getTrackBufferSize());
                CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyPlayer", "" + startCount);
                CrashHandler.setCustomValue("z_audioTimeBabyPlayer", AppUtils.formatElapsedEnglish(startTime));
                CrashHandler.recordError(e);
                // Only the failure is marked here; the decision to abort is made after the lock is
                // released.
                errorState = 1;
            }
        }

        if (errorState == 1) {
            // Only a missing socket, local audio being off, or chromecastAudioActive being set
            // ends the session. Example: the socket is bound, localAudioActive is true,
            // chromecastAudioActive is false and track creation threw, so the loop still runs and
            // can meter levels while skipping playback.
            boolean shouldShowHanddownMessage = !socketCreated || !ClientActivity.localAudioActive || ClientActivity.chromecastAudioActive;
            if (shouldShowHanddownMessage) {
                sendStopAudioError();
                stop();
                return;
            }
        }

        // Sent asynchronously so receiving starts without waiting for host resolution and five
        // sends.
        ThreadPoolHelper.executeQuietly(this::sendListenRequest);

        try {
            // One buffer and packet are reused for every receive; getLength() gives the size of
            // the current datagram, so length rather than buffer.length bounds all processing
            // below.
            byte[] buffer = new byte[bufferSize];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            CrashHandler.logAudioCounters();

            try {
                scheduler = Executors.newScheduledThreadPool(1);
                // First run after 5 s, then 5 s after each run ends; since every run also sleeps 5
                // s, runs start about 10 s apart.
                scheduler.scheduleWithFixedDelay(timeoutTask, 5, 5, TimeUnit.SECONDS);
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }

            stallCount = 0;

            while (running) {
                try {
                    // At Integer.MAX_VALUE the counter becomes 1 and then 2, so it never overflows
                    // to a negative value that would upset the modulo test.
                    if (packetCount == Integer.MAX_VALUE) packetCount = 1;
                    packetCount = packetCount + 1;
                    // A socket closed by stop() or closeResources() ends the loop here, or makes
                    // receive() throw into the catch below.
                    if (socket == null || socket.isClosed()) break;
                    socket.receive(packet);

                    byte[] data = packet.getData();
                    int length = packet.getLength();

                    // stop() may have run while receive() was blocked; the packet is then
                    // discarded.
                    if (!running) break;
                    // With chromecastAudioActive set, localAudioActive clear and no track, nothing
                    // can be played, so the loop ends.
                    if (audioTrack == null && ClientActivity.chromecastAudioActive && !ClientActivity.localAudioActive)
                        break;

                    // Detección stall cada 200 paquetes
                    if (!stalled && packetCount % 200 == 0 && packetCount > 200) {
                        // Sampled only on iterations past the 200th that are multiples of 200,
                        // such as 400 and 600.
                        stalled = AudioUtils.isSilent(data, length);
                    } else if (stalled) {
                        // Once stalled, every packet is checked, so the flag clears on the first
                        // packet isSilent does not flag.
                        stalled = AudioUtils.isSilent(data, length);
                    }

                    // Medidor de nivel
                    if (activity != null && !stalled) {
                        long now = System.currentTimeMillis();
                        // Throttles the meter to at most one update in any 100 ms window, about
                        // ten per second.
                        if (now - lastMeterTime > 100) {
                            lastMeterTime = now;
                            double db = calculateLevelDb(data, length);
                            // Later percentages are relative to the loudest level seen so far.
                            if (peakDb < db) peakDb = db;
                            notifyLevel(toPercent(db));
                        }
                    }

                    // Reproducción con escalado de volumen
                    if (activity == null || !ClientActivity.chromecastAudioActive || stalled) {
                        // Playback needs an attached activity, chromecastAudioActive and no stall;
                        // otherwise the packet is only metered, and silenceStart is cleared
                        // because the iteration did not fail.
                        silenceStart = 0;
                        continue;
                    }
                    // Volume 0 mutes by skipping the write, and silenceStart is left unchanged.
                    if (volume == 0) continue;
                    if (!running) break;
                    // A missing track while local audio is on posts STOP_AUDIO_ERROR for each such
                    // packet, but receiving continues.
                    if (audioTrack == null && ClientActivity.localAudioActive) {
                        sendStopAudioError();
                        continue;
                    }
                    if (audioTrack == null) break;
                    // A one-byte datagram is skipped, since it cannot hold a 16-bit sample.
                    if (length == 1) {
                        silenceStart = 0;
                        continue;
                    }

                    int eventCode;
                    synchronized (lock) {
                        // Checked again under the lock because stop() may have released the track
                        // since the checks above.
                        if (!running || audioTrack == null) break;
                        // The volume-scaled data from AudioUtils.scalePcmVolume is written as
                        // length bytes from offset 0.
                        eventCode = audioTrack.write(AudioUtils.scalePcmVolume(data, length, volume), 0, length);
                    }

                    // Returns true only when running has been cleared; every error code throws
                    // into the catch below after the track is reset.
                    if (checkWriteResult(eventCode)) continue;
                    if (packetCount == 1) {
                        // Counted only when the first iteration of a session writes successfully.
                        AppPreferences.incrementAudioBabyPlayer();
                    }

                    silenceStart = 0;

                } catch (Throwable e) {
                    // The first failure stamps silenceStart, and iterations that reach a reset set
                    // it back to 0. If failures continue for 180 s, for example an error at t=0
                    // with errors still arriving at t=181 s, the error is recorded and the player
                    // stops.
                    if (running && silenceStart == 0) {
                        silenceStart = System.currentTimeMillis();
                    }
                    if (running && AppUtils.isOlderThanSeconds(silenceStart, 180)) {
                        CrashHandler.setCustomValue("z_audioTimeBabyPlayer", AppUtils.formatElapsedEnglish(startTime));
                        CrashHandler.recordError(e);
                        sendStopAudioError();
                        stop();
                    }
                }
            }
        } catch (Throwable e) {
            // Handles a failure outside the per-packet handler, such as allocating the buffer:
            // after a 1 s pause it is reported, and the player stopped, only if still running.
            if (running) {
                ThreadPoolHelper.sleepMillis(1000);
            }
            if (running) {
                CrashHandler.setCustomValue("z_audioTimeBabyPlayer", AppUtils.formatElapsedEnglish(startTime));
                CrashHandler.recordError(e);
                sendStopAudioError();
                stop();
            }
        }
        // A loop that ended by break while still running tears down here; after stop(), running is
        // already false and nothing is repeated.
        if (running) {
            closeResources();
        }
    }

    /**
     * Reads the fields directly, while stop() copies them to locals first. The socket is closed
     * first so a receive() blocked in the loop throws; the track is stopped, then released under
     * the lock so the release cannot overlap a write, and the delete message is sent last.
     */
    public void closeResources() {
        running = false;

        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
        }
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (Throwable ignored) {
            }
        }
        synchronized (lock) {
            running = false;
            try {
                if (scheduler != null) {
                    scheduler.shutdown();
                    // shutdownNow after shutdown also tries to interrupt a watchdog run still
                    // sleeping.
                    scheduler.shutdownNow();
                }
            } catch (Throwable ignored) {
            }
            scheduler = null;
            try {
                if (audioTrack != null) audioTrack.release();
            } catch (Throwable ignored) {
            }
            audioTrack = null;
            socket = null;
        }
        sendDeleteRequest();
    }

    //------------------ Reset seguro desde runnable
    public final void resetAudioTrack() {
        // Runs on the receive thread after a failed write. It posts AUDIO_STOP_WITH_SCREEN_OFF and
        // waits 2 s, reading no packets meanwhile. Then, unless the player stopped in the
        // meantime, it releases the track under the lock and rebuilds it through initAudioTrack's
        // fallback chain.
        reportScreenOffStop();
        ThreadPoolHelper.sleepMillis(2000);
        if (!running) return;

        synchronized (lock) {
            if (!running) return;
            if (audioTrack != null) {
                try {
                    audioTrack.release();
                } catch (Throwable ignored) {
                }
                audioTrack = null;
            }
            initAudioTrack();
        }
    }

    //------------------ Leer audio
    public final double calculateLevelDb(byte[] buffer, int length) {
        // Combines the bytes at i*2 and i*2+1, shifting the second left by 8, and divides by
        // 32768. The sum of squares is divided by length, then by 2, before the root, and the
        // result is 20·log10 of that root, so a root of 0.1 gives -20. All-zero data gives
        // negative infinity, which toPercent maps to 0.
        double rms = 0.0;
        int samples = length / 2;

        for (int i = 0; i < samples; i++) {
            int value = (buffer[i * 2] | (buffer[i * 2 + 1] << 8));
            double sample = value / 32768.0;
            rms += sample * sample;
        }

        rms = Math.sqrt(rms / length / 2.0);
        return 20 * Math.log10(rms);
    }

    /**
     * Returns false for a positive byte count. Zero and every negative code reset the track, which
     * includes a 2 s pause, and then throw so the loop's failure timer starts.
     */
    public final boolean checkWriteResult(int eventCode) throws Exception {
        if (!running) return true;
        if (eventCode == AudioTrack.ERROR_DEAD_OBJECT) {
            resetAudioTrack();
            throw new Exception("AudioTrack.ERROR_DEAD_OBJECT");
        } else if (eventCode == AudioTrack.ERROR_INVALID_OPERATION) {
            resetAudioTrack();
            throw new Exception("AudioTrack.ERROR_INVALID_OPERATION");
        } else if (eventCode == AudioTrack.ERROR_BAD_VALUE) {
            resetAudioTrack();
            throw new Exception("AudioTrack.ERROR_BAD_VALUE");
        } else if (eventCode == AudioTrack.ERROR) {
            resetAudioTrack();
            throw new Exception("AudioTrack.ERROR");
        } else if (eventCode == 0) {
            resetAudioTrack();
            throw new Exception("AudioRecord.0");
        } else if (eventCode < 0) {
            resetAudioTrack();
            throw new Exception("recordError < 0 " + eventCode);
        } else {
            return false;
        }
    }

    // Prueba configuraciones de AudioTrack en orden hasta que una funcione.
    public final void initAudioTrack() {
        // An existing track is first restarted with play(); if that throws, it is released and
        // rebuilt. Each later creator runs only while the result is still null, and each stores
        // its result in audioTrack. A failed chain throws, except below API 23 when
        // createMonoTrackDefaultBuffer's track merely fails to initialize, which leaves audioTrack
        // null.
        AudioTrack current = audioTrack;
        if (current == null) {
            audioTrack = createStereoTrack();
        } else {
            try {
                current.play();
            } catch (Throwable e) {
                CrashHandler.setCustomValue("z_audioParentPlayer init1", "playFailed " + e.getMessage() + " " + CrashHandler.stackTraceText(e));
                audioTrack.release();
                audioTrack = createStereoTrack();
            }
        }
        AudioTrack track = audioTrack;
        if (track == null) {
            track = createMonoTrack();
            audioTrack = track;
        }
        if (track == null) {
            track = createStereoTrackDefaultBuffer();
            audioTrack = track;
        }
        if (track == null) {
            track = createMonoTrackDefaultBuffer();
            audioTrack = track;
        }
        if (track == null) {
            track = createBuilderTrackDefaultBuffer();
            audioTrack = track;
        }
        if (track == null) {
            track = createBuilderTrackCustomBuffer();
            audioTrack = track;
        }
        if (track == null) {
            audioTrack = createMinimalBuilderTrack();
        }
    }

    /**
     * First choice: a 44100 Hz mono 16-bit PCM stream with the configured bufferSize. Like the
     * other constructor-based creators, it returns a playing track only if the track reached
     * STATE_INITIALIZED; otherwise it releases the track, returns null and records progress under
     * its own custom key.
     */
    public final AudioTrack createStereoTrack() {
        AudioTrack t = null;
        try {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init1", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                t.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init1", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t;
            }
            t.release();
        } catch (Throwable e) {
            if (t != null) try {
                t.release();
            } catch (Throwable ignored) {
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init1", e.getMessage() + " " + CrashHandler.stackTraceText(e));
        }
        return null;
    }

    /**
     * Same as createStereoTrack, but with ENCODING_DEFAULT.
     */
    public final AudioTrack createMonoTrack() {
        AudioTrack t = null;
        try {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, bufferSize, AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init2", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                t.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init2", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t;
            }
            t.release();
        } catch (Throwable e) {
            if (t != null) try {
                t.release();
            } catch (Throwable ignored) {
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init2", e.getMessage() + " " + CrashHandler.stackTraceText(e));
        }
        return null;
    }

    /**
     * Same as createStereoTrack, but sized by AudioUtils.getTrackBufferSize() instead of
     * bufferSize.
     */
    public final AudioTrack createStereoTrackDefaultBuffer() {
        AudioTrack t = null;
        try {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioUtils.getTrackBufferSize(), AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init3", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                t.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init3", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t;
            }
            t.release();
        } catch (Throwable e) {
            if (t != null) try {
                t.release();
            } catch (Throwable ignored) {
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init3", e.getMessage() + " " + CrashHandler.stackTraceText(e));
        }
        return null;
    }

    /**
     * ENCODING_DEFAULT with the AudioUtils size; below API 23 a thrown failure is rethrown, and
     * the builder-based creators after it return null on those versions anyway.
     */
    public final AudioTrack createMonoTrackDefaultBuffer() {
        AudioTrack t = null;
        try {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_DEFAULT, AudioUtils.getTrackBufferSize(), AudioTrack.MODE_STREAM);
            CrashHandler.setCustomValue("z_audioBabyPlayer init4", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                t.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init4", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t;
            }
            t.release();
        } catch (Throwable e) {
            if (t != null) try {
                t.release();
            } catch (Throwable ignored) {
            }
            CrashHandler.setCustomValue("z_audioBabyPlayer init4", e.getMessage() + " " + CrashHandler.stackTraceText(e));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw e;
            }
        }
        return null;
    }

    /**
     * From API 23, builds the same mono 16-bit 44100 Hz format through
     * AudioTrackBuilders.newBuilder(), with media usage, music content type and the AudioUtils
     * size; below API 23 it returns null.
     */
    public final AudioTrack createBuilderTrackDefaultBuffer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioTrack t = null;
            try {
                NoOp.doNothing();
                t = AudioTrackBuilders.newBuilder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setBufferSizeInBytes(AudioUtils.getTrackBufferSize()).build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init5", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                    t.play();
                    CrashHandler.setCustomValue("z_audioBabyPlayer init5", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                    return t;
                }
                t.release();
            } catch (Throwable e) {
                if (t != null) try {
                    t.release();
                } catch (Throwable ignored) {
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init5", e.getMessage() + " " + CrashHandler.stackTraceText(e));
            }
        }
        return null;
    }

    /**
     * Same as createBuilderTrackDefaultBuffer, but with bufferSize.
     */
    public final AudioTrack createBuilderTrackCustomBuffer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioTrack t = null;
            try {
                NoOp.doNothing();
                t = AudioTrackBuilders.newBuilder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setBufferSizeInBytes(bufferSize).build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init6", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                    t.play();
                    CrashHandler.setCustomValue("z_audioBabyPlayer init6", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                    return t;
                }
                t.release();
            } catch (Throwable e) {
                if (t != null) try {
                    t.release();
                } catch (Throwable ignored) {
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init6", e.getMessage() + " " + CrashHandler.stackTraceText(e));
            }
        }
        return null;
    }

    /**
     * Last resort: only the format is set, so the builder picks attributes and buffer size. No
     * state check is made, so an uninitialized track fails in play(); any failure is released and
     * rethrown to initAudioTrack's caller.
     */
    public final AudioTrack createMinimalBuilderTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioTrack t = null;
            try {
                NoOp.doNothing();
                t = AudioTrackBuilders.newBuilder().setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).build();
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", "created " + AppUtils.formatElapsedEnglish(startTime));
                t.play();
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", "playOK " + AppUtils.formatElapsedEnglish(startTime));
                return t;
            } catch (Throwable e) {
                if (t != null) try {
                    t.release();
                } catch (Throwable ignored) {
                }
                CrashHandler.setCustomValue("z_audioBabyPlayer init7", e.getMessage() + " " + CrashHandler.stackTraceText(e));
                throw e;
            }
        }
        return null;
    }

    /**
     * Maps a dB level onto the span from -75 dB to peakDb. With peakDb at -20 the span is 55, so
     * -47.5 dB gives 27.5 × 100 / 55 = 50, and -20 dB gives 100.
     */
    public final int toPercent(double value) {
        if (value == Double.NEGATIVE_INFINITY) return 0;
        double base = Math.abs(-75.0 - peakDb);
        return (int) (Math.abs(-75.0 - value) * 100.0 / base);
    }

    //------------------ STOP completo
    public void stop() {
        // Callable from any thread. The fields are copied to locals so nulling them concurrently
        // cannot cause a NullPointerException between check and call. Under the lock it shuts down
        // the watchdog, releases the track and drops both references, then sends the delete
        // message. A second call repeats only the delete message.
        running = false;

        DatagramSocket localSocket = socket;
        if (localSocket != null) {
            try {
                localSocket.close();
            } catch (Throwable ignored) {
            }
        }
        AudioTrack localTrack = audioTrack;
        if (localTrack != null) {
            try {
                localTrack.stop();
            } catch (Throwable ignored) {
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
                if (audioTrack != null) audioTrack.release();
            } catch (Throwable ignored) {
            }
            audioTrack = null;
            socket = null;
        }
        sendDeleteRequest();
    }

    /**
     * Includes iterations whose receive is still blocked or that failed, not only delivered
     * packets.
     */
    public int getPacketCount() {
        return packetCount;
    }

    //------------------ Watchdog diagnóstico

    public final void notifyActivityRefresh() {
        // Each notify method forwards to the attached activity if there is one; all except
        // notifyLevel do nothing once running is false.
        if (!running) return;
        if (activity != null) {
            activity.clearNoSoundWarning();
        }
    }

    public final void notifyActivityOff() {
        if (!running) return;
        if (activity != null) {
            activity.onNoSound();
        }
    }

    public final void notifyActivityOn() {
        if (!running) return;
        if (activity != null) {
            activity.checkSoundReceived();
        }
    }

    public final void notifyLevel(int percent) {
        if (activity != null) {
            activity.onAudioLevel(percent);
        }
    }

    public final void sendScreenOnNotUpdating() {
        if (!running) return;
        // Limited to every third watchdog run, about every 30 s given the 10 s spacing, and only
        // while ClientActivity.connectionOk is set.
        if (tickCount % 3 == 0 && ClientActivity.connectionOk) {
            AppUtils.postMessage(handler, "TURN_ON_SCREEN_AUDIO_NOT_UPDATING");
        }
    }

    public final void showClientNotification() {
        // Run on the main thread by the watchdog when chromecastAudioActive is set.
        AudioBabyController.startAudio(activity);
    }

    public final void showClientStatus() {
        // Run on the main thread by the watchdog when localAudioActive is set.
        AudioBabyAlerts.requestPlay(activity);
    }

    /**
     * Avisa al handler de que el audio se detuvo con la pantalla apagada.
     */
    public final void reportScreenOffStop() {
        // resetAudioTrack calls this before its 2 s pause.
        if (!running) return;
        AppUtils.postMessage(handler, "AUDIO_STOP_WITH_SCREEN_OFF");
    }

    /**
     * Envía un ping UDP al servidor en la nube (puerto 12345) usando el socket actual.
     */
    public final void sendPing() {
        try {
            if (TextUtils.isEmpty(AppState.lastError)) return;

            JSONObject json = new JSONObject();
            json.put("type", "ping");
            json.put("uuid", AppPreferences.getUid());
            byte[] data = json.toString().getBytes();

            InetAddress address = InetAddress.getByName(
                    AppState.lastError.replace("https://", "").replace("http://", "")
            );

            DatagramPacket packet = new DatagramPacket(data, data.length, address, 12345);
            // reuso socket existente
            DatagramSocket s = socket;
            // Sent from the receive socket, so the ping's source port is the one the loop listens
            // on.
            if (s != null) s.send(packet);
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            // Errors are recorded only when their message is non-null and contains none of the
            // listed network or closed-socket phrases; a NullPointerException is dropped above.
            if (e.getMessage() != null &&
                    !e.getMessage().contains("Software caused connection abort") &&
                    !e.getMessage().contains("No route to host") &&
                    !e.getMessage().contains("unreachable") &&
                    !e.getMessage().contains("No address associated") &&
                    !e.getMessage().contains("Socket closed") &&
                    !e.getMessage().contains("Socket is closed") &&
                    !e.getMessage().contains("Bad file descriptor") &&
                    !e.getMessage().contains("Permission denied") &&
                    !e.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(e);
            }
        }
    }

    public void sendListenRequest() {
        // When the device name is CONNECTION_BY_CLOUD, the ping is sent instead; otherwise the
        // device name is resolved as a host and LISTEN4G goes to port from the receive socket.
        if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
            sendPing();
            return;
        }

        try {
            byte[] data = "LISTEN4G".getBytes();
            InetAddress address = InetAddress.getByName(AppState.getDeviceName());

            DatagramPacket packet = new DatagramPacket(
                    data,
                    data.length,
                    address,
                    port
            );

            // Five copies are sent, since any single UDP datagram may be lost.
            for (int i = 0; i < 5; i++) {
                socket.send(packet);
            }

        } catch (Throwable e) {
            // Recorded only while running with an activity, AppState.wifiConnected set and
            // AppState.wifiDirect clear, and not for the listed unreachable-network messages.
            if (running && activity != null && AppState.wifiConnected && !AppState.wifiDirect) {
                if (e.getMessage() != null &&
                        !e.getMessage().contains("Software caused connection abort") &&
                        !e.getMessage().contains("No route to host") &&
                        !e.getMessage().contains("unreachable") &&
                        !e.getMessage().contains("Operation not permitted")) {
                    CrashHandler.recordError(e);
                }
            }
        }
    }

    /**
     * Cada 5 s comprueba si siguen llegando paquetes de audio y reacciona si no.
     */
    public final void checkAudioStall() {
        try {
            int packetsBefore = packetCount;
            // Measures progress over its own 5 s sleep; when sleepMillis returns false, the run
            // ends without counting a tick.
            if (!ThreadPoolHelper.sleepMillis(5000)) return;
            int packetsAfter = packetCount;
            if (running) {
                // Three or fewer iterations in 5 s, for example 100 then 102, mark the stream
                // stalled, which halts metering and playback in the loop.
                if (packetsAfter - packetsBefore <= 3) {
                    stalled = true;
                }
                // No new iteration means the loop's receive stayed blocked for the whole interval.
                if (packetsBefore == packetsAfter) {
                    CrashHandler.setCustomValue("z_audioTimeBabyPlayer", AppUtils.formatElapsedEnglish(startTime));
                    sendScreenOnNotUpdating();
                    notifyActivityOn();

                    if (activity != null && ClientActivity.connectionOk) {
                        sendListenRequest();
                        if (ClientActivity.chromecastAudioActive)
                            activity.runOnMainThread(this::showClientNotification);
                        if (ClientActivity.localAudioActive)
                            activity.runOnMainThread(this::showClientStatus);

                        stallCount++;
                        // packetCount 1 means the first receive never returned, so after three
                        // such runs, about 30 s, the player gives up.
                        if (stallCount == 3 && packetCount == 1) {
                            sendStopAudioError();
                            stop();
                        }
                    }
                } else {
                    // Any progress resets the no-packet count; the activity is told audio is
                    // flowing or, if the loop still flags a stall, that there is no sound.
                    stallCount = 0;
                    if (!stalled) {
                        notifyActivityRefresh();
                    } else {
                        CrashHandler.setCustomValue("z_audioTimeBabyPlayer", AppUtils.formatElapsedEnglish(startTime));
                        sendScreenOnNotUpdating();
                        notifyActivityOff();
                    }
                }
            }
            // Counted on every run that completes its sleep, whether running or not.
            tickCount++;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Uses its own socket, closed by try-with-resources, because stop() and closeResources() have
     * already closed the receive socket when they call this. It sends JSON with type delete and
     * the stored uid to port 12345 of the host in AppState.lastError, with the same error
     * filtering as sendPing.
     */
    public final void sendDeleteRequest() {
        try {
            if (TextUtils.isEmpty(AppState.lastError)) return;

            JSONObject json = new JSONObject();
            json.put("type", "delete");
            json.put("uuid", AppPreferences.getUid());
            byte[] data = json.toString().getBytes();

            InetAddress address = InetAddress.getByName(
                    AppState.lastError.replace("https://", "").replace("http://", "")
            );

            DatagramPacket packet = new DatagramPacket(data, data.length, address, 12345);
            try (DatagramSocket s = new DatagramSocket()) {
                s.send(packet);
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            if (e.getMessage() != null &&
                    !e.getMessage().contains("Software caused connection abort") &&
                    !e.getMessage().contains("No route to host") &&
                    !e.getMessage().contains("unreachable") &&
                    !e.getMessage().contains("No address associated") &&
                    !e.getMessage().contains("Operation not permitted")) {
                CrashHandler.recordError(e);
            }
        }
    }
}
