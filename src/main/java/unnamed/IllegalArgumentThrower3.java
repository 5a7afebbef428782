/*
 * Always throws IllegalArgumentException whose message is str, id and registry joined without
 * separators.
 */
package unnamed;

public final class IllegalArgumentThrower3 {
    public static void throwIllegalArgument(String str, Object id, Object registry) {
        throw new IllegalArgumentException(new StringBuilder(str).append(id).append(registry).toString().toString());
    }
}
