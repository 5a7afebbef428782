/*
 * Throws a RuntimeException whose message is the prefix followed by the suffix.
 */
package unnamed;

public final class RuntimeThrower2 {
    public static void throwRuntime(String prefix, Object suffix) {
        StringBuilder message = new StringBuilder(prefix);
        throw new RuntimeException(message.append(suffix).toString());
    }
}
