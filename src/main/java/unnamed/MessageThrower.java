/*
 * Always throws IllegalArgumentException whose message is the prefix followed by both objects. A
 * null object appears as "null".
 */
package unnamed;

public final class MessageThrower {

    public static void throwWithMessage(String prefix, Object first, Object second) {
        String message = new StringBuilder(prefix)
                .append(first)
                .append(second)
                .toString();
        throw new IllegalArgumentException(message);
    }
}
