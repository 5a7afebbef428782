package unnamed;

import com.google.android.gms.internal.ads.zzacg;
import com.google.android.gms.internal.ads.zzack;

/**
 * No-op handler for gms ads types.
 */
public final class AdEventHelper {
    /**
     * Ignores all arguments.
     */
    public static void onBufferProgress(zzacg ad, zzack event, long position, long duration, int percent) {}
}
