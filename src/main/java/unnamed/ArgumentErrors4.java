/*
 * Builds a message by appending arg1, arg2 and arg3 in order and always throws
 * IllegalArgumentException with it.
 */
package unnamed;

public final class ArgumentErrors4 {
  public static void throwIllegalArgument(int prefix, Object arg1, Object arg2, int arg3) {
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(arg1);
    sb.append(arg2);
    sb.append(arg3);
    throw new IllegalArgumentException(sb.toString());
  }
}
