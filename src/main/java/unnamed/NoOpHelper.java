/*
 * Has an empty body, so calling doNothing has no effect.
 */
package unnamed;

public final class NoOpHelper {
    public static void doNothing() {
    }
}
