/*
 * Accepts an ads object and an exception and returns at once without using either.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzsj;

public final class AdsErrorHandler {
    public static void handleAdsError(zzsj zzsj, Exception exc) {
        return;
    }
}
