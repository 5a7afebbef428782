package unnamed;

/**
 * Empty hook that does nothing.
 */
public final class NoOpStubA {

    /**
     * Static no-op hook; calling it has no effect.
     */
    public static void doNothing() { }
}
