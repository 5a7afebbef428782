/*
 * Always throws IllegalArgumentException whose message is str, then obj, then i appended as a
 * single character rather than as digits.
 */
package unnamed;

public final class IllegalArgumentThrower7 {
    public static void throwIllegalArgument(String str, Object obj, int i) {
        StringBuilder stringBuilder = new StringBuilder(str);
        stringBuilder.append(obj).append(((char) i));
        throw new IllegalArgumentException(stringBuilder.toString());
    }
}
