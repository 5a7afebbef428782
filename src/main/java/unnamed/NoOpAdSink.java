/*
 * Accepts one ad-library value and ignores it; accept has an empty body.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzxr;

public final class NoOpAdSink {
    public static void accept(zzxr value) {
    }
}
