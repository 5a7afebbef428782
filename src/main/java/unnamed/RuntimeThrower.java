/*
 * Rethrows a cause wrapped in a RuntimeException that carries the given message.
 */
package unnamed;

public final class RuntimeThrower {
    public static void throwRuntime(String error, Throwable cause) {
        throw new RuntimeException(error, cause);
    }
}
