/*
 * Always throws a NullPointerException carrying the given message, so the method never returns
 * normally.
 */
package unnamed;

public final class NullThrower {

    public static void throwNull(String message) {
        throw new NullPointerException(message);
    }
}
