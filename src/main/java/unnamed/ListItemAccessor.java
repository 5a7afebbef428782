/*
 * Calls zzd_3 on the given list with the index and returns whatever it returns.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaee;
import com.google.android.gms.internal.measurement.zzaef;

public final class ListItemAccessor {
    public static zzaef getItem(zzaee list, int index) {
        return list.zzd_3(index);
    }
}
