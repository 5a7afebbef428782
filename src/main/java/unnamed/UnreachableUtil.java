/*
 * Helper whose only method always throws a new AssertionError.
 */
package unnamed;

public final class UnreachableUtil {
    public static void throwAssertion() {
        throw new AssertionError();
    }
}
