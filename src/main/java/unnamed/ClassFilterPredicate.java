/*
 * A Predicate that pairs a Class with an inner Predicate; test hands both, with the tested object,
 * to IntentSanitizer.Builder.e, while and, or and negate build composites through PredicateUtils2
 * with this instance as the first operand.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClassFilterPredicate implements Predicate {

    public final Class type;

    public final Predicate predicate;

    public ClassFilterPredicate(Class type, Predicate predicate) {
        this.type = type;
        this.predicate = predicate;
    }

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
    public final boolean test(Object o) {
        return IntentSanitizer.Builder.e(type, predicate, o);
    }
}
