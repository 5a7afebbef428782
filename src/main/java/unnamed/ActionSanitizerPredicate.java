/*
 * Accepts a value only when IntentSanitizer.Builder.p approves it as a String. The and, negate and
 * or methods build combined predicates through PredicateUtils2, with this object as the left-hand
 * operand.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ActionSanitizerPredicate implements Predicate {

    @Override
    public final boolean test(Object action) {
        // The cast expects a String, so testing any other type throws ClassCastException.
        return IntentSanitizer.Builder.p((String) action);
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
