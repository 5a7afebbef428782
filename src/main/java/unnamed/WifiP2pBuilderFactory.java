/*
 * Creates a new Android WifiP2pConfig.Builder on each call.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pConfig;

public final class WifiP2pBuilderFactory {

    public static WifiP2pConfig.Builder newBuilder() {
        return new WifiP2pConfig.Builder();
    }
}
