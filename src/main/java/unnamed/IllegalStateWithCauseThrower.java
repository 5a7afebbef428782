/*
 * Always throws IllegalStateException carrying the given cause, so the original stack trace stays
 * attached.
 */
package unnamed;

public final class IllegalStateWithCauseThrower {

    public static void throwIllegalStateWithCause(final String message, final Throwable cause) {
        throw new IllegalStateException(message, cause);
    }
}
