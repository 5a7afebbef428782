package unnamed;

/** Throws context-free illegal-state exceptions. */
public final class IllegalStateThrower4 {

  /** Throws an illegal state exception. */
  public static void fail() {
    // No message is attached to the exception.
    throw new IllegalStateException();
  }
}
