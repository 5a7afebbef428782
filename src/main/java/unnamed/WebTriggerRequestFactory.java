/*
 * Creates an ad-services WebTriggerRegistrationRequest.Builder, passing the given list and
 * destination Uri straight to its constructor.
 */
package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebTriggerRequestFactory {
    public static WebTriggerRegistrationRequest.Builder createBuilder(List data,
            Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(data, destination);
    }
}
