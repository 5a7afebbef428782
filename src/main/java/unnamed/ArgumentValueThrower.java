package unnamed;

/**
 * Throws an {@link IllegalArgumentException} with a value as its message.
 */
public final class ArgumentValueThrower {
    /**
     * A null value gives the message "null".
     */
    public static void throwIllegalArgumentWithValue(Object value) {
        throw new IllegalArgumentException(String.valueOf(value));
    }
}
