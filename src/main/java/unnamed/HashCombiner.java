/*
 * Folds one object into a running hash as 31 * previousHash + Objects.hashCode(object); null adds
 * 0, so (1, null) gives 31.
 */
package unnamed;

import java.util.Objects;

public final class HashCombiner {
    public static int combineHash(int previousHash, Object object) {
        return 31 * previousHash + Objects.hashCode(object);
    }
}
