/*
 * Wraps any throwable as the cause of a new IllegalStateException.
 */
package unnamed;

public final class IllegalStateThrower8 {
    public static void rethrowAsIllegalState(Throwable cause) {
        throw new IllegalStateException(cause);
    }
}
