/*
 * Static form of Commons Collections Predicate.evaluate. A null predicate throws
 * NullPointerException.
 */
package unnamed;

import org.apache.commons.collections4.Predicate;

public final class PredicateUtils {
   public static boolean evaluate(Predicate predicate, Object obj) {
      return predicate.evaluate(obj);
   }
}
