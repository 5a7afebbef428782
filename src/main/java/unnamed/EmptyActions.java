/*
 * Offers a static no-op method that callers can run wherever an action is required.
 */
package unnamed;

public final class EmptyActions {
    public static void doNothing() {
        // Intentionally empty.
    }
}
