/*
 * Predicate that holds one expected value, fixed at construction, and tests each input against it
 * with PredicateUtils2.objectsEqual. The and, or and negate methods build combined predicates
 * through PredicateUtils2.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class EqualityPredicate implements Predicate {

    public final Object expectedValue;

    public EqualityPredicate(Object expectedValue) {
        this.expectedValue = expectedValue;
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils2.and(this, other);
    }

    @Override
    public final boolean test(Object value) {
        return PredicateUtils2.objectsEqual(expectedValue, value);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils2.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils2.or(this, other);
    }
}
