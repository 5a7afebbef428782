/*
 * getZero returns 0 whatever the argument, including null.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzzm;

public final class ZeroResultHelper {
  public static int getZero(zzzm result) {
    return 0;
  }
}
