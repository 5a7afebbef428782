/*
 * Static helpers around a zzcwd value: getResult returns its zza_3 result, and the other two pass
 * an optional argument to zzb or zzc, then return the same object typed as zzddj.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzcwd;
import com.google.android.gms.internal.ads.zzddj;
import com.google.android.gms.internal.ads.zzfip;
import com.google.android.gms.internal.ads.zzfjl;

public final class AdsResultHelper {
    public static Object getResult(zzcwd data) {
        return data.zza_3();
    }

    public static zzddj withFip(zzcwd data, @Nullable zzfip adInfo) {
        data.zzb(adInfo);
        return data;
    }

    public static zzddj withFjl(zzcwd data, @Nullable zzfjl error) {
        data.zzc(error);
        return data;
    }
}
