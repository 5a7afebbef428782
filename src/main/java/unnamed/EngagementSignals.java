/*
 * Three engagement-signal hooks whose bodies are all empty: the callback, scroll values and extras
 * are never read, and the 1–100 scroll range is only an annotation and is not checked.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.browser.customtabs.EngagementSignalsCallback;

public final class EngagementSignals {
    public static void sendScrollPercentage(EngagementSignalsCallback callback,
            @IntRange(from = 1, to = 100) int scrollPercentage, Bundle extras) {
    }

    public static void sendVerticalScrollEvent(EngagementSignalsCallback callback,
            boolean onScrollStart, Bundle extras) {
    }

    public static void sendGreatestScrollEvent(EngagementSignalsCallback callback,
            boolean onScrollStart, Bundle extras) {
    }
}
