/*
 * Always throws IllegalArgumentException. length only sizes the builder, so the message is viewId
 * followed by what.
 */
package unnamed;

public final class IntArgumentErrorThrower {
    public static void throwIllegalArgument(final int length, final Object viewId, final int what) {
        throw new IllegalArgumentException(new StringBuilder(length).append(viewId).append(what).toString());
    }
}
