/*
 * Throws IllegalStateException whose message is the three objects concatenated; the int only sets
 * the builder's initial capacity and is not part of the text.
 */
package unnamed;

public final class ThreeValueStateThrower {
    public static void throwStateError(int length, Object m1, Object m2, Object m3) {
        String message = new StringBuilder(length).append(m1)
                .append(m2)
                .append(m3)
                .toString();
        throw new IllegalStateException(message);
    }
}
