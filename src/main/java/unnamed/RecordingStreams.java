/*
 * Exposes the current recording as an InputStream and clears the recordings folder.
 * openRecordingStream returns the read end of a pipe at once, while a pool thread copies the
 * recording, found through the inherited listener uri or outputFile, into the write end. After a
 * full copy the source is deleted and both references are cleared; the inherited paused flag marks
 * a copy in progress.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.obmevia.babycam.server.ServerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class RecordingStreams extends RecordingState {

    /**
     * Runs only on Android 10 and later, and deletes the files in the BabyCam folder under the
     * app's Movies directory; delete results are ignored, and a non-empty subfolder stays.
     */
    public static void clearRecordings(ServerActivity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/BabyCam");
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static InputStream openRecordingStream(ServerActivity activity) {
        try {
            // With a 16384-byte pipe buffer, the copier blocks once that much is unread, so the
            // reader sets the pace of the copy.
            PipedInputStream pin = new PipedInputStream(16384);
            PipedOutputStream pout = new PipedOutputStream(pin);
            boolean started = ThreadPoolHelper.executeQuietly(() -> {
                Uri uri = null;
                // The listener's uri comes before outputFile; with neither, the write end is
                // closed so the reader gets end of stream at once.
                if (listener != null && listener.uri != null) {
                    uri = listener.uri;
                } else if (outputFile != null) {
                    uri = Uri.fromFile(outputFile);
                }
                if (uri == null) {
                    paused = false;
                    try {
                        pout.close();
                    } catch (Exception ignored) {
                    }
                    return;
                }
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    // paused is true only while copying; an error during that time shows the
                    // error snackbar.
                    paused = true;
                    byte[] buffer = new byte[4096];
                    int read;
                    // The copy stops at the first read that returns 0 or -1.
                    while ((read = in.read(buffer)) > 0) {
                        pout.write(buffer, 0, read);
                    }
                    pout.flush();
                    pout.close();
                    paused = false;
                    // The source is deleted only after a full copy, so a failed copy keeps it for
                    // the next call unless the failure was FileNotFoundException, which drops both
                    // references.
                    if (listener != null) {
                        MediaFiles.deleteMediaFile(activity, listener);
                    } else if (outputFile != null) {
                        File file = outputFile;
                        file.delete();
                    }
                    listener = null;
                    outputFile = null;
                } catch (Throwable e) {
                    // Errors whose message says the pipe is closed, as when the reader has closed
                    // its end, are not recorded, and neither is an error with a null message.
                    if (e.getMessage() != null && !e.getMessage().contains("Pipe closed") && !e.getMessage().contains("Pipe is closed")) {
                        CrashHandler.recordError(e);
                    }
                    if (e instanceof FileNotFoundException) {
                        outputFile = null;
                        listener = null;
                    }
                    if (paused) {
                        paused = false;
                        activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
                    }
                    // Closing both ends lets a reader blocked on the pipe return.
                    try {
                        pin.close();
                        pout.close();
                    } catch (Exception ignored) {
                    }
                }
            });
            // When executeQuietly reports false, the caller gets null and the pipe is never used.
            if (started) {
                return pin;
            } else {
                return null;
            }
        } catch (Throwable e) {
            activity.runOnUiThread(() -> SnackbarHelper.showErrorSnackbar(activity));
            return null;
        }
    }
}
