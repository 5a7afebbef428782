/*
 * Always throws an IndexOutOfBoundsException with no message, so the method never returns
 * normally.
 */
package unnamed;

public final class EmptyIndexErrorThrower {
    public static void throwIndexOutOfBoundsEmpty() {
        throw new IndexOutOfBoundsException();
    }
}
