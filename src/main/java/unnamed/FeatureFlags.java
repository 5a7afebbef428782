/*
 * Feature check stub that ignores its argument.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzmj;

public final class FeatureFlags {
    /** Always returns false. */
    public static boolean isFeatureEnabled(zzmj feature) {
    return false;
  }
}
