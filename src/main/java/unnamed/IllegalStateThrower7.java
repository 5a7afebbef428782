/*
 * Always throws IllegalStateException. Here i only sets the StringBuilder's initial capacity and
 * is not part of the text, which is the four objects joined together.
 */
package unnamed;

public final class IllegalStateThrower7 {
    public static void throwIllegalState(int i, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalStateException(new StringBuilder(i).append(obj).append(obj2).append(obj3).append(obj4).toString());
    }
}
