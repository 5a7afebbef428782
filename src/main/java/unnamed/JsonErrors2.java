/*
 * Throws Gson's JsonSyntaxException whose message is the prefix, then the int, then the two
 * objects, in that order.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;

public final class JsonErrors2 {
   public static void throwOffHandError(String prefix, int value, Object first, Object second) {
      String message = (new StringBuilder(prefix)).append(value).append(first).append(second).toString();
      throw new JsonSyntaxException(message);
   }
}
