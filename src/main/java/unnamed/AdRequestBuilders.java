/*
 * Forwarding helpers for a zzdpm object: the two setters pass an input, which may be null, to zzb
 * or zzc and return the same object typed as zzddj so calls can chain, and unwrapResult returns
 * whatever zza gives.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzddj;
import com.google.android.gms.internal.ads.zzdpm;
import com.google.android.gms.internal.ads.zzfip;
import com.google.android.gms.internal.ads.zzfjl;

public final class AdRequestBuilders {
  public static zzddj withFirstInput(zzdpm pendingCall, @Nullable zzfip firstInput) {
    pendingCall.zzb(firstInput);
    return pendingCall;
  }

  public static zzddj withSecondInput(zzdpm pendingCall, @Nullable zzfjl secondInput) {
    pendingCall.zzc(secondInput);
    return pendingCall;
  }

  public static Object unwrapResult(zzdpm pendingCall) {
    return pendingCall.zza();
  }
}
