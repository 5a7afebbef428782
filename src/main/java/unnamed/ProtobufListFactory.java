/*
 * Returns a mutable copy of the given protobuf int list with the requested capacity, typed as a
 * raw ProtobufList.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.Internal;

public final class ProtobufListFactory {
    public static Internal.ProtobufList copyWithCapacity(Internal.IntList intList, int capacity) {
        return intList.mutableCopyWithCapacity(capacity);
    }
}
