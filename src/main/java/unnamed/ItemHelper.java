/*
 * Forwards the index to zze_3 on the given zzihj and returns the result.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzihj;
import com.google.android.gms.internal.ads.zziho;

public final class ItemHelper {

    public static zziho getItem(zzihj items, int index) {
        return items.zze_3(index);
    }
}
