/*
 * Turns a client's speed request into a level stored in AppState under the request's uuid, and
 * answers OK once it is stored or KO when there is no request.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.camera.speed.CameraSpeedRequest;
import com.obmevia.babycam.domain.camera.speed.CameraSpeedResponse;
import com.obmevia.babycam.domain.camera.speed.CameraSpeedStatus;

/**
 * Stores a client's image update speed level, which MjpegStreamer reads to pace its frames.
 */
public class CameraSpeedCommand {
    public static CameraSpeedResponse execute(CameraSpeedRequest request) {
        // A null request stores nothing and yields KO. Otherwise OK follows whenever
        // putClientLevel returns without throwing, whatever the uuid or level hold.
        if (request == null) {
            return CameraSpeedResponse.builder()
                    .status(CameraSpeedStatus.KO)
                    .build();
        }
        AppState.putClientLevel(request.getUuid(), request.getLevel());
        return CameraSpeedResponse.builder()
                .status(CameraSpeedStatus.OK)
                .build();
    }
}
