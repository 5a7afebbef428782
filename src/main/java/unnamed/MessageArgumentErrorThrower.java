/*
 * Throws IllegalArgumentException with the argument's toString text; a null argument throws
 * NullPointerException instead.
 */
package unnamed;

public final class MessageArgumentErrorThrower {
    public static void throwIllegalArgumentMessage(final Object messageToBeDisplayed) {
        throw new IllegalArgumentException(messageToBeDisplayed.toString());
    }
}
