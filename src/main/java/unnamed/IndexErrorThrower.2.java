package unnamed;

public final class IndexErrorThrower {
    public static void throwIndexOutOfBoundsAt(final String what, final int at) {
        // The message is the text followed directly by the position.
        StringBuilder builder = new StringBuilder(what);
        throw new IndexOutOfBoundsException(builder.append(at).toString());
    }
}
