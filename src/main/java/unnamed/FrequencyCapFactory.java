/*
 * Hands out a new, empty platform ad-services FrequencyCapFilters.Builder on each call.
 */
package unnamed;

import android.adservices.common.FrequencyCapFilters;

public final class FrequencyCapFactory {

    public static FrequencyCapFilters.Builder newBuilder() {
        return new FrequencyCapFilters.Builder();
    }
}
