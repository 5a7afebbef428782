/*
 * Always throws ArrayIndexOutOfBoundsException with the message from String.format.
 */
package unnamed;

public final class FormatErrorThrower {
    public static void throwFormattedError(String format, Object[] args) {
        throw new ArrayIndexOutOfBoundsException(String.format(format, args));
    }
}
