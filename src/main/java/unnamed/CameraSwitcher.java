/*
 * Switches the server's active camera on request and reports the outcome. It shows a progress
 * dialog on the UI thread, freezes frame output and asks cameraController to switch. On success it
 * reattaches the preview callback, resets the activity and returns the available resolutions. On
 * failure it turns the camera off, requests a status update and returns only an error message.
 */
package unnamed;

import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.camera.swittch.CameraSwitchResponse;
import com.obmevia.babycam.server.ServerActivity;

public class CameraSwitcher {


    public static CameraSwitchResponse switchCamera(ServerActivity serverActivity) {
        CrashHandler.setCustomValue("action", "switchCamera");
        serverActivity.runOnUiThread(serverActivity::hideProgressDialog);

        // A stopped camera or an active recording makes the call return null instead of a
        // response, so callers must handle null.
        if (serverActivity.isCameraStopped() || RecordingState.recording) {
            return null;
        }

        serverActivity.runOnUiThread(() ->
                serverActivity.showProgressDialog(null,
                        AppUtils.getStringSafe(R.string.switching_camera),
                        true)
        );

        serverActivity.frameFrozen = true;
        serverActivity.lastFrame = null;

        if (serverActivity.cameraController.switchCamera()) {

            serverActivity.cameraController.applyPreviewCallback(
                    serverActivity.previewCallback);

            ActivityResetHelper.reset(serverActivity);

            // frameFrozen is set again after ActivityResetHelper.reset, so it is true when the
            // success response is built, whatever the reset did to it.
            serverActivity.frameFrozen = true;

            serverActivity.runOnUiThread(() -> serverActivity.hideProgressDialog());

            return CameraSwitchResponse.builder()
                    .resolutions(serverActivity.cameraController.getResolutions())
                    .build();

        }

        CameraToggle.cameraOff(serverActivity);
        serverActivity.requestInfoStatusUpdate();

        return CameraSwitchResponse.builder()
                .error(AppUtils.getStringSafe(R.string.camera_switch_error))
                .build();

    }


}
