/*
 * Always throws IllegalStateException, with a message built by appending info and then extra to a
 * StringBuilder created from index.
 */
package unnamed;

public final class IndexStateErrors {
    public static void throwIllegalState(int index, Object info, int extra) {
        String msg = new StringBuilder(index)
                .append(info)
                .append(extra)
                .toString();
        throw new IllegalStateException(msg);
    }
}
