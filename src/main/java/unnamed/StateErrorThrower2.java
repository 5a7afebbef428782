package unnamed;

/** Throws illegal-state exceptions with concatenated messages. */
public final class StateErrorThrower2 {

  /** Formats a message from the given operands and throws an illegal-state exception. */
  public static void fail(String prefix, int value) {
    // The value is appended directly after the prefix.
    CharSequence message = prefix + value;
    throw new IllegalStateException(message.toString());
  }
}
