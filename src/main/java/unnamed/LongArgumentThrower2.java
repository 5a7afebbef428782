/*
 * Throws IllegalArgumentException with the long value appended to the prefix.
 */
package unnamed;

public final class LongArgumentThrower2 {
    public static void throwLongArgument(String prefix, long value) {
        StringBuilder message = new StringBuilder(prefix);
        throw new IllegalArgumentException(message.append(value).toString());
    }
}
