package unnamed;

import com.google.android.gms.internal.ads.zznj;
import com.google.android.gms.internal.ads.zznk;

/**
 * No-op handlers for gms ads types and a check on the low three bits of a value.
 */
public final class BitMaskHelper {
    /**
     * Both config handlers are no-ops.
     */
    public static void applyConfig(zznk config, zznj params) {
    }


    public static void release(zznk config) {
    }

    /**
     * Only the low three bits count. Example: 0x0B & 0x07 = 3 returns enabled; 0x0C gives 4 and
     * returns true; every other value returns false.
     */
    public static boolean isFlagSet(int input, boolean enabled) {
        switch (input & 0x07) {
            case 0x03: return enabled;
            case 0x04: return true;
            default: return false;
        }
    }
}
