/*
 * Always throws, wrapping the given throwable as the cause of a new zzfmq.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzfmq;

public final class ExceptionWrapper {
    public static void rethrow(Throwable throwable) throws zzfmq {
        throw new zzfmq(throwable);
    }
}
