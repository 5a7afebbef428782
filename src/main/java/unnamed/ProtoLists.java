/*
 * Returns a mutable copy of the protobuf boolean list with the given capacity, via
 * mutableCopyWithCapacity.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.Internal;

public final class ProtoLists {
   public static Internal.ProtobufList withCapacity(Internal.BooleanList list, int capacity) {
      return list.mutableCopyWithCapacity(capacity);
   }
}
