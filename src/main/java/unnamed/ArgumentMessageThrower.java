/*
 * Joins prefix, code, value, max and extra with no separators between them, then always throws an
 * IllegalArgumentException with that text.
 */
package unnamed;

public final class ArgumentMessageThrower {
    public static void throwIllegalArgumentWithMessage(String prefix, int code, Object value, int max, Object extra) {
        String message = new StringBuilder(prefix).append(code).append(value).append(max).append(extra).toString();
        throw new IllegalArgumentException(message);
    }
}
