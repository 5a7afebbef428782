package unnamed;

public final class IllegalStateThrower {
    public static void throwIllegalState(final String what, final int id) {
        // The message is the text followed directly by the id.
        throw new IllegalStateException(new StringBuilder(what).append(id).toString());
    }
}
