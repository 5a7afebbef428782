package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;

/**
 * Asks the baby side to turn its screen on for a while when images or audio stop arriving, since
 * some phones throttle the camera and network with the screen off. Called from background
 * threads.
 */
public class ScreenRefresher {

    public static final String SCREEN_TEMPORAL_PATH = "/api/v1/screen/on-temporal";

    public static void refresh(ClientActivity activity) {
        try {
            if (activity == null) {
                return;
            }
            // The device name doubles as a marker: CONNECTION_BY_CLOUD sends the request over the
            // socket instead of a direct HTTP call.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                SocketController.sendRequest(SCREEN_TEMPORAL_PATH, "", "");
                return;
            }
            // Direct call to the baby phone built as protocol + host + ":" + port + path, with a
            // 5000 ms timeout.
            AppUtils.fetchUrlSafe(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + SCREEN_TEMPORAL_PATH, 5000);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
}
