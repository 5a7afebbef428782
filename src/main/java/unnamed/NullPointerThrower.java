/*
 * Always throws NullPointerException with the string, int and object concatenated as its message.
 */
package unnamed;

public final class NullPointerThrower {
    public static void throwNullPointer(String str, int i, Object value) {
        throw new NullPointerException(new StringBuilder().append(str).append(i).append(value).toString());
    }
}
