/*
 * Throws IllegalArgumentException with prefix, index and value joined without separators, e.g.
 * ("bad ", 3, "x") gives "bad 3x".
 */
package unnamed;

public final class ThrowHelper2 {
    public static void throwIndexed(String prefix, int index, Object value) {
        String message = new StringBuilder(prefix).append(index).append(value).toString();
        throw new IllegalArgumentException(message);
    }
}
