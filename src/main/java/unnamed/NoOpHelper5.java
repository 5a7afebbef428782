/*
 * Provides a static method whose empty body does nothing when called.
 */
package unnamed;

public final class NoOpHelper5 {
    public static void noOp() {
    }
}
