/*
 * Runs a microphone service that records mono 16-bit audio and streams it over a DatagramSocket.
 * Audio goes either as raw UDP chunks to remoteAddress:remotePort or, when AppState names a cloud
 * connection, as JSON with Base64 data sent to port 12345 of the resolved cloud host.
 * onStartCommand builds an AudioRecord through initRecorder, which falls through a chain of
 * configurations, then starts a maximum-priority thread on watchdog and sets the static recording
 * flag. processAudioChunk escalates recovery when reads come back empty or failed. The recorder,
 * the flag and the packets are static; the stop paths clear them while holding both the instance
 * monitor and lock.
 */
package com.obmevia.babycam.client;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Base64;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.AppPreferences;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.AudioAlertControl;
import com.obmevia.babycam.utils.AudioSettings;
import com.obmevia.babycam.utils.ConnectionState;
import com.obmevia.babycam.utils.ErrorLogger;
import com.obmevia.babycam.utils.RemoteConfig;
import com.obmevia.babycam.utils.ThreadUtils;
import com.google.android.material.snackbar.Snackbar;

import appstate.AppState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class AudioParentRecorderService extends Service {
	/**
	 * Second monitor, always taken inside the instance monitor by stopRecording, onDestroy and the
	 * start block of onStartCommand, so their checks and changes of recording run one at a time.
	 */
	public final Object lock = new Object();
	/**
	 * UDP target; sendAudio applies the address only when it first builds sendPacket, but
	 * re-applies remotePort on every send.
	 */
	public static InetAddress remoteAddress;
	public static int remotePort = 50003;
	/**
	 * Set true by onStartCommand just before the thread starts and cleared by both stop paths;
	 * processAudioChunk and the static event senders do nothing while it is false.
	 */
	public static volatile boolean recording;
	/**
	 * onStartCommand clears it; onDestroy uses it to choose between stopRecording, which also
	 * calls stopSelf, and its own inline teardown.
	 */
	public static boolean stoppedByUser;
	public Thread thread = null;
	public DatagramSocket socket;
	public static DatagramPacket sendPacket;

    /**
     * The chunk that sendAudio transmits; processAudioChunk swaps in a smaller array when a silent
     * stretch begins and restores the configured size on the third recovery step.
     */
    public byte[] buffer;
	public static AudioRecord audioRecord;
    public static int ERROR_SAMPLE_RATE = 100;
	/**
	 * Length of buffer as last set by processAudioChunk; it is compared with
	 * AudioSettings.getBufferSize() to decide whether the third recovery step still has a rebuild
	 * to try.
	 */
	public int bufferSize;
	public int executionCount = 0;
	/**
	 * sendAudio resets this to 0 after a UDP send whose chunk was flagged as not valid audio.
	 */
	public long lastSendTime = 0;
	/**
	 * Set when onStartCommand begins and formatted into every recorder debug log.
	 */
	public long startTime = 0;
	public com.applovin.impl.adview.w adView;
	public Snackbar snackbar;
	public androidx.appcompat.widget.o1 watchdog;
	public ScheduledExecutorService executor;
	/**
	 * While true, cloud sends carry no audio and each call waits 1 s first.
	 */
	public boolean cloudPaused = false;
	public int errorCount = 0;
	public long lastErrorTime = 0;
	public boolean retrying = false;
	/**
	 * Time in ms of the first empty read of the current silent stretch, 0 when none; cleared by a
	 * good read, resetRecorder and restartRecorder.
	 */
	public long silentSince = 0;
	/**
	 * Recovery step reached in the current run of silent stretches, 1 to 3; reset by a good read
	 * or after the error is logged.
	 */
	public int restartCount = 0;
	/**
	 * resetRecorder snapshots this before its possible 5 s wait and abandons the reset if it has
	 * changed.
	 */
	public int stateVersion = 0;
	public int failureCount = 0;
	/**
	 * Set when onCreate fails, so onStartCommand returns without starting anything.
	 */
	public boolean failed = false;

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();

        // Sets the context only when none is set yet, so error logging works even if this service
        // is the first component to run.
        if (ErrorLogger.appContext == null) ErrorLogger.appContext = getApplicationContext();

		try {
            // The notification uses notificationChannel3 and is passed on with id 3 and the
            // microphone service type.
            Notification notificationBuilder = AudioAlertControl.buildNotification(getApplicationContext(), "notificationChannel3", AppUtils.getString(R.string.speak) + "\u00a0\ud83c\udfa4");
            androidx.core.app.a0_2.a(this, 3, notificationBuilder, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            androidx.activity.o_2 delayedTask = new androidx.activity.o_2(this, (byte) 11);
            ThreadUtils.postDelayed(delayedTask,1000L);
		} catch (Throwable exception) {
            // In the failure path the logging and config setup runs first, so the error logged
            // below goes through a configured logger.
            ErrorLogger.initCrashReporting();
			ErrorLogger.initLogging();
			ErrorLogger.initAnalytics();
            RemoteConfig.fetch();
			failed = true;
			AppUtils.sendEvent(ClientActivity.instance,"STOP_AUDIO_PARENT_ERROR");
            ErrorLogger.logError(exception);
            // adView and watchdog stay null here; this is harmless because onStartCommand returns
            // at once when failed is set.
            stopSelf();
            return;
        }

        ErrorLogger.initCrashReporting();
		ErrorLogger.initLogging();
		ErrorLogger.initAnalytics();
        RemoteConfig.fetch();

        adView = new com.applovin.impl.adview.w(this, (byte) 4);
		watchdog = new androidx.appcompat.widget.o1(this, (byte) 4);
	}

    /**
     * Se usa para detener el proceso en caso de error que impide grabar audio
     */
    public static void stopOnError() {
        // Sends the event only while recording, so an already stopped service reports nothing.
        if (recording) AppUtils.sendEvent(ClientActivity.instance,"STOP_AUDIO_PARENT_ERROR");
    }
    
    public static void stopOnScreenOff() {
    	// Sent while recording by each recovery path that finds the connection inactive, by
    	// restartRecorder every time, and by onStartCommand when initRecorder throws.
    	if (recording) AppUtils.sendEvent(ClientActivity.instance,"AUDIO_STOP_WITH_SCREEN_OFF");
    }

    /**
     * Holds the instance monitor for the whole call, including the 5 s wait when not connected, so
     * it cannot overlap stopRecording, restartRecorder or the start block. It rebuilds only an
     * existing recorder; when audioRecord is null nothing is created.
     */
    public final synchronized void resetRecorder() {
		int startVersion = stateVersion;
		silentSince = 0;
        if (!ConnectionState.isConnected()) {
        	stopOnScreenOff();
			ThreadUtils.sleep(5000);
        }
		if (startVersion != stateVersion) return;
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Throwable ignored) {}
			initRecorder();
		}
    }

	/**
	 * Devuelve true si la lectura no trajo audio; tras varias lecturas vacías reinicia la grabadora.
	 */
	public final boolean processAudioChunk(int count) throws Exception {
        // A stopped service reports every chunk as empty without touching the counters.
        if (!recording) return true;
        // Covers both zero-length reads and the negative error codes AudioRecord returns.
        if (count <= 0) {
        	// First empty read of a stretch: note the time and shrink the buffer to at most 500
        	// bytes, e.g. a configured 4096 becomes 500 and a configured 320 stays 320.
        	if (silentSince == 0) {
        		silentSince = System.currentTimeMillis();
        		bufferSize = Math.min(500, AudioSettings.getBufferSize());
        		buffer = new byte[bufferSize];
        	}
            // Until isElapsed(10, silentSince) reports the stretch is long enough, nothing is
            // restarted; an inactive connection only sends the stop event and slows the loop by 2
            // s.
            if (!AppUtils.isElapsed(10,silentSince)) {
                if (!ConnectionState.active) {
                    stopOnScreenOff();
                    ThreadUtils.sleep(2000);
                }
            } else {
                // Clearing the start time makes the next step wait a full grace period again
                // before escalating.
                silentSince = 0;
				restartCount++;
				// Step 1 is the cheapest: stop and restart the same AudioRecord instance.
				if (restartCount == 1) {
					if (!ConnectionState.isConnected()) {
						stopOnScreenOff();
						ThreadUtils.sleep(2000);
					}
					audioRecord.stop();
					audioRecord.startRecording();
				} else if (restartCount == 2) {
					restartRecorder();
				} else if (restartCount >= 3) {
					// The third step only rebuilds when the shrunken buffer differs from the
					// configured size; otherwise, or on any later step, the counter resets to 0
					// and the error is logged instead of looping through rebuilds.
					if (restartCount == 3 && bufferSize != AudioSettings.getBufferSize()) {
						// Example: a shrunken 500 against a configured 4096 differs, so the buffer
						// goes back to 4096 and the recorder is rebuilt; with 320 both sizes match
						// and the step falls through to logging.
						bufferSize = AudioSettings.getBufferSize();
						buffer = new byte[bufferSize];
						restartRecorder();
					} else {
						restartCount = 0;
						// Each known AudioRecord error code is logged under its constant name; any
						// other negative count is logged with its value.
						if (count == 0) {ErrorLogger.logError(new Exception("AudioRecord.0"));}
						else if (count == AudioRecord.ERROR_INVALID_OPERATION) {ErrorLogger.logError(new Exception("AudioRecord.ERROR_INVALID_OPERATION"));}
						else if (count == AudioRecord.ERROR_BAD_VALUE) {ErrorLogger.logError(new Exception("AudioRecord.ERROR_BAD_VALUE"));}
						else if (count == AudioRecord.ERROR_DEAD_OBJECT) {ErrorLogger.logError(new Exception("AudioRecord.ERROR_DEAD_OBJECT"));}
						else if (count == AudioRecord.ERROR) {ErrorLogger.logError(new Exception("AudioRecord.ERROR"));}
						else if (count < 0) {ErrorLogger.logError(new Exception("recordError < 0 " + count));}
					}
				}
            }
            // Every empty read still sends the whole current buffer flagged as valid, e.g. 500
            // bytes after the shrink.
            sendAudio(buffer.length, true);
			return true;
        }
        // A read with data ends the stretch and the escalation, so the next silence starts again
        // at step 1.
        silentSince = 0;
        restartCount = 0;
		return false;
    }
    /**
     * First-choice configuration: VOICE_COMMUNICATION source, 44100 Hz mono 16-bit PCM and the
     * configured buffer size. It returns a started recorder, or null when construction or start
     * fails or the new instance is not in the stopped state.
     */
    public final AudioRecord createRecorder() {
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioSettings.getBufferSize());
            ErrorLogger.debug("z_audioParentRecorder init1", "created " + AppUtils.formatTime(startTime));
            // A new instance must be in RECORDSTATE_STOPPED before it is started; any other state
            // counts as failure.
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.startRecording();
                ErrorLogger.debug("z_audioParentRecorder init1", "startRecordingOK " + AppUtils.formatTime(startTime));
                return recorder;
            } else recorder.release();
        } catch (Throwable ignored) {
            // Releasing here keeps a half-built recorder from holding its native resources once
            // null is returned.
            if (recorder != null) try { recorder.release(); } catch (Throwable ignored2) {}
            com.airbnb.lottie.v_2.k(ignored, new StringBuilder(), " ", ignored, "z_audioParentRecorder init1");
        }
        return null;
    }
    /**
     * Detiene la grabación de audio y libera los recursos asociados.
     */
	public final synchronized void stopRecording() {
        // Fast exit without the lock when already fully stopped; the check is repeated under lock
        // because another thread may have stopped things in between. A recorder still set while
        // not recording still needs teardown.
        if (!recording && audioRecord == null) return;
        synchronized (lock) {
            if (!recording && audioRecord == null) return;
            recording = false;
            try {
            	if (executor != null) {
					// shutdownNow after shutdown also interrupts running tasks; the finally clears
					// the field even if either call throws.
					executor.shutdown();
					executor.shutdownNow();
				}
            } finally {
                executor = null;
            }
            // stop can throw on a recorder that never started; release and the null assignment
            // still run through the finally blocks.
            try { if (audioRecord != null) audioRecord.stop(); } catch (Throwable ignored) {} finally {
                try { if (audioRecord != null) audioRecord.release(); } finally {
                    audioRecord = null;
                }
            }
            try { if (socket != null) socket.close(); } finally {
                socket = null;
            }
            // Clearing the static packet makes the next UDP send build a new one with the current
            // remoteAddress.
            sendPacket = null;
            // stopSelf leads to onDestroy, which may call this method again; that second call
            // exits at once because recording is false and audioRecord is null.
            stopSelf();
        }
    }
	/**
	 * Prueba varias configuraciones de AudioRecord hasta que una empiece a grabar.
	 */
    public final void initRecorder() {
    	// Each stage runs only while audioRecord is still null, and every stage treats a new
    	// instance not in the stopped state as failure, releasing it so the next stage runs. On
    	// API 23 and later the method can return with audioRecord null and no exception.
    	try {
			if (audioRecord == null) audioRecord = createRecorder();
			else try {
				audioRecord.startRecording();
			} catch (Throwable exception) {
				com.airbnb.lottie.v_2.k(exception, new StringBuilder("recordFailed "), " ", exception, "z_audioBabyRecorder init1");
				audioRecord.release();
				audioRecord = createRecorder();
			}
			// MONO
			int sourceMic = MediaRecorder.AudioSource.MIC;
			int channel = AudioFormat.CHANNEL_IN_MONO;
			if (audioRecord == null)
				try {
					// Differs from the next stage only in the older deprecated channel constant.
					audioRecord = new AudioRecord(sourceMic, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioSettings.getBufferSize());
					ErrorLogger.debug("z_audioParentRecorder init2", "created " + AppUtils.formatTime(startTime));
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						ErrorLogger.debug("z_audioParentRecorder init2", "startRecordingOK " + AppUtils.formatTime(startTime));
					} else {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Throwable ignored) {
					if (audioRecord != null) try { audioRecord.release(); } catch (Throwable ignored2) { }
					com.airbnb.lottie.v_2.k(ignored, new StringBuilder(), " ", ignored, "z_audioParentRecorder init2");
					audioRecord = null;
				}
			if (audioRecord == null)
				try {
					audioRecord = new AudioRecord(sourceMic, 44100, channel, AudioFormat.ENCODING_PCM_16BIT, AudioSettings.getBufferSize());
					ErrorLogger.debug("z_audioParentRecorder init3", "created " + AppUtils.formatTime(startTime));
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						ErrorLogger.debug("z_audioParentRecorder init3", "startRecordingOK " + AppUtils.formatTime(startTime));
					} else {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Throwable ignored) {
					if (audioRecord != null) try { audioRecord.release(); } catch (Throwable ignored2) { }
					com.airbnb.lottie.v_2.k(ignored, new StringBuilder(), " ", ignored, "z_audioParentRecorder init3");
					audioRecord = null;
				}
			if (audioRecord == null)
				try {
					sourceMic = MediaRecorder.AudioSource.DEFAULT;
					channel = AudioFormat.CHANNEL_IN_MONO;
					audioRecord = new AudioRecord(sourceMic, 44100, channel, AudioFormat.ENCODING_DEFAULT, AudioSettings.getBufferSize());
					ErrorLogger.debug("z_audioParentRecorder init4", "created " + AppUtils.formatTime(startTime));
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						ErrorLogger.debug("z_audioParentRecorder init4", "startRecordingOK " + AppUtils.formatTime(startTime));
					} else {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Throwable ignored3) {
					if (audioRecord != null) try { audioRecord.release(); } catch (Throwable ignored2) { }
					com.airbnb.lottie.v_2.k(ignored3, new StringBuilder(), " ", ignored3, "z_audioParentRecorder init4");
					audioRecord = null;
					// Below API 23 the two builder stages are skipped, so this failure is the last
					// one and is rethrown to the caller.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) throw ignored3;
				}
			if (audioRecord == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				try {
					android.media.AudioFormat audioFormat = new android.media.AudioFormat.Builder()
							.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
							.setSampleRate(44100)
							.setChannelMask(AudioFormat.CHANNEL_IN_MONO)
							.build();
					audioRecord = new AudioRecord.Builder()
							.setAudioSource(MediaRecorder.AudioSource.MIC)
							.setAudioFormat(audioFormat)
							.setBufferSizeInBytes(AudioSettings.getBufferSize())
							.build();
					ErrorLogger.debug("z_audioParentRecorder init5", "created " + AppUtils.formatTime(startTime));
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						ErrorLogger.debug("z_audioParentRecorder init5", "startRecordingOK " + AppUtils.formatTime(startTime));
					} else {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Throwable ignored) {
					if (audioRecord != null) try { audioRecord.release(); } catch (Throwable ignored2) { }
					com.airbnb.lottie.v_2.k(ignored, new StringBuilder(), " ", ignored, "z_audioParentRecorder init5");
					audioRecord = null;
				}
			// Last resort with every builder default; its failure is rethrown, so onStartCommand,
			// resetRecorder and restartRecorder see it.
			if (audioRecord == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				try {
					audioRecord = new AudioRecord.Builder().build();
					ErrorLogger.debug("z_audioParentRecorder init6", "created " + AppUtils.formatTime(startTime));
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						ErrorLogger.debug("z_audioParentRecorder init6", "startRecordingOK " + AppUtils.formatTime(startTime));
					} else {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Throwable ignored) {
					if (audioRecord != null) try { audioRecord.release(); } catch (Throwable ignored2) { }
					com.airbnb.lottie.v_2.k(ignored, new StringBuilder(), " ", ignored, "z_audioParentRecorder init6");
					audioRecord = null;
					throw ignored;
				}
			ErrorLogger.debug("z_audioContadorEjecucionesAudioParentRecorder", String.valueOf(executionCount));
			ErrorLogger.debug("z_audioTimeParentRecorder", AppUtils.formatTime(startTime));
		} finally {}
    }
	/**
	 * Envía el audio grabado. En modo CLOUD lo envía en un JSON con los datos en Base64;
	 * en otro caso envía el chunk de audio por UDP.
	 */
	public final void sendAudio(int bytes, boolean validAudio) throws IOException {
		// While paused the chunk is dropped and the 2.5 s wait slows the calling loop.
		if (AppState.paused) {
			ThreadUtils.sleep(2500);
			return;
		}
		if ("CONNECTION_BY_CLOUD".equals(AppState.connectionType)) {
			String targetUuid = AppPreferences.getDeviceUuid();
			byte[] audioBytes = buffer;
			// One JSON object per service, reused; each send overwrites targetUuid and data.
			JSONObject cloudJson = this.cloudJson;
			try {
				if (cloudAddress == null) {
					String cloudUrl = AppState.cloudUrl;
					if (cloudUrl == null) return;
					cloudAddress = InetAddress.getByName(cloudUrl.replace("https://", "").replace("http://", ""));
				}
				cloudJson.put("targetUuid", targetUuid);
				if (!cloudPaused) {
					// Encodes only the first bytes bytes of the buffer without padding or line
					// breaks, e.g. 500 bytes become 667 characters.
					String base64Audio = Base64.encodeToString(audioBytes, 0, bytes, Base64.NO_PADDING | Base64.NO_WRAP);
					cloudJson.put("data", base64Audio);
				} else {
					ThreadUtils.sleep(1000);
					// With org.json, putting null removes the data key, so a paused send carries
					// only targetUuid.
					cloudJson.put("data", null);
				}
				byte[] sendData = cloudJson.toString().getBytes();
				// Address and port are re-applied on every reuse because cloudAddress may have
				// been resolved again after a failure.
				if (cloudPacket == null) cloudPacket = new DatagramPacket(sendData, sendData.length, cloudAddress, 12345);
				else {
					cloudPacket.setData(sendData, 0, sendData.length);
					cloudPacket.setAddress(cloudAddress);
					cloudPacket.setPort(12345);
				}
				socket.send(cloudPacket);
			} catch (NullPointerException nullPointerException) {}
			catch (Throwable exception) {
				cloudAddress = null; // Si falla, se resetea para resolver la IP del servidor de nuevo
				// Only failures whose message has none of the listed network or socket phrases are
				// logged; a failure with a null message is never logged.
				if (exception.getMessage() != null &&
						(exception.getMessage().contains("Software caused connection abort") == false &&
								exception.getMessage().contains("No route to host") == false &&
								exception.getMessage().contains("unreachable") == false &&
								exception.getMessage().contains("No address associated") == false &&
								exception.getMessage().contains("Socket closed") == false &&
								exception.getMessage().contains("Socket is closed") == false &&
								exception.getMessage().contains("Bad file descriptor") == false &&
								exception.getMessage().contains("Permission denied") == false &&
								exception.getMessage().contains("Operation not permitted") == false))
					ErrorLogger.logError(exception);
			}
		} else { // UDP socket mode
			// Reuse re-points the packet at the current buffer, which matters after
			// processAudioChunk has swapped it; the address is not refreshed.
			if (sendPacket == null) sendPacket = new DatagramPacket(buffer, bytes, remoteAddress, remotePort);
			else {
				sendPacket.setData(buffer, 0, bytes);
				sendPacket.setPort(remotePort);
			}
			socket.send(sendPacket);
			if (!validAudio) lastSendTime = 0;
		}
	}
    /**
     * Static, so the resolved host and the packet outlive a single service instance.
     */
    public static InetAddress cloudAddress;
    public static DatagramPacket cloudPacket;
	public final JSONObject cloudJson = new JSONObject();

	/**
	 * Holds the instance monitor while it logs, sends the stop event, releases the recorder,
	 * rebuilds it and then waits 2 s; exceptions from initRecorder pass up to the caller.
	 */
	public final synchronized void restartRecorder() {
		ErrorLogger.debug("z_audioContadorEjecucionesAudioParentRecorder", String.valueOf(executionCount));
		ErrorLogger.debug("z_audioTimeParentRecorder", AppUtils.formatTime(startTime));
		silentSince = 0;
		stopOnScreenOff();
		if (audioRecord != null) 
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Throwable ignored) {}
		initRecorder();
		ThreadUtils.sleep(2000);
	}

	@Override
	public final void onDestroy() {
        androidx.core.app.a0_2.b(this);
		// When not stopped by the user, the teardown is done inline without stopSelf, with the
		// same lock order and double check as stopRecording but guarded on recording alone.
		if (stoppedByUser) stopRecording();
		else synchronized (AudioParentRecorderService.this) {
			if (recording) synchronized (lock) {
				if (recording) {
					recording = false;
					try {
						if (executor != null) {
							executor.shutdown();
							executor.shutdownNow();
						}
					} finally {
						executor = null;
					}
					try { if (audioRecord != null) audioRecord.stop(); } catch (Throwable ignored) {
						try { if (audioRecord != null) audioRecord.release(); } finally {
							audioRecord = null;
						}
					}
					try { if (socket != null) socket.close(); } finally {
						socket = null;
					}
					sendPacket = null;
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public final void onTimeout(int startId, int fgsType) {
		// Se alcanzó el límite de tiempo del servicio en primer plano
		stopSelf();
	}
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY keeps the system from recreating a service whose onCreate failed.
		if (failed) return Service.START_NOT_STICKY;
		// A fresh start counts as not stopped by the user until something sets the flag again.
		stoppedByUser = false;
		try {
			CustomActivity activity = AppState.activity;
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			if (activity == null || activity.finished) {
				Intent newIntent = new Intent(this, ClientActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
                AppState.markLaunched();
            }
		} catch (Throwable exception) {
			ErrorLogger.logError(exception);
		}

        try {
        	startTime = System.currentTimeMillis();
	        initRecorder();
        } catch (Throwable ignored) {
            stopOnScreenOff();
            AppUtils.getMainHandler().postDelayed(new androidx.appcompat.widget.p1(this, (byte) 5), 1000);
        }

		synchronized (AudioParentRecorderService.this) {
			if (!recording) synchronized (lock) {
				try {
					if (!recording) {
						if (thread != null) {
							// Waits at most 3 s for the previous thread; a new one is started even
							// if the old one has not ended.
							thread.join(3000);
						}
						recording = true;
						thread = new Thread(watchdog,"runnableAudioParentRecorder");
						try { thread.setPriority(Thread.MAX_PRIORITY); } catch (Throwable exception2) { ErrorLogger.logError(exception2); }
						thread.start();
					}
				} catch (OutOfMemoryError ignored) {
					thread = null;
					if (!ThreadUtils.tryExecute(watchdog)) recording = false;
				} catch (Throwable exception) {
					ErrorLogger.logError(exception);
					recording = false;
					thread = null;
				}
			}
		}

		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}
}
