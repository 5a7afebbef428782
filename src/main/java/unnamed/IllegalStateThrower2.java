/*
 * Joins first, the int and last in order, then always throws the text as IllegalStateException.
 * length only presizes the builder.
 */
package unnamed;

public final class IllegalStateThrower2 {
    public static void throwIllegalState(int length, Object first, int number, Object last) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(first);
        sb.append(number);
        sb.append(last);
        throw new IllegalStateException(sb.toString());
    }
}
