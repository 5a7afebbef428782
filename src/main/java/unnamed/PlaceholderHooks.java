/*
 * Holds one static method whose body is empty, so calling it has no effect.
 */
package unnamed;

public final class PlaceholderHooks {
    public static void doNothing() {
    }
}
