/*
 * Returns the element at the given index of a zzyj list by delegating to its zze_3 method.
 */
package unnamed;

import com.google.android.gms.internal.cast.zzyj;
import com.google.android.gms.internal.cast.zzyl;

public final class CastItemHelper {

    public static zzyl getItemAt(zzyj list, int index) {
        return list.zze_3(index);
    }
}
