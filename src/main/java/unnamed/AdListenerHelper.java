/*
 * Provides four static hooks for an ad being loaded, failing, clicked or returning a result; every
 * body is empty, so each call has no effect.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzafh;
import com.google.android.gms.internal.ads.zzbv;

/**
 * No-op handlers for gms ads types.
 */
public final class AdListenerHelper {
    public static void notifyAdLoaded(zzafh adView) {}
    public static void notifyAdFailed(zzafh adView) {}
    public static void notifyAdClicked(zzafh adView) {}
    public static void notifyAdResult(zzafh adView, zzbv result) {}
}
