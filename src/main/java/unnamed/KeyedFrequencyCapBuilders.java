/*
 * Creates a KeyedFrequencyCap.Builder from two ints and a Duration, passing them to its
 * constructor unchanged.
 */
package unnamed;

import android.adservices.common.KeyedFrequencyCap;

import java.time.Duration;

public final class KeyedFrequencyCapBuilders {
    public static KeyedFrequencyCap.Builder newBuilder(int keyCount, int maxImpressions, Duration duration) {
        return new KeyedFrequencyCap.Builder(keyCount, maxImpressions, duration);
    }
}
