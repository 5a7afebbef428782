/*
 * Starts a RoutingSessionInfo.Builder prefilled from an existing session, so callers can copy it
 * and change fields.
 */
package unnamed;

import android.media.RoutingSessionInfo;

public final class RoutingSessionFactory {
    public static RoutingSessionInfo.Builder newBuilder(RoutingSessionInfo routingSessionInfo) {
        return new RoutingSessionInfo.Builder(routingSessionInfo);
    }
}
