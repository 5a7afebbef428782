/*
 * Adapts the IntentSanitizer.Builder check on a ComponentName to the androidx Predicate interface;
 * and, negate and or are delegated to PredicateCombinators.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate3 implements Predicate {
    @Override
    public Predicate and(Predicate other) {
        return PredicateCombinators.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateCombinators.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateCombinators.or(this, other);
    }

    @Override
    public final boolean test(Object arg) {
        // The argument is cast, so a value that is not a ComponentName throws ClassCastException.
        return IntentSanitizer.Builder.a((ComponentName) arg);
    }
}
