/*
 * Shows the screen controls when the server is not streaming and turning the torch on fails.
 */
package unnamed;

import com.obmevia.babycam.server.ServerActivity;

public class ServerStartupCheck {
    public static void enforceSafeState(ServerActivity activity) {
        // && short-circuits, so the torch is tried only when the server is not streaming.
        if (!FlashState.isServerStreaming(activity) && !activity.cameraController.turnTorchOn()) {
            ScreenControls.setControlsVisible(activity, true);
        }
    }
}
