/*
 * Always throws an IllegalArgumentException whose message is prefix + width + 'x' + height, e.g.
 * the prefix then 640x480.
 */
package unnamed;

public final class DimensionExceptions {

    public static void throwDimensions(String prefix, int width, int height) {
        throw new IllegalArgumentException(new StringBuilder(prefix)
                .append(width).append('x').append(height).toString());
    }
}
