/*
 * Always throws IllegalArgumentException whose message joins str, i, obj, i2 and then i3 appended
 * as a character.
 */
package unnamed;

public final class IllegalArgumentDetailThrower {
    public static void throwIllegalArgument(String str, int i, Object obj, int i2, int i3) {
        throw new IllegalArgumentException(new StringBuilder(str).append(i).append(obj).append(i2).append(((char) i3)).toString());
    }
}
