/*
 * Returns a mutable copy of a protobuf double list with the requested capacity.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.Internal;

public final class DoubleListCopy {
    public static Internal.ProtobufList copyDoubles(Internal.DoubleList t, int size) {
        return t.mutableCopyWithCapacity(size);
    }
}
