/*
 * Returns a new GetAdSelectionDataRequest.Builder from a static factory method.
 */
package unnamed;

import android.adservices.adselection.GetAdSelectionDataRequest;

public final class AdSelectionRequestFactory {
	public static GetAdSelectionDataRequest.Builder newBuilder() {
		return new GetAdSelectionDataRequest.Builder();
	}
}
