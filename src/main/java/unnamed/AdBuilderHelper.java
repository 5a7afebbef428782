/*
 * Static wrappers around an ads-library builder of type zzdxb: the two setters pass a nullable
 * value to the builder and return that same builder typed as zzddj, so calls can be chained;
 * getResult returns zza_3 of the builder.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzddj;
import com.google.android.gms.internal.ads.zzdxb;
import com.google.android.gms.internal.ads.zzfip;
import com.google.android.gms.internal.ads.zzfjl;

public final class AdBuilderHelper {
  public static Object getResult(zzdxb builder) {
    return builder.zza_3();
  }

  public static zzddj setSignals(zzdxb builder, @Nullable zzfip signals) {
    builder.zzb(signals);
    return builder;
  }

  public static zzddj setPayload(zzdxb builder, @Nullable zzfjl payload) {
    builder.zzc(payload);
    return builder;
  }
}
