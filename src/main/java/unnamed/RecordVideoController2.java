/*
 * Handles recording commands from clients on the server and serves the recorded file for download,
 * reading the recording state inherited from RecordingState: listener, outputFile, outputPath,
 * recording and paused. handleRecordVideo rejects a missing request and a stopped camera, shuts
 * down the Wi-Fi audio path, and checks camera and audio permissions. It then answers SAVE, START,
 * STOP and STOP_AND_DOWNLOAD from the current state or hands them to RecordingController.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoCommand;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoRequest;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoResponse;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoStatus;
import com.obmevia.babycam.server.ServerActivity;

import java.io.InputStream;
import java.util.Properties;

public class RecordVideoController2 extends RecordingState {

    /**
     * Name and size come from listener when it is set, otherwise from outputFile; with neither,
     * null is returned and no headers are set.
     */
    public static InputStream streamRecordingDownload(ServerActivity serverActivity, Properties headers) {
        String downloadName;
        long size;
        if (listener != null) {
            downloadName = listener.displayName;
            size = listener.getFileSize(serverActivity);
        } else {
            if (outputFile == null) return null;
            downloadName = outputFile.getName();
            size = outputFile.length();
        }
        headers.setProperty("mime", "video/mp4");
        // The download is offered under the file name with the literal prefix in front of it.
        headers.setProperty("content-disposition", "attachment; filename=BabyCam-" + downloadName);
        // The size comes from the same source as the name and is sent as a decimal string.
        headers.setProperty("Content-Length", size + "");
        return RecordingStreams.openRecordingStream(serverActivity);
    }

    /**
     * Handles a record video command and returns its response.
     */
    public static RecordVideoResponse handleRecordVideo(ServerActivity serverActivity, RecordVideoRequest request) {
        CrashHandler.setCustomValue("action", "recordVideo");

        // A null request or a stopped camera is answered IGNORE before any state changes.
        if (request == null || serverActivity.isCameraStopped())
            return RecordVideoResponse.builder().status(RecordVideoStatus.IGNORE).build();

        // When Wi-Fi is ready, the audio pipes, client address list, recorder and Wi-Fi helper are
        // all shut down before any command is handled, including commands that change no recording
        // state.
        if (AppState.isWifiReady()) {
            AudioBabyRecorder.closePipes();

            AppState.clientAddresses.clear();
            AudioBabyRecorder.releaseRecorder();
            AppState.wifiHelper.stop();
        }

        // Without permissions the request is answered KO at once; the prompt posted to the UI
        // thread checks the permissions again before asking.
        if (!PermissionUtils.hasCoreMediaPermissions(serverActivity)) {
            serverActivity.runOnUiThread(() -> {
                if (!PermissionUtils.hasCoreMediaPermissions(serverActivity)) {
                    serverActivity.requestingPermissions = true;
                    PermissionUtils.requestCameraAudioPermissions(serverActivity);
                }
            });
            return RecordVideoResponse
                    .builder()
                    .status(RecordVideoStatus.KO)
                    .message(AppUtils.getStringSafe(R.string.permissions_required))
                    .build();
        }

        // SAVE hands off to saveRecording and then reads outputPath: null answers IGNORE,
        // otherwise OK_STOP with the saved-video text, a blank line and the path.
        if (RecordVideoCommand.SAVE.equals(request.getCommand())) {
            RecordingController.saveRecording(serverActivity);
            if (outputPath == null) return RecordVideoResponse.builder().status(RecordVideoStatus.IGNORE).build();
            else return RecordVideoResponse
                    .builder()
                    .status(RecordVideoStatus.OK_STOP)
                    .message(AppUtils.formatString(R.string.video_saved, AppState.getLocalAddress()) + "\n\n" + outputPath)
                    .build();
        }

        // if already recording (start), just return OK
        if (RecordVideoCommand.START.equals(request.getCommand()) && recording) return RecordVideoResponse
                .builder()
                .status(RecordVideoStatus.OK_START)
                .message(AppUtils.getStringSafe(R.string.recording_started))
                .build();

        // if already stopped (stop), just return OK
        if (RecordVideoCommand.STOP.equals(request.getCommand()) && !recording) return RecordVideoResponse
                .builder()
                .status(RecordVideoStatus.OK_STOP)
                .build();

        // if already stopped and command is start but video exists, request stopAndDownload
        if (RecordVideoCommand.START.equals(request.getCommand()) && !recording && (listener != null || outputFile != null) && !paused) {
            // A paused recording is excluded here, so START while paused falls through to
            // startRecording.
            return RecordVideoResponse.
                    builder().
                    status(RecordVideoStatus.OK_STOP_AND_DOWNLOAD).
                    build();
        }

        // if already stopped (stopAndDownload), request download if a video exists (unless paused)
        if (RecordVideoCommand.STOP_AND_DOWNLOAD.equals(request.getCommand()) && !recording) {
            // A paused recording, or no recording at all, gets a plain OK_STOP.
            if (!paused && (listener != null || outputFile != null)) return RecordVideoResponse.
                    builder().
                    status(RecordVideoStatus.OK_STOP_AND_DOWNLOAD).
                    build();
            else return RecordVideoResponse
                    .builder()
                    .status(RecordVideoStatus.OK_STOP)
                    .build();
        }

        // starting/stopping capture
        if (RecordVideoCommand.START.equals(request.getCommand())) return RecordingController.startRecording(serverActivity);
        else if (RecordVideoCommand.STOP.equals(request.getCommand())) return RecordingController.stop(serverActivity, false);
        else if (RecordVideoCommand.STOP_AND_DOWNLOAD.equals(request.getCommand())) return RecordingController.stop(serverActivity, true);

        // Reached only when the command matches none of the four, for example a null command.
        return RecordVideoResponse.builder().status(RecordVideoStatus.IGNORE).build();
    }
}
