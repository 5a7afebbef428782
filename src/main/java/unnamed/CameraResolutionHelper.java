/*
 * Applies a client-requested preview size to the server's camera and answers OK or KO, and lists
 * the camera's resolutions for a switch response. changeResolution reads AppState.alarmScheduled
 * and reads and writes state on the ServerActivity: frameFrozen, lastFrame and silentRestart. A
 * failed change sets silentRestart, and every later request returns KO while that flag stays set.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeRequest;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeResponse;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeStatus;
import com.obmevia.babycam.domain.camera.swittch.CameraSwitchResponse;
import com.obmevia.babycam.server.ServerActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraResolutionHelper {

    /**
     * KO comes back when an alarm is scheduled, the camera is stopped, the request is null, a
     * silent restart is flagged, a restart fails, or the current preview size is unknown. Every
     * other path returns OK, including when nothing changes: a current 1280x720 with a 1280x720
     * request and no force skips the camera.
     */
    public static CameraResolutionChangeResponse changeResolution(ServerActivity serverActivity, CameraResolutionChangeRequest request) {
        if (AppState.alarmScheduled || serverActivity.isCameraStopped() || request == null) {
            return CameraResolutionChangeResponse.builder().status(CameraResolutionChangeStatus.KO).build();
        } else {
            int width = request.getWidth();
            int height = request.getHeight();
            boolean forceChangeResolution = request.isForceChangeResolution();

            // a missing camera controller counts as an unknown (zero) preview size
            int width2 = serverActivity.cameraController != null ? serverActivity.cameraController.getPreviewWidth() : 0;
            int height2 = serverActivity.cameraController != null ? serverActivity.cameraController.getPreviewHeight() : 0;

            // A zero width or height means no controller or no known preview, so there is no size
            // to compare against and the request is refused.
            if (serverActivity.silentRestart || width2 == 0 || height2 == 0) {
                return CameraResolutionChangeResponse.builder().status(CameraResolutionChangeStatus.KO).build();
            } else {
                // Change only when forced or when either dimension differs from the current
                // preview.
                if (serverActivity.cameraController != null && (forceChangeResolution || width != width2 || height != height2)) {

                    // The requested size is looked up in the controller's list as width + "x" +
                    // height, so 640 and 480 give "640x480". A size not in the list changes
                    // nothing and still answers OK.
                    String selectedResolution = width + "x" + height;

                    List<String> availableResolutions = serverActivity.cameraController.getResolutions();
                    if (availableResolutions.contains(selectedResolution)) {
                        CrashHandler.setCustomValue("action", "doSetup " + width + "x" + height + " forceChangeResolution " + forceChangeResolution);
                        try {
                            // The frame is marked frozen and the cached last frame dropped before
                            // the preview is paused. The size is selected only while the preview
                            // is paused, then the preview is resumed.
                            serverActivity.frameFrozen = true;
                            serverActivity.lastFrame = null;
                            serverActivity.cameraController.pausePreview();
                            serverActivity.cameraController.selectPreviewSize(width, height);
                            serverActivity.cameraController.resumePreview();
                        } catch (Throwable e) {
                            // Any failure in the pause, select, resume sequence falls back to a
                            // full camera restart and flags silentRestart. If the restart also
                            // throws, the error is recorded and KO returned; otherwise control
                            // falls through to OK.
                            serverActivity.silentRestart = true;
                            try {
                                serverActivity.cameraController.restart();
                            } catch (Throwable ee) {
                                CrashHandler.recordError(ee);
                                return CameraResolutionChangeResponse.builder().status(CameraResolutionChangeStatus.KO).build();
                            }
                        }
                    }
                }
                return CameraResolutionChangeResponse.builder().status(CameraResolutionChangeStatus.OK).build();
            }
        }
    }

    /**
     * With no controller an empty list is used, so a response is still built.
     */
    public static CameraSwitchResponse buildCameraSwitchResponse(ServerActivity serverActivity) {
        return CameraSwitchResponse
                .builder()
                .resolutions(serverActivity.cameraController != null ? serverActivity.cameraController.getResolutions() : new ArrayList<>())
                .build();
    }
}
