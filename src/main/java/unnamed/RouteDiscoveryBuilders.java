/*
 * Creates a RouteDiscoveryPreference.Builder from the given route-type list and active-scan flag,
 * returned unbuilt so more settings can be added.
 */
package unnamed;

import android.media.RouteDiscoveryPreference;

import java.util.List;

/**
 * Java wrapper for RouteDiscoveryPreference.Builder.
 */
public final class RouteDiscoveryBuilders {
    public static RouteDiscoveryPreference.Builder newRouteDiscoveryBuilder(final List<String> routeTypes, final boolean activeScan) {
        return new RouteDiscoveryPreference.Builder(routeTypes, activeScan);
    }
}
