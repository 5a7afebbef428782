/*
 * Throws IllegalStateException with the pattern formatted by String.format with the arguments.
 */
package unnamed;

public final class FormattedStateThrower {
    public static void throwFormatted(String pattern, Object[] args) {
        String message = String.format(pattern, args);
        throw new IllegalStateException(message);
    }
}
