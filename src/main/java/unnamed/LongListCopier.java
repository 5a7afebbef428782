/*
 * Returns a mutable copy of a protobuf LongList, presized to the requested capacity through
 * mutableCopyWithCapacity.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.Internal;

public final class LongListCopier {
    public static Internal.ProtobufList copyWithCapacity(
            Internal.LongList list,
            int capacity) {
        return list.mutableCopyWithCapacity(capacity);
    }
}
