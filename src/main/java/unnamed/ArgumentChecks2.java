/*
 * Always throws an IllegalArgumentException whose message joins sourceName, index, fileDescriptor
 * and actualSize with no separators between them.
 */
package unnamed;

public final class ArgumentChecks2 {
    public static void throwIllegalArgument(String sourceName, int index, Object fileDescriptor,
                                         int actualSize) {
        throw new IllegalArgumentException(new StringBuilder(sourceName).append(index).append(fileDescriptor)
                .append(actualSize).toString());
    }
}
