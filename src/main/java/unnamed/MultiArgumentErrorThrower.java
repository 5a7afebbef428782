/*
 * Always throws IllegalArgumentException whose message joins the string and the four objects in
 * the order given.
 */
package unnamed;

public final class MultiArgumentErrorThrower {
    public static void throwIllegalArgument(String str, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder().append(str).append(first).append(second).append(third).append(fourth).toString());
    }
}
