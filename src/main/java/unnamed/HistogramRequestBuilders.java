/*
 * Creates an UpdateAdCounterHistogramRequest.Builder from the ad id, event type and ad tech
 * identifier. The caller still has to call build to get the request.
 */
package unnamed;

import android.adservices.adselection.UpdateAdCounterHistogramRequest;
import android.adservices.common.AdTechIdentifier;

public final class HistogramRequestBuilders {
    public static UpdateAdCounterHistogramRequest.Builder createHistogramBuilder(final long advertId, final int event, final AdTechIdentifier adTechIdentifier) {
        return new UpdateAdCounterHistogramRequest.Builder(advertId, event, adTechIdentifier);
    }
}
