/*
 * Wraps a string payload and its ports array in a new WebMessage.
 */
package unnamed;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public final class WebMessageFactory {
    public static WebMessage createWebMessage(final String data, final WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }
}
