/*
 * Puts one element in a one-slot array and passes it to ImmutableLists.copyOfNonNull.
 */
package unnamed;

import java.util.List;

public final class SingletonLists {

    public static List listOf(final Object singleElement) {
        return ImmutableLists.copyOfNonNull(new Object[]{singleElement});
    }
}
