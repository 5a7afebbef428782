/*
 * Holds a static method that does nothing and can be called anywhere.
 */
package unnamed;

public final class NoOpHelpers {

    public static void noOp() {
        // No operations
    }
}
