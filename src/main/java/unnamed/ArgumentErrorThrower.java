/*
 * Helpers that always throw IllegalArgumentException, with a message built by concatenating a
 * string, an int and an object in that order.
 */
package unnamed;

public final class ArgumentErrorThrower {
    /**
     * For example, ("Size ", 3, " too big") throws with the message "Size 3 too big"; the other
     * method builds the same text.
     */
    public static void throwIllegalArgumentAt(String prefix, int value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder().append(prefix).append(value).append(suffix).toString());
    }

    public static void throwIllegalArgument(final String what, final int messageToBeDisplayed, final Object value) {
        final StringBuilder sb = new StringBuilder(what);
        sb.append(messageToBeDisplayed).append(value);
        throw new IllegalArgumentException(sb.toString());
    }
}
