/*
 * Always throws IllegalArgumentException with prefix, value and detail joined without separators,
 * e.g. "size ", 5 and " bytes" give "size 5 bytes".
 */
package unnamed;

public final class DetailedArgumentThrower {
    public static void throwIllegalArgument(String prefix, long value,
            Object detail) {
        StringBuilder message = new StringBuilder(prefix).append(value)
                .append(detail);
        throw new IllegalArgumentException(message.toString());
    }
}
