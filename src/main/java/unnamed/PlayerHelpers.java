/*
 * Static hooks for an ads-library player type; every method except getTimeoutMicros does nothing
 * or returns a fixed value.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzjr;
import com.google.android.gms.internal.ads.zzni;

public final class PlayerHelpers {
    public static void validateConfig(zzni player, float speed, float targetSpeed) throws zzjr {
    }

    public static boolean shouldSkip(zzni player, long timeUs) {
        return false;
    }

    public static void onPrepare(zzni player) {
    }

    public static void onStop(zzni player) {
    }

    /**
     * Returns 1,000,000 only when zze() is 1 and zzab() or zzac() is true; every other case,
     * including zze() of 1 with both false, returns 10,000.
     */
    public static long getTimeoutMicros(zzni player, long positionUs, long elapsedRealtimeUs) {
        if (player.zze() == 1) {
            if ((player.zzab()) || (player.zzac())) {
                return 1000000L;
            }
        } else {
            return 10000L;
        }
        return 10000L;
    }
}
