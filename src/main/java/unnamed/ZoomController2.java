/*
 * Applies a requested camera zoom level. It records the action for crash reports, moves the
 * on-screen slider on the main thread even if the zoom fails, and returns OK or KO depending on
 * whether the camera controller accepted the zoom.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.zoom.ZoomResponse;
import com.obmevia.babycam.domain.camera.zoom.ZoomStatus;
import com.obmevia.babycam.server.ServerActivity;

public class ZoomController2 {

    public static ZoomResponse applyZoom(final ServerActivity serverActivity, final int zoom) {
        CrashHandler.setCustomValue("action", "zoom " + zoom);

        serverActivity.runOnMainThread(() -> serverActivity.zoomSlider.setValue(zoom));

        if (serverActivity.cameraController.setZoom(zoom)) {
            return ZoomResponse.builder().status(ZoomStatus.OK).build();
        }

        return ZoomResponse.builder().status(ZoomStatus.KO).build();
    }
}
