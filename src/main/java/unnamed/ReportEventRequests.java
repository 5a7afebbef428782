/*
 * Creates an ad-services ReportEventRequest.Builder from the ad selection id, event key, event
 * data and reporting destination flags, passing each straight to the constructor.
 */
package unnamed;

import android.adservices.adselection.ReportEventRequest;

public final class ReportEventRequests {
    public static ReportEventRequest.Builder newReportEventRequestBuilder(
            long adSelectionId,
            String eventKey,
            String eventData,
            int reportingDestinations) {
        return new ReportEventRequest.Builder(adSelectionId, eventKey, eventData, reportingDestinations);
    }
}
