/*
 * Gives out a new, empty builder for the Android ad services AdData type on each call.
 */
package unnamed;

import android.adservices.common.AdData;

public final class AdDataFactory {

    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }

}
