package unnamed;

/** Throws illegal-argument exceptions with concatenated messages. */
public final class IllegalArgumentThrower4 {

  /** Formats a message from the given operands and throws an illegal-argument exception. */
  public static void fail(String prefix, Object first, Object second, Object third, Object fourth) {
    // The operands are joined with no separators.
    String message = prefix + first + second + third + fourth;
    throw new IllegalArgumentException(message);
  }
}
