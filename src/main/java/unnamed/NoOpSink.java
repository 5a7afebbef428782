/*
 * Accepts one measurement-library value and ignores it; accept has an empty body.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzta;

public final class NoOpSink {
    public static void accept(zzta value) {
    }
}
