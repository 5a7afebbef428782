/*
 * Always throws IndexOutOfBoundsException; the message appends count, obj1, size, obj2 and index
 * after message with no separators added, so message must carry any spacing.
 */
package unnamed;

public final class IndexErrorThrower2 {
    public static void throwIndexError(String message, int count, Object obj1, int size, Object obj2, int index) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(count);
        sb.append(obj1);
        sb.append(size);
        sb.append(obj2);
        sb.append(index);
        throw new IndexOutOfBoundsException(sb.toString());
    }
}
