/*
 * Passes the registration list and Uri unchanged to WebSourceRegistrationRequest.Builder and
 * returns the new builder.
 */
package unnamed;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebSourceRequestFactory {
    public static WebSourceRegistrationRequest.Builder newBuilder(List registrations, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(registrations, uri);
    }
}
