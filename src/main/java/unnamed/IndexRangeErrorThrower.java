/*
 * Always throws IndexOutOfBoundsException whose message is all five values joined without
 * separators, in parameter order.
 */
package unnamed;

public final class IndexRangeErrorThrower {
    public static void throwIndexOutOfBounds(final String what, final int numOfPages, final Object instanceID, final int index, final Object number) {
        throw new IndexOutOfBoundsException(new StringBuilder(what).append(numOfPages).append(instanceID).append(index).append(number).toString());
    }
}
