/*
 * Returns a new, empty, raw-typed android.util.ArraySet on each call.
 */
package unnamed;

import android.util.ArraySet;

public final class ArraySetFactory {
    public static ArraySet create() {
        return new ArraySet<>();
    }
}
