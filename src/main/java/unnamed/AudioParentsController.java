/*
 * Handles a parents-audio start/stop request. A null body or an unrecognised status answers KO,
 * and STOP stops playback. PLAY stops current playback, tells other clients to stop, optionally
 * broadcasts STOP, then starts the hotspot service and answers PLAY only if it started.
 */
package unnamed;

import static com.obmevia.babycam.domain.audioparents.AudioParentsStatus.KO;
import static com.obmevia.babycam.domain.audioparents.AudioParentsStatus.PLAY;
import static com.obmevia.babycam.domain.audioparents.AudioParentsStatus.STOP;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.audioparents.AudioParentsRequest;
import com.obmevia.babycam.domain.audioparents.AudioParentsResponse;

public class AudioParentsController {
    public static AudioParentsResponse handleAudioParents(AudioParentsRequest requestBody, boolean sendBroadcast) {
        if (requestBody == null) {
            return AudioParentsResponse.builder().status(KO).build();
        }
        // Tags crash reports with the requested status before any action, so a failure below is
        // attributed to this request.
        CrashHandler.setCustomValue("action", "audioParent " + requestBody.getStatus());
        if (PLAY.equals(requestBody.getStatus())) {
            // Stops any current playback before starting it again further down.
            AppState.hotspotService.stopPlayback();
            // Notifies only when more than one client socket is connected, and passes the
            // requester's IP with the message.
            if (AppState.clientSockets.size() > 1) {
                AppState.clientEventServer.sendMessage(null, requestBody.getIp(), "STOP_AUDIO_PARENT_TRUE");
            }
            if (sendBroadcast) {
                String clientBodyData = AppUtils.toJson2(AudioParentsResponse.builder()
                        .status(STOP)
                        .build());
                DeviceSocket.broadcast("/api/v1/audio/parents/start-stop", clientBodyData);
            }
            if (AppState.hotspotService.start()) {
                // A device at 0% volume is raised to 50% so the started audio is audible.
                if (AudioUtils.getVolumePercent(false) == 0) {
                    AudioUtils.setVolumePercentWithUi(50);
                }
                return AudioParentsResponse.builder()
                        .status(PLAY)
                        .build();
            }
        } else if (STOP.equals(requestBody.getStatus())) {
            AppState.hotspotService.stopPlayback();
            return AudioParentsResponse.builder()
                    .status(STOP)
                    .build();
        }
        // Reached for an unknown status, or for PLAY when the hotspot service failed to start.
        return AudioParentsResponse.builder()
                .status(KO)
                .build();
    }
}
