/*
 * Throws an IllegalStateException with the prefix, type and capacity joined into one message.
 */
package unnamed;

public final class IllegalStateHelper {

    public static void throwIllegalState(String errorPrefix, Object type, Object capacity) {
        throw new IllegalStateException(new StringBuilder(errorPrefix).append(type).append(capacity).toString());
    }
}
