/*
 * Always throws IllegalStateException carrying the prefix followed directly by the two values'
 * string forms; it never returns.
 */
package unnamed;

public final class TwoValueStateThrower {
    public static void throwStateError(String prefix, Object first,
            Object second) {
        StringBuilder message = new StringBuilder(prefix).append(first)
                .append(second);
        throw new IllegalStateException(message.toString());
    }
}
