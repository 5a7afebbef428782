/*
 * Always throws IllegalStateException whose message is str followed by the four objects in order,
 * each null shown as "null".
 */
package unnamed;

public final class PrefixedIllegalStateThrower {
    public static void throwIllegalState(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        StringBuilder stringBuilder = new StringBuilder(str);
        stringBuilder.append(obj).append(obj2).append(obj3).append(obj4);
        throw new IllegalStateException(stringBuilder.toString());
    }
}
