/*
 * Wraps an ad selection id in a new ReportImpressionRequest for impression reporting.
 */
package unnamed;

import android.adservices.adselection.ReportImpressionRequest;

public final class ImpressionRequestFactory {

    public static ReportImpressionRequest createImpressionRequest(long adSelectionId) {
        return new ReportImpressionRequest(adSelectionId);
    }

}
