package unnamed;

import java.util.List;

public final class PairListHelper {
    /**
     * The two elements are passed to ImmutableLists.copyOf in this order.
     */
    public static List pairOf(Object first, Object second) {
        return ImmutableLists.copyOf(new Object[] { first, second });
    }
}
