/*
 * Creates an Android profiling trigger builder for the given trigger type.
 */
package unnamed;

import android.os.ProfilingTrigger;

public final class ProfilingTriggerBuilders {
    public static ProfilingTrigger.Builder newBuilder(int i) {
        return new ProfilingTrigger.Builder(i);
    }
}
