package unnamed;

import com.google.android.gms.internal.ads.zzafz;

/**
 * No-op handler for a gms ads type.
 */
public final class AdSingleEventHelper {
    /**
     * Ignores the event.
     */
    public static void notifyEvent(zzafz adEvent) {}
}
