/*
 * Always throws IllegalStateException whose message is the prefix followed by the three arguments'
 * string forms.
 */
package unnamed;

public final class StateErrors2 {
    public static void throwIllegalState(String prefix, Object arg0, Object arg1, Object arg2) {
        String msg = new StringBuilder(prefix)
                .append(arg0)
                .append(arg1)
                .append(arg2)
                .toString();
        throw new IllegalStateException(msg);
    }
}
