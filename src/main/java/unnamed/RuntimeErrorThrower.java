/*
 * Always throws RuntimeException with the string and value concatenated as its message.
 */
package unnamed;

public final class RuntimeErrorThrower {
    public static void throwRuntime(String str, Object value) {
        throw new RuntimeException(new StringBuilder().append(str).append(value).toString());
    }
}
