package unnamed;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivityService;
import com.obmevia.babycam.server.ServerActivityService;

/**
 * Stops the app's running services, the baby side's and the parents' side's, when Wi-Fi Direct
 * falls back after repeated failures.
 */
public final class ServiceController {

    /**
     * Stops both sides' services whichever role this phone had, since either may be running.
     */
    public static void stopServices(CustomActivity activity) {
        activity.stopServiceSafely(ServerActivityService.class);
        activity.stopServiceSafely(ClientActivityService.class);
    }
}
