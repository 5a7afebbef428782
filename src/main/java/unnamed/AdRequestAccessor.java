/*
 * Returns the zziho that the given zzihn's zzf_3 call yields for the index.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzihn;
import com.google.android.gms.internal.ads.zziho;

public final class AdRequestAccessor {
    public static zziho getEntryAt(final zzihn source, final int index) {
        return source.zzf_3(index);
    }
}
