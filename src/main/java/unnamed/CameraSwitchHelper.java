/*
 * Returns the CameraSwitchResponse from CameraSwitcher.switchCamera for the given server activity,
 * adding nothing of its own.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.swittch.CameraSwitchResponse;
import com.obmevia.babycam.server.ServerActivity;

public class CameraSwitchHelper {
    public static CameraSwitchResponse getCameraSwitchResponse(ServerActivity serverActivity) {
        return CameraSwitcher.switchCamera(serverActivity);
    }
}
