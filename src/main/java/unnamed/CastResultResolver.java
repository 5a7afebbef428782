/*
 * Returns whatever zze gives for the index on the passed zzyi object, with no checks of its own.
 */
package unnamed;

import com.google.android.gms.internal.cast.zzyi;
import com.google.android.gms.internal.cast.zzyl;

public final class CastResultResolver {
    public static zzyl resolveCastResult(
            zzyi _this, int index) {
      return _this.zze(index);
    }
}
