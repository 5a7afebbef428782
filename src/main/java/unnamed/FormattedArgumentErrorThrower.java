/*
 * Always throws IllegalArgumentException. capacity only sizes the builder, so 5, "size", 9, ")"
 * gives size (9).
 */
package unnamed;

public final class FormattedArgumentErrorThrower {
    public static void throwFormattedIllegalArgument(final int capacity, final Object prefix, final long value, final Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(capacity).append(prefix).append((Object) " (").append(value).append(suffix).toString());
    }
}
