/*
 * Captures microphone audio in a foreground service and fans each chunk out to the listening
 * parents: plain UDP for address entries, a JSON datagram to the relay server for token entries,
 * and a local pipe when one is open. onCreate promotes the service to foreground and takes the
 * capture loop from AppState.wifiHelper. onStartCommand opens an AudioRecord and starts that loop
 * on a dedicated thread, guarded by lock and the volatile recording flag. handleReadResult and
 * sendAudio are the per-chunk helpers that loop works through. Teardown goes through stopRecording
 * or releaseResources, chosen in onDestroy by stopOnDestroy.
 */
package com.obmevia.babycam.server;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.core.app.ServiceCompat;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import unnamed.AppUtils;
import unnamed.MediaSaver;
import unnamed.AudioUtils;
import unnamed.DeviceSocket;
import unnamed.IpPort;
import unnamed.PortManager;
import unnamed.ScreenUtils;
import unnamed.WifiHelper;
import unnamed.CrashHandler;
import unnamed.RemoteConfigHelper;
import unnamed.ThreadPoolHelper;
import com.google.android.material.snackbar.Snackbar;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import com.obmevia.babycam.AppState;

/**
 * Foreground service that captures mono 16-bit PCM from the microphone and sends each chunk over
 * UDP to every entry in AppState.clientAddresses. Chunks can also go through the cloud relay and into
 * a local pipe. The static fields (recording, audioRecord, pipes, port, cloudAddress) are shared
 * by every instance and by static callers.
 */
public class AudioBabyRecorderService extends Service {

    /**
     * Static so openPipes and closePipes can be called without an instance; pipeOut feeds pipeIn,
     * and sendAudio writes each chunk into pipeOut while pipeIn is non-null.
     */
    public static PipedInputStream pipeIn = null;
    public static PipedOutputStream pipeOut = null;
    /**
     * Shut down and nulled by both teardown paths.
     */
    public ScheduledExecutorService executor;
    /**
     * Volatile because it is read by the capture thread and cleared by teardown on another thread;
     * stopRecording clears it before releasing anything, so sendAudio stops at its next recording
     * check.
     */
    public static volatile boolean recording = false;
    /**
     * Guards starting the capture thread and the two teardown paths, each of which re-checks the
     * flags after taking the lock.
     */
    public final Object lock = new Object();
    /**
     * Joined for up to 3 seconds before a new capture thread replaces it, and nulled when the
     * thread cannot be created.
     */
    public Thread recordThread = null;
    public Runnable clockTask;
    /**
     * Body of the capture thread, bound in onCreate to AppState.wifiHelper::start; it is also what
     * goes to the thread pool when a thread cannot be created.
     */
    public Runnable recordLoop;
    public Snackbar snackbar;

    /**
     * Static and shared with the static stopAudioRecord; the fallback chain in initAudioRecord
     * fills it, and each teardown path stops, releases and nulls it.
     */
    public static AudioRecord audioRecord;
    /**
     * Local UDP port actually bound by openSocket: 50001 normally, or an ephemeral port when 50001
     * could not be bound.
     */
    public static int port=50001;
    public DatagramSocket socket;
    /**
     * Reused for every client send; sendAudio only swaps its data, address and port, and teardown
     * nulls it so the next chunk builds a new one.
     */
    public DatagramPacket packet = null;
    /**
     * Reused for relay sends; each call replaces its data and resets address and port 12345.
     */
    public DatagramPacket cloudPacket = null;
    /**
     * Read size in bytes; handleReadResult cuts it to at most 500 during read errors and can
     * restore the full AudioUtils size later.
     */
    public int bufferSize;
    public byte[] buffer;
    public int executionCount = 0;
    /**
     * Time of the first send failure in the current error run, 0 when none is running; sendAudio
     * stops recording once a run passes 180 seconds.
     */
    public long errorSince = 0;
    /**
     * Set on each onStartCommand; the crash-log values report time elapsed since it.
     */
    public long startTime = 0;

    /**
     * When true, sendToCloud waits a second and sends the JSON without its data key.
     */
    public boolean omitData = false;
    public int pendingCount = 0;
    public long lastTimestamp = 0;
    public boolean paused = false;


    /**
     * Start of the current run of empty or failed reads, 0 when the last read was good.
     */
    public long silenceStart=0;
    /**
     * How many 10-second error windows have passed in a row; selects the recovery step in
     * handleReadResult.
     */
    public int failureCount = 0;
    public int retries = 0;
    public int sequence = 0;
    public boolean socketReady = false;
    public boolean failed = false;
    /**
     * Relay host resolved lazily from DeviceSocket.getServerUrl; cleared after any
     * non-null-pointer send failure so the next call resolves it again.
     */
    public static InetAddress cloudAddress;
    /**
     * One JSON object reused for every relay datagram; targetUuid and data are overwritten on each
     * call.
     */
    public final JSONObject payload = new JSONObject();

    /**
     * Replaces any open pipe pair with a new one. A failure is recorded unless its message is null
     * or names a pipe state such as closed or not connected; the pipes are then closed and the
     * error rethrown, so callers see it either way.
     */
    public static void openPipes(boolean applyNoiseSuppressor) throws Exception {
        closePipes();
        try {
            // Pipe capacity is twice the record buffer size, so two full reads fit before a writer
            // blocks.
            pipeIn = new PipedInputStream(AudioUtils.getRecordBufferSize()*2);
            pipeOut = new PipedOutputStream(pipeIn);
            // The WAV header is written first only when the noise suppressor is not applied; with
            // it, the stream carries no header.
            if(!applyNoiseSuppressor) {
                AudioUtils.writeWavHeader(pipeOut);
            }
        } catch (Throwable x) {
            if(x.getMessage()!=null && !x.getMessage().contains("Pipe closed") && !x.getMessage().contains("Pipe already connected")  && !x.getMessage().contains("Pipe is closed") && !x.getMessage().contains("Pipe not connected"))
                CrashHandler.recordError(x);
            closePipes();
            throw x;
        }
    }

    /**
     * Closes the writer before the reader. Each field is nulled in a finally block, so both end up
     * null even when close throws, and the error is only recorded.
     */
    public static void closePipes() {
        try {
            if (pipeOut != null)
                pipeOut.close();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        } finally {
            pipeOut = null;
        }

        try {
            if (pipeIn != null)
                pipeIn.close();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        } finally {
            pipeIn = null;
        }
    }



    /**
     * Promotes the service to foreground with notification id 2 and the microphone type before any
     * capture starts. If that fails, failed is set, the activity handler gets STOP_AUDIO_ERROR and
     * the service stops itself, and onStartCommand then returns START_NOT_STICKY.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        if(CrashHandler.appContext==null)
            CrashHandler.appContext = getApplicationContext();

        try {
            String title = AppUtils.getStringSafe(R.string.watch_camera_parents) + " - " + AppUtils.getStringSafe(R.string.listen)+"\u00a0\uD83D\uDD0A";
            ServiceCompat.startForeground(this, 2, MediaSaver.buildNotification(getApplicationContext(), "notificationChannel2", title), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } catch (Throwable e) {
            CrashHandler.logAppTimes();
            CrashHandler.logDeviceInfo();
            CrashHandler.logAudioCounters();
            RemoteConfigHelper.fetchRemoteConfig();
            failed = true;
            AppUtils.postMessage(ServerActivity.handler, "STOP_AUDIO_ERROR");
            CrashHandler.recordError(e);
            stopSelf();
            return;
        }

        CrashHandler.logAppTimes();
        CrashHandler.logDeviceInfo();
        CrashHandler.logAudioCounters();
        RemoteConfigHelper.fetchRemoteConfig();
        // Set only after the foreground call succeeds, so recordLoop stays null on the failure
        // path, where onStartCommand returns early and does not use it.
        clockTask = AppState.wifiHelper.watchdogTask;
        recordLoop = AppState.wifiHelper::start;
    }

    /**
     * Ensures the server activity is showing, opens the recorder, then starts the capture thread
     * once. Returns START_STICKY unless onCreate failed.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(failed)
            return Service.START_NOT_STICKY;
        // Reset on each start, so onDestroy takes the releaseResources path unless it is set to
        // true again later.
        stopOnDestroy = false;
        try {
            // Relaunches the server activity from the service context, which needs
            // FLAG_ACTIVITY_NEW_TASK, and schedules the server alarm.
            if(AppState.serverActivity==null || AppState.serverActivity.isGone()) {
                Intent activityIntent = new Intent(this, ServerActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
                AppState.scheduleServerAlarm();
            }

        }catch(Throwable e){
            CrashHandler.recordError(e);
        }

        try {
            startTime = System.currentTimeMillis();
            // Recorder failures are swallowed here; the capture thread is still started below even
            // when audioRecord is null.
            initAudioRecord();
        }catch (Throwable e){
            // This remote config flag decides whether a microphone failure is reported to the
            // activity and the server alarm scheduled.
            if(RemoteConfigHelper.getBooleanValue("startActivityWithAlarmManagerWhenMicroError")) {
                reportAudioStopScreenOff();
                AppState.scheduleServerAlarm();
            }
        }
        if(!recording){
            synchronized (lock) {
                try {
                    // Double-checked under lock: two start commands that both saw recording false
                    // start only one thread.
                    if (recording)
                        return START_STICKY;
                    if (recordThread != null) {
                        // Waits up to 3000 ms for the previous capture thread to finish.
                        recordThread.join(3000); // wait
                    }
                    // Set before start so the new loop sees recording already true.
                    recording = true;
                    recordThread = new Thread(recordLoop,"runnableAudioBabyRecorder");
                    try {
                        recordThread.setPriority(Thread.MAX_PRIORITY);
                    }catch (Throwable e2) {
                        CrashHandler.recordError(e2);
                    }
                    recordThread.start();
                } catch (OutOfMemoryError e1) {
                    // When creating a thread runs out of memory, the loop goes to the thread pool
                    // instead; recording is cleared only if that submit is refused.
                    recordThread = null;
                    if(!ThreadPoolHelper.submitTask(recordLoop)) {
                        recording = false;
                    }
                }catch(Throwable de) {
                    CrashHandler.recordError(de);
                    recording = false;
                    recordThread = null;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Full stop. Under lock it clears recording, shuts the executor, stops and releases the
     * recorder, closes socket and pipes, clears client addresses, and stops the service. It acts
     * if either recording is set or a recorder exists, so a leftover recorder is still released
     * after the flag was cleared.
     */
    public final void stopRecording() {
        if(recording || audioRecord!=null) {
            synchronized (lock) {
                if(recording || audioRecord!=null) {
                    // Cleared first so sendAudio and the capture loop stop sending before the
                    // socket and recorder go away.
                    recording = false;
                    try {
                        if (executor != null) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    } finally {
                        executor = null;
                    }

                    try {
                    if (audioRecord != null) {
                        // A stop failure is ignored, and the finally still releases and nulls the
                        // recorder.
                        audioRecord.stop();
                    }
                    } catch (Throwable t) {
                    }finally {
                        try {
                            if (audioRecord != null) {
                                audioRecord.release();
                            }
                        }finally {
                            audioRecord = null;
                        }
                    }
                    try {
                        if (socket != null)
                            socket.close();
                    } finally {
                        socket=null;
                    }
                    closePipes();
                    try {
                        AppState.clientAddresses.clear();
                    } catch (Throwable ignored) {
                    }
                    // Dropped so the next sendAudio builds a fresh packet around the current
                    // buffer.
                    packet = null;
                    // When openSocket fell back to an ephemeral port, PortManager.openUdpPort is
                    // queued on the thread pool.
                    if (50001 != port)
                        ThreadPoolHelper.submitTask(PortManager::openUdpPort);
                    stopSelf();
                }
            }
        }
    }


    /**
     * Opens a recorder through a chain of fallbacks and stops at the first that gets into the
     * recording state. It first reuses or recreates through restartAudioRecord, then tries MIC,
     * VOICE_COMMUNICATION and DEFAULT sources with the constructor, then two AudioRecord.Builder
     * variants on API 23 and up. Each attempt writes its result or error to its own crash key,
     * init2 to init6.
     */
    public final void initAudioRecord(){
        restartAudioRecord();
        if(audioRecord==null) {
            AudioRecord ar = null;
            try {
                // Each attempt starts recording only when the new instance reports
                // RECORDSTATE_STOPPED; any other state is released and the next fallback runs.
                ar = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        AudioUtils.getRecordBufferSize()
                );
                CrashHandler.setCustomValue("z_audioBabyRecorder init2", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    ar.startRecording();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init2", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                } else {
                    if (ar != null) {
                        ar.release();
                        ar = null;
                    }
                }
            } catch (Throwable ar2) {
                if (ar != null) {
                    try {
                        ar.release();
                    } catch (Throwable ignored) {
                    }
                    ar = null;
                }

                CrashHandler.setCustomValue("z_audioBabyRecorder init2", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
            }
            audioRecord = ar;
        }
        if(audioRecord==null) {
            AudioRecord ar = null;
            try {
                // Second fallback: same 44100 Hz mono 16-bit format, but from the
                // VOICE_COMMUNICATION source.
                ar = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        AudioUtils.getRecordBufferSize()
                );
                CrashHandler.setCustomValue("z_audioBabyRecorder init3", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    ar.startRecording();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init3", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                } else {
                    if (ar != null) {
                        ar.release();
                        ar = null;
                    }
                }
            } catch (Throwable ar2) {
                if (ar != null) {
                    try {
                        ar.release();
                    } catch (Throwable ignored) {

                    }
                    ar = null;
                }

                CrashHandler.setCustomValue("z_audioBabyRecorder init3", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
            }
            audioRecord = ar;
        }
        if(audioRecord==null) {
            AudioRecord ar = null;
            try {
                // Third fallback lets the platform pick the source and encoding, keeping 44100 Hz
                // mono.
                ar = new AudioRecord(
                        MediaRecorder.AudioSource.DEFAULT,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT,
                        AudioUtils.getRecordBufferSize()
                );
                CrashHandler.setCustomValue("z_audioBabyRecorder init4", "created " + AppUtils.formatElapsedEnglish(startTime));
                if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    ar.startRecording();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init4", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                } else {
                    if (ar != null) {
                        ar.release();
                        ar = null;
                    }
                }
            } catch (Throwable ar2) {
                if (ar != null) {
                    try {
                        ar.release();
                    } catch (Throwable ignored) {

                    }
                    ar = null;
                }
                CrashHandler.setCustomValue("z_audioBabyRecorder init4", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
                // Without the builder fallback (API 23+) there is nothing left to try
                if(android.os.Build.VERSION.SDK_INT<23)
                    throw ar2;
            }
            audioRecord = ar;
        }
        if(audioRecord==null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioRecord ar = null;
                try {

                    // Same format as the first attempt, built through AudioRecord.Builder, which
                    // exists only from API 23 (M).
                    ar = new AudioRecord.Builder()
                            .setAudioSource(MediaRecorder.AudioSource.MIC)
                            .setAudioFormat(new AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(44100)
                                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                                    .build())
                            .setBufferSizeInBytes(AudioUtils.getRecordBufferSize())
                            .build();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init5", "created " + AppUtils.formatElapsedEnglish(startTime));
                    if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                        ar.startRecording();
                        CrashHandler.setCustomValue("z_audioBabyRecorder init5", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                    } else {
                        if (ar != null) {
                            ar.release();
                            ar = null;
                        }
                    }
                } catch (Throwable ar2) {
                    if (ar != null) {
                        try {
                            ar.release();
                        } catch (Throwable ignored) {
                            ;
                        }
                        ar = null;
                    }
                    CrashHandler.setCustomValue("z_audioBabyRecorder init5", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
                }
                audioRecord = ar;
            }
        }
        if(audioRecord==null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                android.media.AudioRecord ar = null;
                try {
                    // Last attempt uses every builder default; if it throws, the error is rethrown
                    // to the caller.
                    ar = new AudioRecord.Builder().build();
                    CrashHandler.setCustomValue("z_audioBabyRecorder init6", "created " + AppUtils.formatElapsedEnglish(startTime));
                    if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                        ar.startRecording();
                        CrashHandler.setCustomValue("z_audioBabyRecorder init6", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                    } else {
                        ar.release();
                        ar = null;
                    }
                } catch (Throwable ar2) {
                    if (ar != null) {
                        try {
                            ar.release();
                        } catch (Throwable ignored) {
                            ;
                        }
                        ar = null;
                    }
                    CrashHandler.setCustomValue("z_audioBabyRecorder init6", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
                    throw ar2;
                }
                audioRecord = ar;
            }
        }
        // Reached only if no fallback rethrew; records the execution count and time since
        // startTime.
        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder",executionCount+"");
        CrashHandler.setCustomValue("z_audioTimeBabyRecorder",AppUtils.formatElapsedEnglish(startTime));
    }

    /**
     * Static, so it is shared by every instance; onStartCommand resets it to false.
     */
    public static boolean stopOnDestroy = false;
    /**
     * Removes the foreground notification. Then stopOnDestroy picks the full stopRecording path or
     * the lighter releaseResources path.
     */
    @Override
    public final void onDestroy() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        if(stopOnDestroy)
            stopRecording();
        else
            releaseResources();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lighter teardown used by onDestroy. It acts only while recording is set, does not re-open
     * the UDP port or call stopSelf, and otherwise closes the same resources as stopRecording.
     */
    public final void releaseResources(){
        if(recording) {
            synchronized (lock) {
                if(recording) {
                    recording = false;
                    try {
                        if (executor != null) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    } finally {
                        executor = null;
                    }

                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    } catch (Throwable t) {
                        try {
                            if (audioRecord != null) {
                                audioRecord.release();
                            }
                        } finally {
                            audioRecord = null;
                        }
                    }
                    try {
                        if (socket != null)
                            socket.close();
                    } finally {
                        socket = null;
                    }

                    closePipes();

                    try {
                        AppState.clientAddresses.clear();
                    } catch (Throwable ignored) {
                    }
                    packet = null;
                }
            }
        }
    }

    /**
     * Sends the first recordError bytes of buffer, which is a byte count here, to each client
     * entry. Then it copies them into the pipe. isSilence marks chunks sent while reads are
     * failing; those do not reset errorSince. Any error escaping the steps below is swallowed.
     */
    public final void sendAudio(int recordError,boolean isSilence) {
        try {
            // While the app is in the background the chunk is dropped and the loop is slowed by
            // 2.5 seconds.
            if(AppState.inBackground){
                ThreadPoolHelper.sleepMillis(2500);
                return;
            }
            // The first packet gets a null address and port 50001; each client's address and port
            // are set before every send.
            if(packet==null)
                packet = new DatagramPacket(buffer, recordError, null, 50001);
            else
                packet.setData(buffer, 0, recordError);

            for (Map.Entry<String, IpPort> entry : AppState.clientAddresses.entrySet()) {
                try {
                    // Keys containing a dash go to the relay with the key as target; other entries
                    // need a resolved address and are skipped without one.
                    if (entry.getKey().contains("-")) {
                        sendToCloud(entry.getKey(), recordError, buffer);
                        continue;
                    }else if(entry.getValue().getAddress()==null) {
                        continue;
                    }

                    packet.setAddress(entry.getValue().getAddress());
                    packet.setPort(entry.getValue().getPort());

                    // Leaves the client loop once recording stops or the socket is gone, so no
                    // send runs on a closed socket.
                    if (recording && socket!=null){
                        socket.send(packet);

                        if(!isSilence)
                            errorSince = 0L;
                    } else
                        break;

                } catch (Throwable ex) {
                    // Errors with null messages and those naming unreachable or not permitted only
                    // sleep. Other errors reopen the socket, but only on cellular or VPN, and
                    // start the error clock. Example: failures starting at t=0 keep errorSince at
                    // 0 s, and one at t=181 s passes the 180-second check, reports
                    // STOP_AUDIO_ERROR and stops recording.
                    if(ex.getMessage()==null || ex.getMessage().contains("unreachable") || ex.getMessage().contains("Operation not permitted"))
                        ;
                    else if(WifiHelper.isCellularConnected() || WifiHelper.isVpnActive()) {
                        openSocket();
                        if (recording && errorSince == 0L)
                            errorSince = System.currentTimeMillis();
                        if (recording && AppUtils.isOlderThanSeconds(errorSince, 180)) {
                            CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", executionCount + "");
                            CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));
                            CrashHandler.recordError(ex);
                            reportAudioStopError();
                            stopRecording();
                        }
                    }
                    ThreadPoolHelper.sleepMillis(2000);
                }
            }

            // Pipe writes happen only while pipeIn is non-null; a failing write closes both pipes
            // and stops recording when no client sockets remain.
            try {
                if (pipeIn!=null) {
                    pipeOut.write(buffer,0,recordError);
                    pipeOut.flush();
                }
            } catch (Throwable ex) {
                closePipes();
                if (AppState.clientSockets.isEmpty())
                    stopRecording();
            }
        }catch (Throwable ignored){
        }
    }
    /**
     * Wraps a chunk in JSON for the relay: targetUuid is the client key and data is the Base64 of
     * the first recordError bytes, without padding or line breaks. The datagram goes from the
     * shared socket to port 12345 of the relay host.
     */
    public final void sendToCloud(String token, int recordError,byte[] buffer) {
        try {
            // The server URL is reduced to a host by stripping an http or https prefix and then
            // resolved; with no URL the chunk is dropped.
            if(cloudAddress==null){
                String addr = DeviceSocket.getServerUrl();

                if(addr==null){
                    return;
                }else
                    cloudAddress = InetAddress.getByName(addr.replace("https://", "").replace("http://", ""));
            }

            payload.put("targetUuid", token);

            if(!omitData)
                payload.put("data", Base64.encodeToString(buffer, 0, recordError, Base64.NO_PADDING | Base64.NO_WRAP));
            else {
                ThreadPoolHelper.sleepMillis(1000);
                // With org.json, putting null removes the key, so the datagram carries only
                // targetUuid.
                payload.put("data", null);
            }

            byte[] sendData = payload.toString().getBytes();

            if(cloudPacket==null)
                cloudPacket = new DatagramPacket(sendData, sendData.length, cloudAddress, 12345);
            else {
                cloudPacket.setData(sendData, 0, sendData.length);
                cloudPacket.setAddress(cloudAddress);
                cloudPacket.setPort(12345);
            }

            socket.send(cloudPacket);

        } catch (NullPointerException ignored) { // socket can be null while initialization
        } catch (Throwable e) {
            // Clearing cloudAddress makes the next call resolve the host again. Errors whose
            // messages name common network or socket-closed states are not recorded.
            cloudAddress = null;
            if (e.getMessage() != null && !e.getMessage().contains("Software caused connection abort") && !e.getMessage().contains("No route to host")
                    && !e.getMessage().contains("unreachable") && !e.getMessage().contains("No address associated")&& !e.getMessage().contains("Socket closed")
                    && !e.getMessage().contains("Socket is closed")  && !e.getMessage().contains("Bad file descriptor")&& !e.getMessage().contains("Permission denied")
                    && !e.getMessage().contains("Operation not permitted"))
                CrashHandler.recordError(e);
        }
    }

    /**
     * Static variant of the recorder teardown: stop errors are ignored, and release and nulling
     * run in finally blocks.
     */
    public static void stopAudioRecord() {
        try {
            if (audioRecord != null) {
                audioRecord.stop(); //Throws IllegalStateException
            }
        } catch (Throwable t) {
        } finally {
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } finally {
                audioRecord = null;
            }
        }
    }
    /**
     * Checks one read result. A positive count while recording clears silenceStart and
     * failureCount and returns false. A zero or negative count runs the recovery below, sends the
     * current buffer as silence and returns true. It also returns true when not recording.
     */
    public final boolean handleReadResult(int recordError) {

        if(recording) {
            if (recordError <= 0) {
                //if value is -1 (ERROR) or -2 (AudioRecord.ERROR_BAD_VALUE) or -3 (AudioRecord.ERROR_INVALID_OPERATION) or -6 (AudioRecord.ERROR_DEAD_OBJECT)
                if (silenceStart == 0){
                    silenceStart = System.currentTimeMillis();
                    // On the first failed read the buffer shrinks to at most 500 bytes; with a
                    // 3584-byte record buffer, reads continue with 500 bytes.
                    bufferSize = Math.min(500, AudioUtils.getRecordBufferSize());
                    buffer = new byte[bufferSize];
                }
                // Recovery fires once per 10-second window. Example: errors from t=0 escalate at
                // t=10 s with failureCount 1 and at t=20 s with 2. At t=30 s, failureCount 3
                // restores the buffer and rebuilds, and at t=40 s, count 4 logs the error code and
                // resets to 0. Inside a window the only action is a screen-off report.
                if(!AppUtils.isOlderThanSeconds(silenceStart, 10)) {
                    if (!ScreenUtils.displayOn) {
                        reportAudioStopScreenOff();
                        ThreadPoolHelper.sleepMillis(2000);
                    }
                }else {
                    silenceStart = 0;
                    failureCount++;
                    // On the first escalation the existing recorder is stopped and restarted. On
                    // the second it is rebuilt. On the third it restores the full buffer size and
                    // rebuilds. Later, or if the buffer is already full size, the code logs which
                    // error code occurred and starts the counting over.
                    if (failureCount == 1) {
                        if (!ScreenUtils.refreshDisplayState()) {
                            reportAudioStopScreenOff();
                            ThreadPoolHelper.sleepMillis(2000);
                        }
                        // Uses the existing recorder, so it assumes audioRecord is non-null at
                        // this step.
                        audioRecord.stop();
                        audioRecord.startRecording();
                    } else if (failureCount == 2) {
                        restartAudioCapture();
                    } else if (failureCount >= 3) {
                        // The full-size rebuild happens only while the buffer is still shrunk; if
                        // it is already full size, the logging branch runs instead.
                        if (failureCount == 3 && bufferSize != AudioUtils.getRecordBufferSize()) {
                            bufferSize = AudioUtils.getRecordBufferSize();
                            buffer = new byte[bufferSize];
                            restartAudioCapture();
                        } else {
                            failureCount = 0;
                            if (recordError == 0) {
                                CrashHandler.recordError(new Exception("AudioRecord.0"));
                            } else if (recordError == AudioRecord.ERROR_INVALID_OPERATION) {
                                CrashHandler.recordError(new Exception("AudioRecord.ERROR_INVALID_OPERATION"));
                            } else if (recordError == AudioRecord.ERROR_BAD_VALUE) {
                                CrashHandler.recordError(new Exception("AudioRecord.ERROR_BAD_VALUE"));
                            } else if (recordError == AudioRecord.ERROR_DEAD_OBJECT) {
                                CrashHandler.recordError(new Exception("AudioRecord.ERROR_DEAD_OBJECT"));
                            } else if (recordError == AudioRecord.ERROR) {
                                CrashHandler.recordError(new Exception("AudioRecord.ERROR"));
                            } else if (recordError < 0) {
                                CrashHandler.recordError(new Exception("recordError < 0 " + recordError));
                            }
                        }
                    }
                }
                // The whole buffer, whatever it holds, goes out as silence so clients keep
                // receiving packets during the error.
                sendAudio(buffer.length, true);
                return true;
            } else {
                silenceStart = 0;
                failureCount = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Reuses the current recorder by calling startRecording again. If that throws, it releases it
     * and builds a new one with createAudioRecord. audioRecord may still be null afterwards, which
     * initAudioRecord's fallbacks then handle.
     */
    public final void restartAudioRecord() {

            if(audioRecord==null)
                audioRecord = createAudioRecord();
            else {
                try {
                    audioRecord.startRecording();
                } catch (Throwable t) {
                    CrashHandler.setCustomValue("z_audioBabyRecorder init1", "recordFailed " + t.getMessage() + " " + CrashHandler.stackTraceText(t));
                    audioRecord.release();
                    audioRecord=null;
                    audioRecord = createAudioRecord();
                }
            }
    }

    /**
     * Rebuilds capture after repeated read errors. It clears silenceStart, reports a screen-off
     * stop and releases the recorder. It then runs the full initAudioRecord chain and pauses 2
     * seconds. An exception that initAudioRecord rethrows passes through to the caller.
     */
    public final void restartAudioCapture() {
        CrashHandler.setCustomValue("z_audioContadorEjecucionesAudioBabyRecorder", executionCount + "");
        CrashHandler.setCustomValue("z_audioTimeBabyRecorder", AppUtils.formatElapsedEnglish(startTime));

        silenceStart = 0;
        reportAudioStopScreenOff();
        if (audioRecord != null) {
            try {
                // If stop or release throws, the catch skips the nulling, so the old reference
                // stays in place for initAudioRecord.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Throwable x) {
            }
        }
        initAudioRecord();
        ThreadPoolHelper.sleepMillis(2000);
    }

    /**
     * Builds a MIC, 44100 Hz, mono, 16-bit recorder and starts it. It returns the started
     * instance, or null after releasing it when its state is not stopped or any step throws,
     * logging under init1.
     */
    public final AudioRecord createAudioRecord() {
        AudioRecord ar=null;
        try{
            ar = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioUtils.getRecordBufferSize()
            );
            CrashHandler.setCustomValue("z_audioBabyRecorder init1", "created " + AppUtils.formatElapsedEnglish(startTime));
            if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                ar.startRecording();
                CrashHandler.setCustomValue("z_audioBabyRecorder init1", "startRecordingOK " + AppUtils.formatElapsedEnglish(startTime));
                return ar;
            } else{
                if(ar!=null) {
                    ar.release();
                    ar = null;
                }
                return null;
            }
        }catch(Throwable ar2){
            if(ar!=null) {
                try {
                    ar.release();
                } catch (Throwable ignored) {

                }
                ar = null;
            }
            CrashHandler.setCustomValue("z_audioBabyRecorder init1", ar2.getMessage() + " " + CrashHandler.stackTraceText(ar2));
            return null;
        }
    }

    /**
     * Posts only while recording, so a stop already in progress does not notify the activity
     * again.
     */
    public static void reportAudioStopError() {
        if (recording)
            AppUtils.postMessage(ServerActivity.handler, "STOP_AUDIO_ERROR");
    }

    public static void reportAudioStopScreenOff() {
        if (recording)
            AppUtils.postMessage(ServerActivity.handler, "AUDIO_STOP_WITH_SCREEN_OFF");
    }

    /**
     * Replaces the UDP socket. It closes any old one and waits 2 seconds, then binds 50001, or an
     * ephemeral port if that bind fails. An ephemeral port is stored in PortManager.udpAudioPort
     * and its change logged on the thread pool.
     */
    public final void openSocket() {
        try {
            if (socket != null) {
                socket.close();
                ThreadPoolHelper.sleepMillis(2000);
            }
        } finally {
            socket = null;
        }
        try {
            // A successful bind on 50001 also resets port, so stopRecording skips the port
            // re-open.
            socket = new DatagramSocket(50001);
            port = 50001;
        } catch (Throwable d) {
            try {
                socket = new DatagramSocket();
                port = socket.getLocalPort();
                if (50001 != port) {
                    PortManager.udpAudioPort = port;
                    ThreadPoolHelper.submitTask(PortManager::logAudioPortChanged);
                }
            } catch (Throwable e2) {
                CrashHandler.recordError(e2);
            }
        }

        // With no socket, capture cannot send, so it reports and stops. Otherwise it marks the
        // socket ready.
        if (socket == null) {
            reportAudioStopError();
            stopRecording();
        } else{
            socketReady = true;
        }
    }


    /**
     * The system calls this when the foreground service reaches its time limit; stopping the
     * service leads to onDestroy, which runs the teardown.
     */
    @Override
    public final void onTimeout(int startId, int fgsType) {
        stopSelf();
    }
}
