/*
 * Always throws an IllegalStateException with the value appended to the prefix, e.g. "state " and
 * 2 give "state 2".
 */
package unnamed;

public final class StateExceptions {

    public static void throwIllegalState(String prefix, int value) {
        throw new IllegalStateException(new StringBuilder(prefix)
                .append(value).toString());
    }
}
