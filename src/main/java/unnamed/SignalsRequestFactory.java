/*
 * Returns a new update-signals request builder for the given Uri.
 */
package unnamed;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public final class SignalsRequestFactory {
    public static UpdateSignalsRequest.Builder newBuilder(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }
}
