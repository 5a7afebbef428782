/*
 * Wraps any throwable, checked ones included, in a RuntimeException with it as the cause, and
 * throws that.
 */
package unnamed;

public final class Rethrower {
    public static void rethrowUnchecked(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
