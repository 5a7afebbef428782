/*
 * Both methods take a zzaqp and have empty bodies, so calling either one does nothing.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaqp;

public final class NoOpAdCallbacks {
    public static void preProcess(zzaqp adObject) {
    }

    public static void postProcess(zzaqp adObject) {
    }
}
