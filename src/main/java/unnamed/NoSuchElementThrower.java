/*
 * Throws NoSuchElementException with a message formed from the prefix followed by both values in
 * order.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class NoSuchElementThrower {
    public static void throwNoSuchElement(String prefix, Object first, Object second) {
    throw new NoSuchElementException(new StringBuilder(prefix).append(first).append(second).toString());
  }
}
