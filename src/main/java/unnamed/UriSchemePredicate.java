/*
 * An androidx Predicate that stores a scheme string and tests Uri values by passing the scheme and
 * the Uri to IntentSanitizer.Builder.d. and, or and negate are built by PredicateUtils2.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSchemePredicate implements Predicate {
    public final String scheme;

    public UriSchemePredicate(String scheme) {
        this.scheme = scheme;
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
    public final boolean test(Object value) {
        // Any value that is not a Uri throws ClassCastException at the cast.
        return IntentSanitizer.Builder.d(this.scheme, (Uri) value);
    }
}
