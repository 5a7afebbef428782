/*
 * Decides how to answer an audio request. It returns a KO response when record-audio permission is
 * missing or a recording is already running, and otherwise hands the request to AudioBabyRecorder.
 */
package unnamed;

import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audiobaby.AudioBabyResponse;
import com.obmevia.babycam.domain.audiobaby.AudioBabyStatus;
import com.obmevia.babycam.server.ServerActivity;

public class AudioBabyHandler {

    public static AudioBabyResponse handleAudioBaby(ServerActivity self, AudioBabyRequest clientRequest) {
        if (!PermissionUtils.hasAudioPermission(self)) {
            // The permission request is posted to the UI thread and KO is returned at once,
            // without waiting for the user. The check is repeated inside the post because
            // permission may be granted before it runs.
            self.runOnUiThread(() -> {
                if (!PermissionUtils.hasAudioPermission(self)) {
                    self.requestingPermissions = true;
                    PermissionUtils.requestRecordAudioPermission(self);
                }
            });
            return AudioBabyResponse.builder().status(AudioBabyStatus.KO).message(AppUtils.getStringSafe(R.string.PERMISSION_MISSING)).build();
        } else {
            if (RecordingState.recording) {
                return AudioBabyResponse.builder().status(AudioBabyStatus.KO).message(AppUtils.getStringSafe(R.string.RECORDING_IN_PROGRESS)).build();
            } else {
                return AudioBabyRecorder.process(clientRequest);
            }
        }
    }

}
