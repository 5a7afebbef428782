/*
 * Toggles the server's light and reports the new state as a FlashResponse, after recording the
 * action name with CrashHandler. toggleFlash bases its choice on FlashState.isFlashActive, which
 * covers both the camera torch and the screen controls. toggleFlashScreen flips ScreenControls
 * visibility directly and reports ON when the controls are now visible.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.flash.FlashResponse;
import com.obmevia.babycam.domain.camera.flash.FlashStatus;
import com.obmevia.babycam.server.ServerActivity;

/**
 * Contains the flash actions (on/off) for the app.
 */
public class FlashActions {

    /** Toggle flash on the server. */
    public static FlashResponse toggleFlash(ServerActivity serverActivity) {
        CrashHandler.setCustomValue("action", "flash");
        if (!FlashState.isFlashActive(serverActivity)) {
            ServerStartupCheck.enforceSafeState(serverActivity);
        } else {
            ActivityResetHelper.reset(serverActivity);
        }
        // The state is read again after the change rather than assumed, so the reply shows the
        // actual state even if toggling had no effect.
        if (FlashState.isFlashActive(serverActivity)) {
            return FlashResponse.builder().status(FlashStatus.ON).build();
        } else {
            return FlashResponse.builder().status(FlashStatus.OFF).build();
        }
    }

    /** Toggle flash screen on the server. */
    public static FlashResponse toggleFlashScreen(ServerActivity serverActivity) {
        CrashHandler.setCustomValue("action", "flashScreen");
        if (!ScreenControls.isControlsVisible()) {
            ScreenControls.setControlsVisible(serverActivity, true);
            return FlashResponse.builder().status(FlashStatus.ON).build();
        } else {
            ScreenControls.setControlsVisible(serverActivity, false);
            return FlashResponse.builder().status(FlashStatus.OFF).build();
        }
    }
}
