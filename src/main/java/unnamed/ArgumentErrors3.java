package unnamed;

public final class ArgumentErrors3 {
    /** Throws {@link IllegalArgumentException} with a message built from {@code value} and {@code number}. */
    public static void throwIllegalArgument(int capacity, Object value, int number) {
    // capacity sets only the builder's initial size and is not in the message.
    throw new IllegalArgumentException(new StringBuilder(capacity).append(value).append(number).toString());
  }
}
