/*
 * Builds a message from a character code and an index and always throws
 * ArrayIndexOutOfBoundsException, so it never returns normally.
 */
package unnamed;

public final class ArrayWriteErrorThrower {
   public static void throwWriteFailure(int i, int i2) {
      StringBuilder stringBuilder = new StringBuilder();
      // The cast makes i print as one character, not as digits.
      stringBuilder.append("Failed writing ").append(((char) i)).append(" at index ").append(i2);
      throw new ArrayIndexOutOfBoundsException(stringBuilder.toString());
   }
}
