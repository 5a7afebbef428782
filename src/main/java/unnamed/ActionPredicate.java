/*
 * Predicate that tests a value, cast to Uri, against one stored action string by passing both to
 * IntentSanitizer.Builder.h, while and, or and negate hand the combining to PredicateUtils2. A
 * non-Uri value makes test throw ClassCastException.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ActionPredicate implements Predicate {

    public final String allowedAction;

    public ActionPredicate(String allowedAction) {
        this.allowedAction = allowedAction;
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils2.and(this, other);
    }

    @Override
    public final boolean test(Object value) {
        return IntentSanitizer.Builder.h(this.allowedAction, (Uri) value);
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
