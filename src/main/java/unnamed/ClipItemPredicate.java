/*
 * Adapts a java.util.function.Predicate for ClipData items to the androidx Predicate interface.
 * and, or and negate are built by PredicateUtils2 with this instance as the first operand.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class ClipItemPredicate implements Predicate {
    public final java.util.function.Predicate predicate;

    public ClipItemPredicate(java.util.function.Predicate predicate) {
        this.predicate = predicate;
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
    public final boolean test(Object item) {
        // The value is cast to ClipData.Item, so any other type throws ClassCastException.
        return this.predicate.test((ClipData.Item) item);
    }
}
