/*
 * Adapts a java.util.function predicate to the Commons Collections Predicate; evaluate calls the
 * delegate, and test is routed through PredicateDefaults.
 */
package unnamed;

import org.apache.commons.collections4.Predicate;

public final class PredicateAdapter implements Predicate {
    public final java.util.function.Predicate delegate;

    public PredicateAdapter(java.util.function.Predicate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean evaluate(Object input) {
        return delegate.test(input);
    }

    @Override
    public boolean test(Object input) {
        return PredicateDefaults.test(this, input);
    }
}
