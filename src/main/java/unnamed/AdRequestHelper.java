/*
 * Static wrappers that pass signals or a request config, possibly null, into a zzcxu builder and
 * return that same builder as zzddj for chaining; getAdResult returns the builder's zza_3 result.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzcxu;
import com.google.android.gms.internal.ads.zzddj;
import com.google.android.gms.internal.ads.zzfip;
import com.google.android.gms.internal.ads.zzfjl;

public final class AdRequestHelper
{
	public static zzddj setSignals(zzcxu builder, @Nullable zzfjl signals)
	{
		builder.zzc(signals);
		return builder;
	}

	public static zzddj setRequestConfig(zzcxu builder, @Nullable zzfip requestConfig)
	{
		builder.zzb(requestConfig);
		return builder;
	}

	public static Object getAdResult(zzcxu builder)
	{
		return builder.zza_3();
	}
}
