/*
 * Adapts IntentSanitizer.Builder.o to a Predicate. test returns its result for the value, and the
 * and, negate and or methods build combined predicates through PredicateDefaults with this
 * instance.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SanitizerPredicate implements Predicate {

    @Override
    public Predicate and(Predicate other) {
        return PredicateDefaults.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateDefaults.or(this, other);
    }

    @Override
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.o(value);
    }


}
