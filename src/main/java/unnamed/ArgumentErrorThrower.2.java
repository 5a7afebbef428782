package unnamed;

public final class ArgumentErrorThrower {
    /**
     * The message is the three values joined with no separators.
     */
    public static void throwIllegalArgument(final String what, final int messageToBeDisplayed, final Object value) {
        final StringBuilder sb = new StringBuilder(what);
        sb.append(messageToBeDisplayed).append(value);
        throw new IllegalArgumentException(sb.toString());
    }
}
