/*
 * Chooses between two zzfrj implementations for an ad format and configures the flag-enabled one
 * from an ad request. create maps the format to one of five flag groups and reads that group's
 * flag. It returns a zzfrl only when both the zzfrw gate and that flag hold; otherwise it returns
 * a zzfso. createWithParams calls create and applies further settings only to a zzfrl.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.nonagon.signalgeneration.zzv;
import com.google.android.gms.internal.ads.zzbjr;
import com.google.android.gms.internal.ads.zzbll;
import com.google.android.gms.internal.ads.zzfrj;
import com.google.android.gms.internal.ads.zzfrl;
import com.google.android.gms.internal.ads.zzfrs;
import com.google.android.gms.internal.ads.zzfrw;
import com.google.android.gms.internal.ads.zzfso;

public final class SignalGeneratorFactory {
    public static zzfrj create(Context context, int format) {
        int i;
        if (zzfrw.zza()) {
            // Cases are offset by 2. For example, format 4 hits case 2 and gives group 2, and
            // format 112 hits case 110 and gives group 0.
            switch (format - 2) {
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    i = 2;
                    break;
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    i = 3;
                    break;
                case 5:
                    i = 1;
                    break;
                case 20:
                case 21:
                    i = 4;
                    break;
                case 110:
                    i = 0;
                    break;
                default:
                    // no flag applies to other formats
                    i = -1;
                    break;
            }
            boolean enabled = false;
            // Group 0 reads its flag from zzba's store, and groups 1 to 4 read the matching zzbll
            // field. Group -1 leaves enabled false, so those formats always get zzfso.
            if (i != 0) {
                if (i == 1) {
                    enabled = ((Boolean) zzbll.zzb.zze()).booleanValue();
                } else if (i == 2) {
                    enabled = ((Boolean) zzbll.zzc.zze()).booleanValue();
                } else if (i == 3) {
                    enabled = ((Boolean) zzbll.zzd.zze()).booleanValue();
                } else if (i == 4) {
                    enabled = ((Boolean) zzbll.zze.zze()).booleanValue();
                }
            } else {
                enabled = ((Boolean) zzba.zzc().zzd(zzbjr.zzkx)).booleanValue();
            }
            if (enabled) {
                return new zzfrl(context, format);
            }
        }
        // Reached when the zzfrw gate is false or the selected flag is off.
        return new zzfso();
    }

    public static zzfrj createWithParams(Context context, int format, int enumValueBackwardsCompatible, zzm adRequestParcel) {
        zzfrj generator = create(context, format);
        // Only a zzfrl is configured; the zzfso fallback is returned untouched.
        if (generator instanceof zzfrl) {
            generator.zza();
            generator.zzp(enumValueBackwardsCompatible);
            generator.zzf(zzv.zzd(adRequestParcel.zzm));
            String str = adRequestParcel.zzp;
            // The string field from the request is applied only when zzfrs.zza accepts it.
            if (zzfrs.zza(str)) {
                generator.zze(str);
            }
        }
        return generator;
    }
}
