/*
 * Adapts IntentSanitizer.Builder.q to the androidx Predicate interface. test casts its argument to
 * ClipData, so any other object throws ClassCastException. and, negate and or build combined
 * predicates through PredicateUtils2.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * A predicate over {@link ClipData} that delegates to an IntentSanitizer.Builder check.
 */
public final class ClipDataPredicate implements Predicate {

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils2.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils2.negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils2.or(this, predicate);
    }

    @Override
    public final boolean test(Object clipData) {
        return IntentSanitizer.Builder.q((ClipData) clipData);
    }
}
