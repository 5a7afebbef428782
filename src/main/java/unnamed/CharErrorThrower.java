/*
 * Always throws IllegalArgumentException whose message is message, then obj, then charCode as a
 * char, for example 65 appends 'A'.
 */
package unnamed;

public final class CharErrorThrower {
    public static void throwCharError(String message, Object obj, int charCode) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(obj);
        sb.append((char) charCode);
        throw new IllegalArgumentException(sb.toString());
    }
}
