/*
 * An empty static method; calling it has no effect.
 */
package unnamed;

public final class NoOpHelper2 {
    public static void noop() {
    }
}
