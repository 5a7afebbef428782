package unnamed;

import com.obmevia.babycam.server.ServerActivity;

/**
 * Puts the light back to off: the camera torch and the screen flash.
 */
public class ActivityResetHelper {
    public static void reset(ServerActivity activity) {
        // cameraController is null when no camera is open. The screen flash is hidden in either
        // case.
        if (activity.cameraController != null) {
            activity.cameraController.turnFlashOff();
        }
        ScreenControls.setControlsVisible(activity, false);
    }
}
