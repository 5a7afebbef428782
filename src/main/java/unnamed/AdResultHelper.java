/*
 * Exposes three calls on a zzdoq: it reads the value from zza_3, and it passes an optional zzfip
 * to zzb or an optional zzfjl to zzc.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzddj;
import com.google.android.gms.internal.ads.zzdoq;
import com.google.android.gms.internal.ads.zzfip;
import com.google.android.gms.internal.ads.zzfjl;

public final class AdResultHelper {
    public static Object getResultValue(final zzdoq target) {
        return target.zza_3();
    }

    /**
     * The option may be null. The method returns the same target it received, typed as zzddj, so
     * calls can be chained.
     */
    public static zzddj applyFirstOption(final zzdoq target, @Nullable final zzfip option) {
        target.zzb(option);
        return target;
    }

    public static zzddj applySecondOption(final zzdoq target, @Nullable final zzfjl option) {
        target.zzc(option);
        return target;
    }
}
