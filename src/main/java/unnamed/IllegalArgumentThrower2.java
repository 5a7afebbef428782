/*
 * Appends three values in order and always throws the text as IllegalArgumentException. length
 * only presizes the builder.
 */
package unnamed;

public final class IllegalArgumentThrower2 {
    public static void throwIllegalArgument(int length, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString());
    }
}
