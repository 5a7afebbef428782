/*
 * Checks a camera quality request and stores its level against the request's uuid in AppState,
 * then answers with an OK or KO status response.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.camera.quality.CameraQualityRequest;
import com.obmevia.babycam.domain.camera.quality.CameraQualityResponse;
import com.obmevia.babycam.domain.camera.quality.CameraQualityStatus;

public class CameraQualityHandler {
    public static CameraQualityResponse setQuality(CameraQualityRequest request) {
        // Only levels 0 through 100 inclusive are accepted. A null request, or a level such as 101
        // or -1, returns KO without touching AppState.
        if (request == null || request.getLevel() > 100 || request.getLevel() < 0) {
            return CameraQualityResponse.builder()
                    .status(CameraQualityStatus.KO)
                    .build();
        }
        AppState.putClientScore(request.getUuid(), request.getLevel());
        return CameraQualityResponse.builder()
                .status(CameraQualityStatus.OK)
                .build();
    }
}
