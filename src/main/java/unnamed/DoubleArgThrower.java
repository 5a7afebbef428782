package unnamed;

/** Throws illegal-argument exceptions with concatenated messages. */
public final class DoubleArgThrower {

  /** Formats a message from the given operands and throws an illegal-argument exception. */
  public static void fail(String prefix, double value) {
    // The double is formatted with Java's default string conversion.
    throw new IllegalArgumentException(prefix + value);
  }
}
