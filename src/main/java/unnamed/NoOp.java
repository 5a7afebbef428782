/*
 * Offers a static method that does nothing and returns at once.
 */
package unnamed;

public final class NoOp {
    public static void doNothing() {
    }
}
