package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoResponse;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoStatus;
import com.obmevia.babycam.server.ServerActivity;

/**
 * The baby phone's video recording around VideoRecorder (which builds and starts the
 * MediaRecorder): start, stop, save on this phone, release.
 */
public class RecordingController extends RecordingState {

    /**
     * Drops a recorder left from an earlier attempt before a new one is built.
     */
    public static void prepare(ServerActivity ctx) {
        releaseRecorder();
    }

    /**
     * Synchronized with stop and saveRecording, so recording, recorder and the file fields change
     * under one lock.
     */
    public static synchronized RecordVideoResponse startRecording(ServerActivity ctx) {
        try {
            // Whether audio is recorded follows the audio permission held at this moment.
            RecordVideoResponse response = VideoRecorder.startRecording(ctx, PermissionUtils.hasAudioPermission(ctx));
            // Only OK_START counts as recording; any other status drops the built recorder so the
            // next start begins clean.
            recording = RecordVideoStatus.OK_START.equals(response.getStatus());
            if (!recording) {
                releaseRecorder();
            }
            return response;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            releaseRecorder();
            // After an exception the camera is locked back so the app can keep using it.
            relockCamera(ctx);
            return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
        }
    }

    /**
     * Stops the recording. With download the video waits for the client to download it;
     * otherwise it is saved on this phone.
     */
    public static synchronized RecordVideoResponse stop(ServerActivity ctx, boolean download) {
        // Teardown runs once per recording; later calls go straight to the download-or-save
        // choice.
        if (recording) {
            recording = false;
            try {
                // A failing stop is recorded but does not prevent the release and relock below.
                recorder.stop();
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
            releaseRecorder();
            relockCamera(ctx);
            // outputFile marks a finished video as pending download or save.
            outputFile = recordingFile;
            MediaSaver.cancelRecordingNotification(ctx.getApplicationContext());
        }
        // Download is answered only when a video is pending; otherwise saving runs and finds
        // nothing.
        if (download && (listener != null || outputFile != null)) {
            return RecordVideoResponse.builder().status(RecordVideoStatus.OK_STOP_AND_DOWNLOAD).build();
        }
        saveRecording(ctx);
        // outputPath is null when nothing was pending, so the reply carries no message.
        if (outputPath == null) {
            return RecordVideoResponse.builder().status(RecordVideoStatus.OK_STOP).build();
        }
        return RecordVideoResponse.builder()
                .status(RecordVideoStatus.OK_STOP)
                .message(AppUtils.formatString(R.string.video_saved, AppState.getLocalAddress()) + "\n\n" + outputPath)
                .build();
    }

    /**
     * Keeps the last video on this phone (it is no longer offered for download).
     */
    public static synchronized void saveRecording(ServerActivity ctx) {
        // stop with download true sets recording false before it could call back here, so this
        // cannot loop.
        if (recording) {
            stop(ctx, true);
        }
        if (listener == null && outputFile == null) {
            outputPath = null;
            return;
        }
        if (listener != null) {
            MediaFiles.publishMediaFile(ctx, listener);
        }
        // Clearing both fields means the video is no longer offered for download.
        listener = null;
        outputFile = null;
    }

    /**
     * Stops a running recording (saving it) when the server screen closes.
     */
    public static void release(ServerActivity ctx) {
        if (recording) {
            stop(ctx, false);
        }
        releaseRecorder();
    }

    public static void releaseRecorder() {
        if (recorder != null) {
            try {
                // Errors from reset or release are ignored and the reference is cleared anyway, so
                // a second call does nothing.
                recorder.reset();
                recorder.release();
            } catch (Throwable ignored) {
            }
            recorder = null;
        }
    }

    public static void relockCamera(ServerActivity ctx) {
        try {
            // Either may be null; then nothing is locked.
            if (ctx.cameraController != null && ctx.cameraController.getCamera() != null) {
                ctx.cameraController.getCamera().lock();
            }
        } catch (Throwable ignored) {
        }
    }
}
