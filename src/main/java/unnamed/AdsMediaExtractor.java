/*
 * Forwards read and write calls to a zzaia instance. Each call adds a fixed trailing argument of
 * 0.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaia;
import com.google.android.gms.internal.ads.zzey;
import com.google.android.gms.internal.ads.zzj;

import java.io.IOException;

public final class AdsMediaExtractor {
	
		public static void writeToStream(zzaia extractor, zzey buffer, int amount) {
			// The buffer and amount are passed through unchanged.
			extractor.zzd(buffer, amount, 0);
		}
	
	  public static void skipTo(zzaia extractor, long position) {}
	
		public static int readFromStream(zzaia extractor, zzj input, int amount, boolean flag) throws IOException {
			// Returns whatever zzb reports. An IOException from it reaches the caller unchanged.
			return extractor.zzb(input, amount, flag, 0);
		}
	
}
