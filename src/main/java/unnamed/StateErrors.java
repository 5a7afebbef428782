/*
 * Throws an IllegalStateException whose message is the prefix followed by the value's string form.
 */
package unnamed;

public final class StateErrors {
   public static void throwFleuretError(String prefix, Object value) {
      String message = (new StringBuilder(prefix)).append(value).toString();
      throw new IllegalStateException(message.toString());
   }
}
