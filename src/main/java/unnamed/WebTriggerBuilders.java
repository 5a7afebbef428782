/*
 * Starts a WebTriggerParams.Builder for the given trigger URI; each call returns a new builder
 * with nothing else set.
 */
package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public final class WebTriggerBuilders {
    public static WebTriggerParams.Builder createWebTriggerBuilder(Uri triggerUri) {
        return new WebTriggerParams.Builder(triggerUri);
    }
}
