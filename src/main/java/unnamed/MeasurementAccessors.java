/*
 * Passes the index to the source's zzd method and returns the zzaef it yields unchanged.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzadx;
import com.google.android.gms.internal.measurement.zzaef;

public final class MeasurementAccessors {
   public static zzaef lookupByIndex(zzadx source, int index) {
      return source.zzd(index);
   }
}
