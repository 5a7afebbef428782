/*
 * Throws IllegalArgumentException with the index appended directly after the message text; it
 * never returns.
 */
package unnamed;

public final class IntMessageThrower {
    public static void throwIntMessage(String message, int index) {
        throw new IllegalArgumentException(
                new StringBuilder(message).append(index).toString());
    }
}
