/*
 * Holds two predicates and tests an event through PredicateUtils2.testAnd with both. The and,
 * negate and or methods wrap this object through PredicateUtils2, so combinations can be nested
 * further. Both fields are final and set once in the constructor.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class CombinedPredicate2 implements Predicate {

    public final Predicate first;
    public final Predicate second;

    public CombinedPredicate2(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object event) {
        return PredicateUtils2.testAnd(first, second, event);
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
}
