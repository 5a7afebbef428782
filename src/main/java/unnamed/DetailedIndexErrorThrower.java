/*
 * Always throws IndexOutOfBoundsException with the four values joined without separators; for
 * example, "index ", 3, "/", 5 gives index 3/5.
 */
package unnamed;

public final class DetailedIndexErrorThrower {
    public static void throwIndexOutOfBoundsDetailed(final String what, final int numOfPages, final Object instanceID, final int index) {
        throw new IndexOutOfBoundsException((new StringBuilder(what).append(numOfPages).append(instanceID).append(index).toString()));
    }
}
