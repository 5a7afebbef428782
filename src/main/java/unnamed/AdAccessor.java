/*
 * Returns the item at an index by delegating to the source's zze_3 call.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzihe;
import com.google.android.gms.internal.ads.zziho;

public final class AdAccessor
{
	public static zziho getItem(zzihe source, int index)
	{
		return source.zze_3(index);
	}
}
