/*
 * Throws IllegalArgumentException about a too-large length; capacity only presizes the builder and
 * is not printed.
 */
package unnamed;

public final class LengthChecks {
    public static void throwLengthTooLarge(int capacity, int length) {
        throw new IllegalArgumentException(new StringBuilder(capacity).append((Object) "Length too large: ").append(length).append(length).toString());
    }
}
