/*
 * Wraps a set in a commons-collections Predicate: evaluate returns SetUtils.a on that set and the
 * object, and test passes this predicate and the object to PredicateCompat.test.
 */
package unnamed;

import java.util.Set;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.SetUtils;

public final class SetMembershipPredicate
        implements Predicate {
    public final Set set;

    public SetMembershipPredicate(Set set) {
        this.set = set;
    }

    @Override
    public final boolean evaluate(Object object) {
        return SetUtils.a(this.set, object);
    }

    @Override
    public boolean test(Object object) {
        return PredicateCompat.test(this, object);
    }
}
