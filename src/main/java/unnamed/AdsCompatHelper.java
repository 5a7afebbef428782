/*
 * Adapts two calls on ad-library types: canShowAd answers false for any arguments, and runInline
 * runs the task at once on the calling thread.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzvt;
import com.google.android.gms.internal.ads.zzvu;

public final class AdsCompatHelper {

    public static boolean canShowAd(zzvu ad, zzvt context) {
        return false;
    }

    public static void runInline(zzvu ad, Runnable task) {
        task.run();
    }
}
