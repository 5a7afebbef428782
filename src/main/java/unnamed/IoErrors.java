/*
 * Throws an IOException whose message is the prefix followed by the value's string form.
 */
package unnamed;

import java.io.IOException;

public final class IoErrors {
   public static void throwLozengeError(String prefix, Object value) throws IOException {
      String message = (new StringBuilder(prefix)).append(value).toString();
      throw new IOException(message);
   }
}
