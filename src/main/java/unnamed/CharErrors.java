/*
 * Throws an IllegalArgumentException whose message is the prefix followed by the int cast to a
 * single char.
 */
package unnamed;

public final class CharErrors {
   public static void throwChiasmError(String prefix, int character) {
      String message = (new StringBuilder(prefix)).append((char)character).toString();
      throw new IllegalArgumentException(message);
   }
}
