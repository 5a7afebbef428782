/*
 * Holds a static method that does nothing when called.
 */
package unnamed;

public final class NoOpHelper6 {
    public static void doNothing() {
    }
}
