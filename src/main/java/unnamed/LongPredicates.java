/*
 * Returns the predicate's answer for the value; the predicate must not be null.
 */
package unnamed;

import java.util.function.LongPredicate;

public final class LongPredicates {
    public static boolean testLong(LongPredicate predicate, long value) {
        return predicate.test(value);
    }
}
