/*
 * Builds an IndexOutOfBoundsException message by appending the prefix, both index and argument
 * pairs, and the value with no separators, then throws it.
 */
package unnamed;

public final class IndexErrors2 {
    public static void throwIndexOutOfBounds(String prefix, int firstIndex, Object firstArg, int secondIndex,
            Object secondArg, int value) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(firstIndex).append(firstArg).append(secondIndex).append(secondArg)
                .append(value);
        throw new IndexOutOfBoundsException(message.toString());
    }
}
