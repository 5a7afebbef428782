/*
 * Always throws IllegalStateException whose message is the prefix followed by the four values'
 * string forms, with no separators between them.
 */
package unnamed;

public final class FourValueStateThrower {
    public static void throwStateError(String prefix, Object first,
            Object second, Object third, Object fourth) {
        throw new IllegalStateException(new StringBuilder(prefix).append(first)
                .append(second)
                .append(third)
                .append(fourth).toString());
    }
}
