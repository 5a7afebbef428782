/*
 * Starts a builder with the given string, appends three values, and always throws the text as
 * IllegalStateException.
 */
package unnamed;

public final class StateErrorThrower {
    public static void throwStateError(String first, Object second, Object third, Object fourth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        throw new IllegalStateException(sb.toString());
    }
}
