/*
 * Two helpers that always throw IndexOutOfBoundsException; one builds the message from prefix, int
 * and suffix, the other from a prefix followed by the int.
 */
package unnamed;

public final class IndexErrorThrower {
    public static void throwIndexOutOfBounds(String prefix, int value, Object suffix) {
        throw new IndexOutOfBoundsException(new StringBuilder().append(prefix).append(value).append(suffix).toString());
    }

    public static void throwIndexOutOfBoundsAt(final String what, final int at) {
        StringBuilder builder = new StringBuilder(what);
        throw new IndexOutOfBoundsException(builder.append(at).toString());
    }
}
