package unnamed;

/**
 * Appends a value to the builder and throws an IllegalArgumentException with the result.
 */
public final class IllegalArgumentThrower6 {

    /**
     * The builder is changed before the throw.
     */
    public static void appendAndThrow(StringBuilder builder, Object obj) {
        builder.append(obj);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }
}
