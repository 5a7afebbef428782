/*
 * Always throws IllegalArgumentException. For index -1 and size 5 the message reads "Illegal index
 * -1, 5 expects only non-negative indices".
 */
package unnamed;

public final class IndexChecks {
    public static void throwIllegalIndex(int index, Object size) {
        String msg = new StringBuilder("Illegal index ")
                .append(index)
                .append(", ")
                .append(size)
                .append(" expects only non-negative indices")
                .toString();
        throw new IllegalArgumentException(msg.toString());
    }
}
