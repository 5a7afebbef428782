/*
 * Returns a new WifiNetworkSuggestion builder.
 */
package unnamed;

import android.net.wifi.WifiNetworkSuggestion;

public final class WifiSuggestionFactory {
    public static WifiNetworkSuggestion.Builder newBuilder() {
        return new WifiNetworkSuggestion.Builder();
    }
}
