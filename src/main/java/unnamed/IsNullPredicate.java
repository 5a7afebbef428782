/*
 * Stateless androidx Predicate whose test result comes from PredicateUtils2.isNull. and, or and
 * negate are built by PredicateUtils2 with this instance first.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class IsNullPredicate implements Predicate {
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
        return PredicateUtils2.isNull(value);
    }
}
