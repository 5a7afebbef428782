/*
 * Forwards an index lookup on a zzadw message to its zzd_3 method and returns that zzaef
 * unchanged.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzadw;
import com.google.android.gms.internal.measurement.zzaef;

public final class ItemAccessor {
    public static zzaef getItemAt(final zzadw message, final int index) {
        return message.zzd_3(index);
    }
}
