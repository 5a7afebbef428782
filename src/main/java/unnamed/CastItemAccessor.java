/*
 * Returns the zzyl that the given zzyg's zzd_3 call yields for the index.
 */
package unnamed;

import com.google.android.gms.internal.cast.zzyg;
import com.google.android.gms.internal.cast.zzyl;

public final class CastItemAccessor {
    public static zzyl getItemAt(final zzyg source, final int index) {
        return source.zzd_3(index);
    }
}
