/*
 * Switches the server device between showing its control panel and keeping the screen awake, and
 * reports the result as a ScreenOnOffResponse. The UI changes are posted to the activity's UI
 * thread, while the response is built and returned at once.
 */
package unnamed;

import com.obmevia.babycam.domain.screen.ScreenOnOffResponse;
import com.obmevia.babycam.domain.screen.ScreenOnOffStatus;
import com.obmevia.babycam.server.ServerActivity;

public class ScreenController {

    // the screen is off or on
    public static ScreenOnOffResponse updateScreenState(ServerActivity serverActivity) {
        // The ON branch runs only when refreshDisplayState returns true and the panel is hidden;
        // every other case, including an already visible panel, takes the OFF branch.
        if (ScreenUtils.refreshDisplayState() && !ScreenControls.isPanelVisible()) {
            serverActivity.runOnUiThread(() -> {
                ScreenControls.setPanelVisible(serverActivity, true);
                // Wake flags stay set when the server is not updating the image and the camera
                // preview is disabled; in that case the reported timeout is 0 instead of the
                // screen-off timeout in seconds.
                if (!(AppPreferences.isServerNotUpdatingImage() && serverActivity.cameraController != null && serverActivity.cameraController.isPreviewDisabled())) {
                    ScreenUtils.clearWakeFlags(serverActivity);
                }
            });

            return ScreenOnOffResponse.builder()
                    .status(ScreenOnOffStatus.ON)
                    .screenOffTimeout(AppPreferences.isServerNotUpdatingImage() && serverActivity.cameraController != null && serverActivity.cameraController.isPreviewDisabled() ? 0 : ScreenUtils.getScreenOffTimeoutSeconds())
                    .build();
        } else {
            serverActivity.runOnUiThread(() -> {
                ScreenControls.setPanelVisible(serverActivity, false);
                ScreenUtils.wakeAndKeepAwake(serverActivity);
            });
            return ScreenOnOffResponse.builder()
                    .status(ScreenOnOffStatus.OFF)
                    .build();
        }
    }

    public static void stopActivity(ServerActivity serverActivity) {
        // Posts restoreScreen so that it runs on the UI thread.
        serverActivity.runOnUiThread(serverActivity::restoreScreen);
    }

}
