/*
 * Holds process-wide state for one media recording: the recorder, its files and path, the source
 * name, running and paused flags, and a pending-file listener, all as unsynchronized static
 * fields.
 */
package unnamed;

import android.media.MediaRecorder;

import java.io.File;

public class RecordingState {
    public static MediaFiles.PendingMediaFile listener;

    public static MediaRecorder recorder;
    public static File recordingFile;
    public static File outputFile;
    public static String outputPath;
    public static String sourceName;
    public static boolean recording;
    public static boolean paused;

    /**
     * Drops every reference and clears both flags, but does not stop or release the recorder, so
     * that must happen before this call.
     */
    public static void reset() {
        recorder = null;
        recordingFile = null;
        outputFile = null;
        outputPath = null;
        sourceName = null;
        listener = null;
        recording = false;
        paused = false;
    }
}
