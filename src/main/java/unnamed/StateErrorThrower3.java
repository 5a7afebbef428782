/*
 * Throws every time with the given message and never returns normally.
 */
package unnamed;

/**
 * Throws IllegalStateException.
 */
public final class StateErrorThrower3 {

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
