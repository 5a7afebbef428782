/*
 * Returns an IGNORE response when there is no request or the camera is stopped; otherwise it
 * applies the requested percentage through ZoomController2 and returns that result.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.zoom.ZoomRequest;
import com.obmevia.babycam.domain.camera.zoom.ZoomResponse;
import com.obmevia.babycam.domain.camera.zoom.ZoomStatus;
import com.obmevia.babycam.server.ServerActivity;

public class ZoomHandler {
    public static ZoomResponse handleZoom(ServerActivity activity, ZoomRequest request) {
        if (request == null || activity.isCameraStopped()) {
            return ZoomResponse.builder().status(ZoomStatus.IGNORE).build();
        } else {
            return ZoomController2.applyZoom(activity, request.getPercentage());
        }
    }
}
