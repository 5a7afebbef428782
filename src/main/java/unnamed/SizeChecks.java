package unnamed;

/**
 * Helper for size check errors.
 */
public final class SizeChecks {
    /**
     * Always throws, whatever the size. Callers invoke it only after seeing a size above
     * Int.MAX_VALUE.
     */
    public static void throwIfTooLarge(final long size) {
        throw new IllegalStateException(("size > Int.MAX_VALUE: " + size).toString());
    }
}
