package unnamed;

/**
 * Empty action that does nothing.
 */
public final class EmptyActions2 {

    /**
     * No-op kept as a callable placeholder.
     */
    public static void doNothing() {
    }
}
