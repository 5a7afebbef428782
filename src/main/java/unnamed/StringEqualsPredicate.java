/*
 * A predicate that matches objects equal to a fixed string, delegating and, or and negate
 * composition to PredicateUtils2.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class StringEqualsPredicate implements Predicate {
    public final String expected;

    public StringEqualsPredicate(String expected) {
        this.expected = expected;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils2.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils2.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils2.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // Casts to String, so a non-string argument throws ClassCastException. A null argument
        // returns false, and a null expected value throws NullPointerException.
        return this.expected.equals((String) obj);
    }
}
