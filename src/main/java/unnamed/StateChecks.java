/*
 * Always throws IllegalStateException whose message is the message followed directly by the value.
 */
package unnamed;

public final class StateChecks {
    public static void throwIllegalState(String message, Object value) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }
}
