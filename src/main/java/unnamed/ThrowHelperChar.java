/*
 * Throws IllegalArgumentException whose message is prefix, value, then the int suffix cast to a
 * char, e.g. ("x=", 5, 41) gives "x=5)".
 */
package unnamed;

public final class ThrowHelperChar {
    public static void throwCharacter(String prefix, Object value, int suffix) {
        StringBuilder base = new StringBuilder(prefix);
        base.append(value).append((char) suffix);
        String message = base.toString();
        throw new IllegalArgumentException(message);
    }
}
