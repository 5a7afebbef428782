/*
 * Returns the zzaef at the given index by delegating directly to zzaea.zzd_3.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaea;
import com.google.android.gms.internal.measurement.zzaef;

public final class MeasurementItemAccess {
    public static zzaef getMeasurementItem(zzaea zzaea, int index) {
        return zzaea.zzd_3(index);
    }
}
