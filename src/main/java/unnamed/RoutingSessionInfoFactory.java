/*
 * Returns a new RoutingSessionInfo.Builder built from routeId and packageName, for the caller to
 * fill in and build.
 */
package unnamed;

import android.media.RoutingSessionInfo;

public final class RoutingSessionInfoFactory {
    public static RoutingSessionInfo.Builder createRoutingSessionInfoBuilder(String routeId, String packageName) {
        return new RoutingSessionInfo.Builder(routeId, packageName);
    }
}
