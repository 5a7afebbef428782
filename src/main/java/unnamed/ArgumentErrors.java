/*
 * Appends three values to a builder the caller passes in and throws the result as an
 * IllegalArgumentException, so any text already in the builder becomes the message prefix.
 */
package unnamed;

public final class ArgumentErrors {
   public static void throwMeridianError(StringBuilder builder, Object first, Object second, Object third) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      String message = builder.toString();
      throw new IllegalArgumentException(message);
   }
}
