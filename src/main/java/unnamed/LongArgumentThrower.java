/*
 * Throws IllegalArgumentException whose message is the given text followed by the long's decimal
 * form.
 */
package unnamed;

public final class LongArgumentThrower {
    public static void throwLongArgument(String message, long value) {
        throw new IllegalArgumentException(
                new StringBuilder(message).append(value).toString());
    }
}
