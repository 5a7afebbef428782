package unnamed;

public final class MessageErrors {

    /**
     * Throws an {@link IllegalArgumentException} whose message is the prefix followed by the value.
     */
    public static void throwIllegalArgument(final String prefix, final Object value) {
        // ("bad: ", 5) gives "bad: 5"; a null value appends "null". Always throws.
        final String msg = new StringBuilder(prefix).append(value).toString();
        throw new IllegalArgumentException(msg);
    }
}
