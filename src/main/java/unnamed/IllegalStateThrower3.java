/*
 * Always throws an IllegalStateException whose message joins str, i, obj and obj2 as text.
 */
package unnamed;

public final class IllegalStateThrower3 {
    public static void throwIllegalState(String str, int i, Object obj, Object obj2) {
        String concat = str.concat(String.valueOf(i));
        throw new IllegalStateException(concat + String.valueOf(obj) + String.valueOf(obj2));
    }
}
