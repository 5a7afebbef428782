package unnamed;

import com.obmevia.babycam.server.ServerActivity;

/**
 * Tracks the current flash state on the server.
 */
public class FlashState {

    /** Returns whether the camera controller reports the torch as on. */
    public static boolean isServerStreaming(ServerActivity serverActivity) {
        // A null camera controller counts as torch off, so this is safe to call before the camera
        // exists.
        return (serverActivity.cameraController != null && serverActivity.cameraController.isTorchOn());
    }

    /** Returns whether the light is being used either by the camera or the screen controls. */
    public static boolean isFlashActive(ServerActivity serverActivity) {
        // Either light source counts; the torch is checked first.
        return isServerStreaming(serverActivity) || isScreenFlashOn();
    }

    /** Returns whether the screen flash is on. */
    public static boolean isScreenFlashOn() {
        // Screen flash is the same flag as control visibility, so hiding the controls also reports
        // the flash as off.
        return ScreenControls.isControlsVisible();
    }

}
