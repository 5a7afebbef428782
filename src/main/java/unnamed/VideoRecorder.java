/*
 * Starts a video recording from the server activity's camera: it unlocks the camera, configures a
 * MediaRecorder with sources, orientation, a camcorder profile, an output target and a size limit,
 * then prepares and starts it. The recorder, output names and recording flag are static fields of
 * the RecordingState base, and the recorder's listeners hand stopping to RecordingController.stop.
 * Every failure handled here returns KO with the same error message; success returns OK_START.
 */
package unnamed;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoResponse;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoStatus;
import com.obmevia.babycam.server.ServerActivity;

public class VideoRecorder extends RecordingState {
    public static RecordVideoResponse startRecording(ServerActivity ctx, boolean hasAudio) throws Exception {
        // Without a camera controller and camera nothing is touched and KO is returned.
        if (ctx.cameraController != null && ctx.cameraController.getCamera() != null) {

            RecordingController.prepare(ctx);

            //mCamera.unlock() to allow MediaRecorder take over the camera
            try {
                // On failure the error is kept in CrashHandler.lastError and ERROR_CAMERA is
                // posted to the server handler before KO is returned.
                ctx.cameraController.getCamera().unlock();
            } catch (final Throwable e) {
                CrashHandler.lastError = e;
                AppUtils.postMessage(ServerActivity.handler, "ERROR_CAMERA");
                CrashHandler.recordError(e);
                return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
            }

            recorder = new MediaRecorder();

            recorder.setCamera(ctx.cameraController.getCamera());
            // Sources are set before setProfile, which MediaRecorder requires; without audio both
            // use their DEFAULT sources.
            if (hasAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            } else {
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            }

            final int currentRotation = ScreenUtils.refreshRotation(ctx);
            // The hint depends on display rotation and lens: at ROTATION_0 the back camera gets 90
            // and the front 270, ROTATION_180 swaps these, ROTATION_270 gets 180 for both, and
            // ROTATION_90 sets no hint.
            switch (currentRotation) {
                case Surface.ROTATION_0:
                    if (ctx.cameraController.isBackCameraInUse()) {
                        recorder.setOrientationHint(90);
                    } else {
                        recorder.setOrientationHint(270);
                    }
                    break;
                case Surface.ROTATION_180:
                    if (ctx.cameraController.isBackCameraInUse()) {
                        recorder.setOrientationHint(270);
                    } else {
                        recorder.setOrientationHint(90);
                    }
                    break;
                case Surface.ROTATION_270:
                    recorder.setOrientationHint(180);
                    break;
                default:
                    break;
            }

            CamcorderProfile cpHigh;

            final int cameraId = ctx.cameraController.getCameraId();
            // With audio findCamcorderProfile is used, without it the fallback lookup; a null
            // result goes to the branch that relocks the camera.
            if (hasAudio) {
                cpHigh = CameraUtils.findCamcorderProfile(cameraId);
            } else {
                cpHigh = CameraUtils.findCamcorderProfileFallback(cameraId);
            }

            if (cpHigh != null) {
                recorder.setProfile(cpHigh);
                sourceName = CameraUtils.createTimestamp() + ".mp4";
                listener = MediaFiles.createMediaFile(ctx, sourceName);
                // A file descriptor is preferred over a plain file; with neither, the recorder is
                // released and the camera relocked before KO.
                if (listener.descriptor != null) {
                    recorder.setOutputFile(listener.descriptor.getFileDescriptor());
                } else if (listener.file != null) {
                    recorder.setOutputFile(listener.file.getAbsolutePath());
                } else {
                    recorder.release();
                    recorder = null;
                    try {
                        ctx.cameraController.getCamera().lock();
                    } catch (final Throwable e) {
                        CrashHandler.recordError(e);
                    }
                    return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
                }

                recordingFile = listener.file;
                outputPath = listener.relativePath;

                // Max filesize = freespace - 100mb
                final long freeSpace = AppUtils.getFreeStorageBytes();
                // The limit is free space minus 100 MB in bytes, so 612 MB free gives 512 × 1024 ×
                // 1024 = 536870912 bytes; it is skipped when bytesToMb returns -1.
                if (AppUtils.bytesToMb(freeSpace) != -1) {
                    recorder.setMaxFileSize((long) ((AppUtils.bytesToMb(freeSpace) - 100) * 1024 * 1024));
                }

                // Reaching a duration or size limit, or any recorder error, stops recording on a
                // pool thread, only while the recording flag is set.
                recorder.setOnInfoListener((mediaRecorder, what, extra) -> {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        if (recording) {
                            ThreadPoolHelper.submitTask(() -> RecordingController.stop(ctx, false));
                        }
                    }
                });

                recorder.setOnErrorListener((mediaRecorder, what, extra) -> {
                    if (recording) {
                        ThreadPoolHelper.submitTask(() -> RecordingController.stop(ctx, false));
                    }
                });

                // prepare must come before start; an exception from either reaches the caller
                // through the declared throws Exception.
                recorder.prepare();
                recorder.start();

                // The preview callback is set on the camera again once recording has started.
                ctx.cameraController.getCamera().setPreviewCallback(ctx.previewCallback);
                ctx.resetCallbackBuffer = true;

                // The snackbar is shown on the UI thread and kept in infoSnackbar; frameFrozen is
                // set through runOnMainThread.
                ctx.runOnUiThread(() -> ctx.infoSnackbar = SnackbarHelper.showShortSnackbar(ctx, AppUtils.getStringSafe(R.string.recording_started)));

                MediaSaver.showRecordingNotification(ctx);

                ctx
                        .runOnMainThread(() -> {
                            ctx.frameFrozen = true;
                        });

            } else {
                // Reached when no camcorder profile is found: the camera is relocked, and the
                // missing profile is recorded as an error before KO.
                try {
                    if (ctx.cameraController != null && ctx.cameraController.getCamera() != null) {
                        ctx.cameraController.getCamera().lock();
                    }
                } catch (final Throwable e) {
                    CrashHandler.lastError = e;
                    AppUtils.postMessage(ServerActivity.handler, "ERROR_CAMERA");
                    CrashHandler.recordError(e);
                    return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
                }
                CrashHandler.recordError(new Exception("KO Error. Profile record not available"));
                return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
            }

        } else {
            return RecordVideoResponse.builder().status(RecordVideoStatus.KO).message(AppUtils.getStringSafe(R.string.record_video_error)).build();
        }
        return RecordVideoResponse.builder().status(RecordVideoStatus.OK_START).message(AppUtils.getStringSafe(R.string.recording_started)).build();
    }

}
