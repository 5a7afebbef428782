package unnamed;

public final class NoOpHook {
    /**
     * Does nothing on purpose.
     */
    public static void noOp() {
        // nothing will be done
    }
}
