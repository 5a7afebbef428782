/*
 * Throws an IllegalArgumentException whose message is the prefix followed by type and capacity as
 * strings.
 */
package unnamed;

public final class IllegalArgumentHelper {

    public static void throwIllegalArgument(String errorPrefix, Object type, Object capacity) {
        throw new IllegalArgumentException(new StringBuilder(errorPrefix).append(type).append(capacity).toString());
    }
}
