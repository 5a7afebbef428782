/*
 * Always throws IllegalArgumentException. what only sizes the builder, so 10, "bytes:", 42 gives
 * bytes:42.
 */
package unnamed;

public final class LongArgumentErrorThrower {
    public static void throwIllegalArgumentWithLong(final int what, final Object numbOfBytes, final long totalBytes) {
        final StringBuilder sb = new StringBuilder(what);
        sb.append(numbOfBytes).append(totalBytes);
        throw new IllegalArgumentException(sb.toString());
    }
}
