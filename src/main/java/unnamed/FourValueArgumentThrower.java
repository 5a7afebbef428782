/*
 * Throws IllegalArgumentException whose message is the four objects concatenated; the int only
 * sets the builder's initial capacity and is not part of the text.
 */
package unnamed;

public final class FourValueArgumentThrower {
    public static void throwIllegalArgument(int length, Object m1, Object m2, Object m3, Object suggestion) {
        String message = new StringBuilder(length).append(m1)
                .append(m2)
                .append(m3)
                .append(suggestion)
                .toString();
        throw new IllegalArgumentException(message);
    }
}
