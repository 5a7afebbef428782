/*
 * Throws UnsupportedOperationException with the given message and never returns normally.
 */
package unnamed;

public final class UnsupportedErrors {
    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
