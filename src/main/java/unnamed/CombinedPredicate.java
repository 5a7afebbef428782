/*
 * Holds two androidx predicates and evaluates values through PredicateUtils2.testOr. and, or and
 * negate are built by PredicateUtils2 around this instance.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class CombinedPredicate implements Predicate {
    public final Predicate firstPredicate;
    public final Predicate secondPredicate;

    public CombinedPredicate(Predicate first, Predicate second) {
        this.firstPredicate = first;
        this.secondPredicate = second;
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils2.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils2.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils2.or(this, other);
    }

    @Override
    public final boolean test(Object value) {
        // Both predicates and the value are passed in this order; the result is whatever testOr
        // returns.
        return PredicateUtils2.testOr(this.firstPredicate, this.secondPredicate, value);
    }
}
