/*
 * Always reports ineligible: isEligible returns false and never reads the device config passed in.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzahr;

public final class EligibilityFilter {
  public static boolean isEligible(zzahr deviceConfig) {
    return false;
  }
}
