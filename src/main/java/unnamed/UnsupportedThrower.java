/*
 * Always throws an UnsupportedOperationException with no message, so calls never return.
 */
package unnamed;

public final class UnsupportedThrower {

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
