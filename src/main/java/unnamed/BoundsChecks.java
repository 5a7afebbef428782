package unnamed;

/**
 * Helper for bounds check errors.
 */
public final class BoundsChecks {
    /**
     * Always throws and never returns. The message reads, for example, "offset=12 > size=8".
     */
    public static void throwOffsetOutOfBounds(final long offset, final long size) {
        throw new ArrayIndexOutOfBoundsException("offset=" + offset + " > size=" + size);
    }
}
