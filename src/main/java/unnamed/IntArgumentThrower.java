/*
 * Always throws IllegalArgumentException with the int appended to the prefix, e.g. "index " and 3
 * give "index 3".
 */
package unnamed;

public final class IntArgumentThrower {
    public static void throwIntArgument(String prefix, int value) {
        StringBuilder message = new StringBuilder(prefix).append(value);
        throw new IllegalArgumentException(message.toString());
    }
}
