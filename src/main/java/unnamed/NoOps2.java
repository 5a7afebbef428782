/*
 * Offers one static method that takes nothing and does nothing.
 */
package unnamed;

public final class NoOps2 {

    public static void doNothing() {
    }
}
