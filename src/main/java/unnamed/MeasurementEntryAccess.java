/*
 * Returns the zzaef at the given index by delegating directly to zzaeb.zze_3.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaeb;
import com.google.android.gms.internal.measurement.zzaef;

public final class MeasurementEntryAccess {
    public static zzaef getMeasurementEntry(zzaeb zzaeb, int index) {
        return zzaeb.zze_3(index);
    }
}
