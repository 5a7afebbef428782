package unnamed;

import java.util.TreeSet;
import java.util.function.IntPredicate;

/**
 * Predicate testing whether a value is contained in a tree set.
 */
public final class SetMembershipPredicate2
        implements IntPredicate {

    /**
     * Raw TreeSet; an int is boxed to Integer before lookup, so elements of other types never
     * match.
     */
    public final TreeSet values;

    /**
     * @param values tree set that the predicate checks membership against
     */
    public SetMembershipPredicate2(TreeSet values) {
        this.values = values;
    }

    @Override
    public final boolean test(int value) {
        // A set holding Integers compared against a comparator of another type can throw on
        // lookup.
        return this.values.contains(value);
    }
}
