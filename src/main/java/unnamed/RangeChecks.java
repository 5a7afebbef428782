/*
 * Throws IllegalArgumentException describing a bad range. For example, arguments 10, 4, 2 produce
 * size=10 fromIndex=4 toIndex=2.
 */
package unnamed;

public final class RangeChecks {
    public static void throwRangeError(long size, long start, long end) {
        StringBuilder outOfBoundsMsg = new StringBuilder().append("size=");
        outOfBoundsMsg.append(size).append(" fromIndex=").append(start).append(" toIndex=").append(end);
        throw new IllegalArgumentException(outOfBoundsMsg.toString());
    }
}
