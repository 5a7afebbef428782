/*
 * Switches the server camera off and on and keeps the ServerActivity screen in step with it.
 * cameraOff stops any recording, releases the CameraController if the camera is still running, and
 * hides the preview and controls on the main thread. cameraOn creates or reuses the controller,
 * wakes the screen and enables the preview. For a controller that already existed, it also checks
 * that the preview can be restored. cameraOn blocks the calling thread with fixed sleeps and calls
 * cameraOff itself whenever it gives up.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.view.View;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.camera.onoff.CameraOnOffResponse;
import com.obmevia.babycam.domain.camera.onoff.CameraOnOffStatus;
import com.obmevia.babycam.server.CameraController;
import com.obmevia.babycam.server.ServerActivity;

/**
 * Camera on/off handling for ServerActivity.
 */
public class CameraToggle {

    public static CameraOnOffResponse cameraOff(ServerActivity self) {
        CrashHandler.setCustomValue("action", "cameraOff");

        // With no controller there is nothing to release, so only the screen is reset, including
        // the panel, and OFF is returned. lastFrame and the status update are left untouched on
        // this path.
        if (self.cameraController == null) {
            self.runOnMainThread(() -> {
                ActivityResetHelper.reset(self);
                ScreenControls.setControlsVisible(self, false);
                ScreenControls.setPanelVisible(self, false);
                self.surfaceView.setVisibility(View.GONE);
                self.resumeTextView.setVisibility(View.VISIBLE);
                self.pauseButton.setVisibility(View.GONE);
                self.bottomLayout.setVisibility(View.GONE);
                self.leftControls.setVisibility(View.GONE);
                self.rightControls.setVisibility(View.GONE);
            });
            return CameraOnOffResponse.builder().status(CameraOnOffStatus.OFF).build();
        }
        // Recording is stopped first so the camera is not released while a recording still runs.
        if (!self.isCameraStopped()) {
            if (RecordingState.recording) {
                RecordingController.stop(self, false);
            }
            self.cameraController.setPreviewDisabled(true);
            self.cameraController.releaseCamera();
        }
        // Unlike the no-controller branch, the panel visibility is left as it is here.
        self.runOnMainThread(() -> {
            ActivityResetHelper.reset(self);
            ScreenControls.setControlsVisible(self, false);
            self.surfaceView.setVisibility(View.GONE);
            self.resumeTextView.setVisibility(View.VISIBLE);
            self.pauseButton.setVisibility(View.GONE);
            self.bottomLayout.setVisibility(View.GONE);
            self.leftControls.setVisibility(View.GONE);
            self.rightControls.setVisibility(View.GONE);
        });
        // Dropping the last frame means no image from before the switch-off stays held.
        self.lastFrame = null;
        self.requestInfoStatusUpdate();
        return CameraOnOffResponse.builder().status(CameraOnOffStatus.OFF).build();
    }

    public static CameraOnOffResponse cameraOn(ServerActivity self) {
        CrashHandler.setCustomValue("action", "cameraOn");
        // These are set before any early return, so even a destroyed activity records the attempt
        // and leaves background mode.
        AppState.lastAlertMillis = System.currentTimeMillis();
        AppState.inBackground = false;
        // A destroyed activity cannot show a preview, so the screen is only woken, a server alarm
        // is scheduled and OFF is returned.
        if (self.isDestroyed()) {
            self.runOnUiThread(() -> ScreenUtils.wakeAndKeepAwake(self));
            AppState.scheduleServerAlarm();
            return CameraOnOffResponse.builder().status(CameraOnOffStatus.OFF).build();
        }
        self.frameFrozen = false;
        self.retryCount = 0;
        // Captured before a controller may be created below, so it tells whether one existed on
        // entry. Only such a controller goes through the restore check.
        boolean cameraWasConnected = self.cameraController != null;
        // Without camera permission, the request is started, the camera is turned fully off, and
        // OFF is returned with a message. The user's answer is not awaited.
        if (!PermissionUtils.hasCameraPermission(self)) {
            self.requestingPermissions = true;
            PermissionUtils.requestCameraPermission(self);
            cameraOff(self);
            return CameraOnOffResponse.builder().status(CameraOnOffStatus.OFF).message(AppUtils.getStringSafe(R.string.PERMISSION_MISSING)).build();
        }
        if (self.cameraController == null) {
            // A new controller starts with preview disabled, so the next block always runs for it
            // and enables the preview on the UI thread.
            self.cameraController = new CameraController(self.surfaceView, ServerActivity.handler, self, self, self.previewCallback);
            self.cameraController.setPreviewDisabled(true);
        }
        if (self.cameraController != null && self.cameraController.isPreviewDisabled()) {
            // The lock state is read once here and reused at the end to decide whether wake flags
            // must be cleared.
            boolean locked = ScreenUtils.isDeviceLocked();
            if (!locked) {
                self.runOnUiThread(() -> {
                    ScreenUtils.wakeScreenAndUnlock(self);
                    ScreenControls.setPanelVisible(self, true);
                });
                self.skipBlackScreenReset = true;
                // Blocks the calling thread for 3 seconds after asking the UI thread to wake and
                // unlock the screen.
                ThreadPoolHelper.sleepMillis(3000);
            }
            self.runOnUiThread(() -> {
                self.cameraController.setPreviewDisabled(false);
                ScreenUtils.wakeAndKeepAwake(self);
                self.surfaceView.setVisibility(View.VISIBLE);
                self.resumeTextView.setVisibility(View.GONE);
                self.showControls();
            });
            // The lock state is read again; the further 2-second wait happens only if the device
            // is unlocked now.
            if (!ScreenUtils.isDeviceLocked()) {
                ThreadPoolHelper.sleepMillis(2000);
            }
            // Worst case for an existing controller on an unlocked device: 3000 ms plus 2000 ms of
            // waits above, plus 2000 ms between the two restore attempts, which is 7 seconds
            // before OFF is returned.
            if (cameraWasConnected) {
                // Existing controller: try to restore it, retrying once after a pause.
                if (self.cameraController.restorePreviewSize()) {
                    self.cameraController.setPreviewDisabled(false);
                    self.cameraController.applyPreviewCallback(self.previewCallback);
                    self.frameFrozen = false;
                    self.checkCameraWorking();
                    self.requestInfoStatusUpdate();
                    return CameraOnOffResponse.builder().status(CameraOnOffStatus.ON).build();
                }
                ThreadPoolHelper.sleepMillis(2000);
                if (self.cameraController.restorePreviewSize()) {
                    self.cameraController.setPreviewDisabled(false);
                    self.cameraController.applyPreviewCallback(self.previewCallback);
                    self.frameFrozen = false;
                    self.checkCameraWorking();
                    self.requestInfoStatusUpdate();
                    return CameraOnOffResponse.builder().status(CameraOnOffStatus.ON).build();
                }
                // Both attempts failed, so the camera is turned off. Wake flags are cleared only
                // if this call woke the screen.
                cameraOff(self);
                self.requestInfoStatusUpdate();
                if (!locked) {
                    self.runOnUiThread(() -> ScreenUtils.clearWakeFlags(self));
                }
                return CameraOnOffResponse.builder().status(CameraOnOffStatus.OFF).message(AppUtils.getStringSafe(R.string.CAMERA_START_FAILED)).build();
            }
        }
        // Reached when a controller was just created or its preview was already enabled; no
        // restore check is made on this path.
        self.requestInfoStatusUpdate();
        return CameraOnOffResponse.builder().status(CameraOnOffStatus.ON).build();
    }

}
