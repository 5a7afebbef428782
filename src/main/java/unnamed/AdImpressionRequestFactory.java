/*
 * Builds the request used to report an ad impression, pairing the ad selection id with the config
 * that produced it.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

/** Class to create a {@link ReportImpressionRequest}. */
public final class AdImpressionRequestFactory {
    public static ReportImpressionRequest create(
            long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }
}
