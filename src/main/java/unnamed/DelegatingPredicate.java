/*
 * Wraps an androidx Predicate: test passes the delegate and value to PredicateUtils2.testNegate,
 * and and, or and negate compose this wrapper through the matching PredicateUtils2 methods.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class DelegatingPredicate<T> implements Predicate<T> {
    public final Predicate<T> delegate;

    public DelegatingPredicate(Predicate<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Predicate<T> and(Predicate<? super T> predicate) {
        return PredicateUtils2.and(this, predicate);
    }

    @Override
    public Predicate<T> negate() {
        return PredicateUtils2.negate(this);
    }

    @Override
    public Predicate<T> or(Predicate<? super T> predicate) {
        return PredicateUtils2.or(this, predicate);
    }

    @Override
    public final boolean test(T value) {
        return PredicateUtils2.testNegate(delegate, value);
    }
}
