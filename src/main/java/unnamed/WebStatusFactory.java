/*
 * Builds the status reply for the server screen by wrapping the InfoStatus from StatusBuilder.
 * Before building it, the code runs exitIfHooked and updates shared AppState fields.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.domain.WebStatusResponse;
import com.obmevia.babycam.server.ServerActivity;

import java.util.Properties;

public class WebStatusFactory {
    public static WebStatusResponse buildWebStatus(ServerActivity activity, boolean isServerMode, Properties props) {
        return new WebStatusResponse(buildInfoStatus(activity, isServerMode, props));
    }

    public static InfoStatus buildInfoStatus(ServerActivity activity, boolean isServerMode, Properties props) {
        AppUtils.exitIfHooked(activity);
        // Each status build stamps the current time into lastAlertMillis and marks the app as not
        // in the background, before StatusBuilder runs.
        AppState.lastAlertMillis = System.currentTimeMillis();
        AppState.inBackground = false;

        InfoStatus status = StatusBuilder.buildInfoStatus(activity, isServerMode, props);

        // The flag is cleared only after the status has been built.
        if(activity.audioNotUpdating) {
            activity.audioNotUpdating =false;
        }
        return status;
    }
}
