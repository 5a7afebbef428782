/*
 * Accepts a measurement value and ignores it; the method has no effect.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzsz;

public final class EventDiscarder {
    public static void discard(zzsz value) {
    }
}
