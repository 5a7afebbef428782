/*
 * Factory that returns a new, empty measurement DeletionRequest builder.
 */
package unnamed;

public final class DeletionRequests {
    public static android.adservices.measurement.DeletionRequest.Builder newBuilder() {
        return new android.adservices.measurement.DeletionRequest.Builder();
    }

}
