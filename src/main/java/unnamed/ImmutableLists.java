/*
 * Copies an array in order into an unmodifiable list. A null element throws NullPointerException,
 * as does a null array, and an empty array yields an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
   public static List copyOfNonNull(Object[] elements) {
      ArrayList<Object> arrayList = new ArrayList(elements.length);
      int j = elements.length;
      for(int i = 0; i < j; ++i) {
         Object object = elements[i];
         Objects.requireNonNull(object);
         arrayList.add(object);
      }
      return Collections.unmodifiableList(arrayList);
   }
}
