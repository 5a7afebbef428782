/*
 * Builds a message from an object, an int, an object and an int, in that order, and throws it as
 * an IOException. The capacity only sizes the initial buffer.
 */
package unnamed;

import java.io.IOException;

public final class FormattedIoErrors {
   public static void throwQuaffError(int capacity, Object first, int second, Object third, int fourth) throws IOException {
      String message = (new StringBuilder(capacity)).append(first).append(second).append(third).append(fourth).toString();
      throw new IOException(message);
   }
}
