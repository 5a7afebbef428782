package unnamed;

public final class ArgumentErrors5 {

    /**
     * Throws an {@link IllegalArgumentException} whose message joins the given parts.
     */
    public static void throwIllegalArgument(final String collection, final Object item, final Object description, final int index) {
        // Parts are joined with no separators: ("list", "x", " at ", 3) gives "listx at 3". Always
        // throws.
        final StringBuilder msg = new StringBuilder(collection);
        msg.append(item);
        msg.append(description);
        msg.append(index);

        throw new IllegalArgumentException(msg.toString());
    }
}
