/*
 * Static pass-throughs to a Guava SortedMapDifference, returning its differing, common, left-only
 * and right-only entry maps as raw Maps, unchanged.
 */
package unnamed;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public final class SortedMapDifferenceHelper {

  public static Map entriesDiffering(SortedMapDifference difference) {
    return difference.entriesDiffering();
  }

  public static Map entriesInCommon(SortedMapDifference difference) {
    return difference.entriesInCommon();
  }

  public static Map entriesOnlyOnLeft(SortedMapDifference difference) {
    return difference.entriesOnlyOnLeft();
  }

  public static Map entriesOnlyOnRight(SortedMapDifference difference) {
    return difference.entriesOnlyOnRight();
  }
}
