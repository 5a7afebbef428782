/*
 * Stateless androidx Predicate that returns IntentSanitizer.Builder.i's result for the value,
 * passed without a cast. and, or and negate are built by PredicateUtils2 with this instance first.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ValidIntentPredicate implements Predicate {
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
        return IntentSanitizer.Builder.i(value);
    }
}
