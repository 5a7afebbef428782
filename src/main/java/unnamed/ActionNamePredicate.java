/*
 * Adapts the androidx Predicate interface so that test treats its argument as a String and returns
 * the result of IntentSanitizer.Builder.b. The and, negate and or combinators pass this instance
 * to PredicateDefaults.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ActionNamePredicate implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return PredicateDefaults.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateDefaults.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for a non-String argument, while a null passes the
        // cast unchanged.
        return IntentSanitizer.Builder.b((String) obj);
    }
}
