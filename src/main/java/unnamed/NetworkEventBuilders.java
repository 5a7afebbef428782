/*
 * Returns a new NetworkEvent.Builder on each call, for building a media metrics network event.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

public final class NetworkEventBuilders {
    public static NetworkEvent.Builder newBuilder() {
        return new NetworkEvent.Builder();
    }
}
