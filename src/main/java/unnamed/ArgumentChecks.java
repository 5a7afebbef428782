/*
 * Throws IllegalArgumentException with the given message and never returns normally.
 */
package unnamed;

public final class ArgumentChecks {
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
