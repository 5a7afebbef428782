/*
 * Returns a mutable copy of a protobuf float list with that capacity.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.Internal;

public final class FloatListCopy {
    public static Internal.ProtobufList copyFloats(Internal.FloatList t, int size) {
        return t.mutableCopyWithCapacity(size);
    }
}
