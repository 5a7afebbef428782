/*
 * Handles the device music stream and raw 16-bit mono PCM at 44.1 kHz: audio focus, cached minimum
 * buffer sizes for recording and playback, silence detection, in-place volume scaling and WAV
 * header writing. Volume state lives in static fields. refreshVolumeState reads the stream level
 * into volumePercent as a share of a cached maxVolume, and VolumeObserver re-runs it on settings
 * changes once registerVolumeObserver has been called. saveAndMuteVolume must run before
 * restoreVolume, since restoring applies the level saved there. Many methods catch Throwable,
 * record it through CrashHandler and fall back instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;

public class AudioUtils {

    /**
     * Used by both buffer-size queries and by the WAV header's sample-rate and byte-rate fields,
     * so recording, playback and file headers share one rate.
     */
    public static final int sampleRate = 44100;
    /**
     * Null until a query returns a non-negative size; failed queries leave it null so the next
     * call asks again.
     */
    public static Integer recordBufferSize;
    /**
     * Same caching rule as recordBufferSize, for playback.
     */
    public static Integer trackBufferSize;
    /**
     * Percentage from 0 to 100 of the music stream's maximum; -1 means unknown, either never read
     * or the last read failed, which makes getVolumePercent refresh.
     */
    public static int volumePercent = -1;
    /**
     * Level captured by saveAndMuteVolume and applied by restoreVolume; it stays 0 until a save,
     * so restoring before any save mutes the stream.
     */
    public static int savedVolumePercent;
    /**
     * Stream maximum, read once from AudioManager and reused afterwards; -1 means not yet read.
     */
    public static float maxVolume = -1;
    /**
     * Set by registerVolumeObserver; each registration replaces the reference.
     */
    public static VolumeObserver volumeObserver;

    /**
     * Requests focus gain for media playback. The grant result is not checked, so callers learn of
     * focus changes only through the listener; from Android O on, delayed gain is accepted, so
     * focus may arrive later through that listener.
     */
    public static void requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        try {
            AudioManager audioManager = SystemServices.getAudioManager();
            if (audioManager == null) return;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();

                audioManager.requestAudioFocus(focusRequest);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public static void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        try {
            AudioManager audioManager = SystemServices.getAudioManager();
            if (audioManager == null) return;

            audioManager.abandonAudioFocus(focusChangeListener);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Returns the minimum AudioRecord buffer in bytes for 44.1 kHz mono 16-bit, caching it after
     * the first success. On a negative result it queries again with the older mono constant,
     * records that value and an error, and returns 4096 without caching. An exception also yields
     * 4096, and the retry's value is only logged, never returned.
     */
    public static int getRecordBufferSize() {
        if (recordBufferSize == null) {
            try {
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // The raw size is attached as a crash-report key before the check, so a later
                // report shows what the device returned.
                CrashHandler.setCustomValue("z_audioRecord.getMinBufferSize", "" + bufferSize);
                if (bufferSize < 0) {
                    bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    CrashHandler.setCustomValue("z_audioRecord.getMinBufferSize", "" + bufferSize);
                    CrashHandler.recordError(new Exception("AudioRecord.getMinBufferSize " + bufferSize));
                    return 4096;
                } else {
                    recordBufferSize = bufferSize;
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                return 4096;
            }
        }

        return recordBufferSize;
    }

    /**
     * Same flow as getRecordBufferSize for AudioTrack output: cached on success, 4096 with nothing
     * cached on a negative size or an exception.
     */
    public static int getTrackBufferSize() {
        if (trackBufferSize == null) {
            try {
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                CrashHandler.setCustomValue("z_audioTrack.getMinBufferSize", "" + bufferSize);
                if (bufferSize < 0) {
                    bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    CrashHandler.setCustomValue("z_audioTrack.getMinBufferSize", "" + bufferSize);
                    CrashHandler.recordError(new Exception("AudioTrack.getMinBufferSize " + bufferSize));
                    return 4096;
                } else {
                    trackBufferSize = bufferSize;
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                return 4096;
            }
        }

        return trackBufferSize;
    }

    /**
     * True only when the first size bytes are all zero, so size 0 gives true; an index past the
     * array's end throws inside the try and yields false.
     */
    public static boolean isSilent(byte[] data, int size) {
        try {
            for (int i = 0; i < size; i++) {
                if (data[i] != 0) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // Scales 16-bit little-endian PCM samples in place by volumePercent / 100.
    public static byte[] scalePcmVolume(byte[] data, int size, int volumePercent) {
        // 100 is an identity scale, so the buffer is returned untouched; null is passed back as
        // null.
        if (volumePercent == 100 || data == null) return data;

        // E.g. 150 gives 1.5, so a sample of 30000 becomes 45000 and is clamped to 32767, while 50
        // turns -100 into -50.
        double volumeFactor = (double) volumePercent / (double) 100;
        try {
            // Steps one 2-byte sample at a time. If size is odd or larger than the array, data[i +
            // 1] can overrun it; the exception is swallowed and samples already processed stay
            // scaled.
            for (int i = 0; i < size; i = i + 2) {
                short word = getShort(data[i], data[i + 1]); // 16 bit
                double scaledValue = word * volumeFactor;
                // The clipping block ensures that when the volume is increased beyond amplitude, the result is clamped to the signed 16 bit sample range
                scaledValue = scaledValue > Short.MAX_VALUE ? Short.MAX_VALUE : scaledValue;
                scaledValue = scaledValue < Short.MIN_VALUE ? Short.MIN_VALUE : scaledValue;
                // The cast truncates toward zero, e.g. 150.9 becomes 150.
                word = (short) scaledValue;

                data[i] = getByte1(word);
                data[i + 1] = getByte2(word);
            }
        } catch (Throwable ignored) { }

        return data;
    }

    /**
     * Little-endian decode with b1 as the low byte and b2 as the high byte. Masking with 0xff
     * keeps b1's sign from filling the high bits, e.g. 0x34, 0x12 gives 0x1234.
     */
    private static short getShort(byte b1, byte b2) {
        return (short) ((b1 & 0xff) | ((b2 & 0xff) << 8));
    }

    /**
     * Low byte of the sample, written first.
     */
    private static byte getByte1(short word) {
        return (byte) (word & 0xff);
    }

    /**
     * High byte; together with getByte1 this reverses getShort.
     */
    private static byte getByte2(short word) {
        return (byte) ((word >> 8) & 0xff);
    }

    /**
     * Reads the current music level as a truncated percentage of maxVolume, e.g. 7 of 15 gives 46.
     * A missing AudioManager or any error sets -1, so the next getVolumePercent call tries again.
     */
    public static void refreshVolumeState() {
        try {
            AudioManager audioManager = SystemServices.getAudioManager();
            if (audioManager == null) {
                volumePercent = -1;
                return;
            }

            float audioCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume == -1) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            volumePercent = (int) (100 * (audioCurrentVolume / maxVolume));
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            volumePercent = -1;
        }
    }

    /**
     * Refreshes only when asked or when the cached value is -1; otherwise returns the last value,
     * which VolumeObserver keeps current once registered.
     */
    public static int getVolumePercent(boolean refreshState) {
        if (volumePercent == -1 || refreshState) refreshVolumeState();
        return volumePercent;
    }

    /**
     * Takes a fresh reading first so the saved level is current; if that read fails, -1 is saved,
     * which setVolumePercent later clamps to 0.
     */
    public static void saveAndMuteVolume() {
        refreshVolumeState();
        savedVolumePercent = volumePercent;

        setVolumePercent(0);
    }

    public static void restoreVolume() {
        setVolumePercent(savedVolumePercent);
    }

    /**
     * Maps a percentage clamped to 0–100 onto the stream's steps, truncating, and shows the system
     * volume UI. E.g. with 15 steps, 50 gives 7 and 150 gives 15. No call is made when the level
     * already matches.
     */
    public static void setVolumePercentWithUi(int volumePercent) {
        try {
            AudioManager audioManager = SystemServices.getAudioManager();
            if (audioManager == null) return;

            float percent = Math.max(0, volumePercent) / 100f;
            percent = Math.min(percent, 1f);

            if (maxVolume == -1) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            int newVolume = (int) (maxVolume * percent);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (newVolume != currentVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Same clamping as setVolumePercentWithUi, but it rounds and shows no UI: with 15 steps, 50
     * gives 8 rather than 7. volumePercent is not updated here; it changes only when
     * refreshVolumeState runs.
     */
    public static void setVolumePercent(int volumePercent) {
        try {
            AudioManager audioManager = SystemServices.getAudioManager();
            if (audioManager == null) return;

            float percent = Math.max(0, volumePercent) / 100f;
            percent = Math.min(percent, 1f);

            if (maxVolume == -1) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            int newVolume = Math.round(maxVolume * percent);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (newVolume != currentVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Listens to all system settings, descendants included, with callbacks on the main handler;
     * VolumeObserver then filters for music volume changes.
     */
    public static void registerVolumeObserver(Activity activity) {
        try {
            volumeObserver = new VolumeObserver(AppUtils.getMainHandler());
            ContentResolver contentResolver = activity.getContentResolver();
            contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true,
                    volumeObserver);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Does nothing if no observer was ever created; the field keeps its reference after
     * unregistering.
     */
    public static void unregisterVolumeObserver(Activity activity) {
        if (volumeObserver != null) {
            try {
                ContentResolver contentResolver = activity.getContentResolver();
                contentResolver.unregisterContentObserver(volumeObserver);
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        }
    }

    /**
     * Keeps AudioUtils.volumePercent in step with system volume changes; callbacks arrive on the
     * handler given to the constructor.
     */
    public static class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            try {
                // Only the music volume settings for speaker and headset trigger a refresh; other
                // settings changes and a null URI are ignored.
                if (uri != null && (uri.toString().contains("volume_music_speaker") || uri.toString().contains("volume_music_headset"))) {
                    AudioUtils.refreshVolumeState();
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            // This callback carries no URI to filter on, so it always refreshes.
            try {
                AudioUtils.refreshVolumeState();
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        }
    }

    /**
     * Writes a 44-byte header for mono 16-bit PCM at sampleRate: byteRate is 44100 * 1 * 16 / 8 =
     * 88200 and blockAlign is 2. No data length is passed in, and both the RIFF and data size
     * fields are written as Integer.MAX_VALUE.
     */
    public static void writeWavHeader(OutputStream out) throws IOException {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        int blockAlign = channels * bitsPerSample / 8;

        writeAscii(out, "RIFF");
        writeInt32(out, Integer.MAX_VALUE);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        // 16 is the size of the fmt chunk body that follows: 2 + 2 + 4 + 4 + 2 + 2 bytes.
        writeInt32(out, 16);
        writeInt16(out, (short) 1); // PCM
        writeInt16(out, (short) channels);
        writeInt32(out, sampleRate);
        writeInt32(out, byteRate);
        writeInt16(out, (short) blockAlign);
        writeInt16(out, (short) bitsPerSample);
        writeAscii(out, "data");
        writeInt32(out, Integer.MAX_VALUE);

        out.flush();
    }

    /**
     * Each char goes to write(int), which keeps its low 8 bits, so one byte is written per
     * character.
     */
    public static void writeAscii(OutputStream out, String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            out.write(value.charAt(i));
        }
    }

    /**
     * Little-endian: write(int) keeps only the low 8 bits of each shift, e.g. 44100 (0xAC44) gives
     * the bytes 44, AC, 00, 00 in hex.
     */
    public static void writeInt32(OutputStream out, int value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    /**
     * Two bytes, low first; the short widens to int before shifting, e.g. 16 gives 10, 00 in hex.
     */
    public static void writeInt16(OutputStream out, short value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
    }
}
