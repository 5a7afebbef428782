/*
 * Throws a RuntimeException whose message joins the name and dimensions, keeping the given cause.
 */
package unnamed;

public final class ExceptionHelper {

    public static void throwRuntime(String binaryName, Object dimensions, Throwable cause) {
        throw new RuntimeException(new StringBuilder(binaryName).append(dimensions).toString(), cause);
    }
}
