package unnamed;

import java.util.List;

public final class PairListHelper {
    /**
     * The two elements are passed to ImmutableLists.copyOfNonNull in this order.
     */
    public static List pairOf(Object first, Object second) {
        return ImmutableLists.copyOfNonNull(new Object[] { first, second });
    }
}
