/*
 * Returns the zzago array from the factory's zza call; the uri and map are not passed to it.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.internal.ads.zzago;
import com.google.android.gms.internal.ads.zzagu;

import java.util.Map;

public final class AdSourceUnwrapper {
    public static zzago[] getAdsFromSource(final zzagu factory, final Uri uri, final Map map) {
        return factory.zza();
    }
}
