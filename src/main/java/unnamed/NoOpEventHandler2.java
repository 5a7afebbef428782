/*
 * handle ignores its source and event arguments and has an empty body, so calls have no effect.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzqn;
import com.google.android.gms.internal.ads.zzrd;

public final class NoOpEventHandler2 {
    public static void handle(zzrd source, zzqn event) {
    }
}
