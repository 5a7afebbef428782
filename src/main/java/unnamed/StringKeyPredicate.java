/*
 * Predicate whose test casts its argument to String and delegates to IntentSanitizer.Builder.k;
 * and, or and negate go through PredicateUtils2.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringKeyPredicate implements Predicate {
    @Override
    public final boolean test(Object t) {
        // A non-String argument throws ClassCastException.
        return IntentSanitizer.Builder.k((String) t);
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
