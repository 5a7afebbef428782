/*
 * A Predicate bound to one stored string. test casts its argument to ComponentName and returns
 * whatever IntentSanitizer.Builder.c gives for the string and that name. and, negate and or pass
 * this instance to PredicateUtils2.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {

    public final String componentName;

    public ComponentNamePredicate(String str) {
        this.componentName = str;
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils2.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils2.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils2.or(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object componentName) {
        String str = this.componentName;
        // A non-null argument that is not a ComponentName fails with ClassCastException before c
        // is reached.
        return IntentSanitizer.Builder.c(str, (ComponentName) componentName);
    }
}
