package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.server.ServerActivity;

import java.io.InputStream;
import java.util.Properties;

/**
 * HTTP audio stream of the baby's microphone: a WAV stream fed by AudioBabyRecorder's pipe.
 */
public class AudioStreamCommand {
    public static InputStream open(ServerActivity activity, Properties request) throws Exception {
        // The response type is set first, and the pipes are opened before their input stream is
        // taken.
        request.setProperty("mime", "audio/wav");
        AudioBabyRecorder.openPipes(false);
        AppState.wifiHelper.start();
        return AudioBabyRecorder.getInputStream();
    }
}
