/*
 * Holds a static method that does nothing when called.
 */
package unnamed;

public final class NoOpAction {
    public static void noOp() {
    }
}
