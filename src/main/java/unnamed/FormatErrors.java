/*
 * Formats the message with String.format and always throws IllegalArgumentException.
 */
package unnamed;

public final class FormatErrors {
    public static void throwFormatted(String format, Object[] args) {
        String msg = String.format(format, args);
        throw new IllegalArgumentException(msg);
    }
}
