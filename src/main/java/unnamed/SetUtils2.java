/*
 * Copies an array into an unmodifiable set and rejects null and duplicate elements.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class SetUtils2 {
    public static Set toUnmodifiableSet(Object[] elements) {
        HashSet set = new HashSet<>(elements.length);
        for (Object e : elements) {
            Objects.requireNonNull(e);
            // A false add means an equal element was already seen. For {"a","b","a"} the reported
            // element is "a".
            if (!set.add(e)) {
                MessageErrors.throwIllegalArgument("duplicate element: ", e);
                return null;
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
