package unnamed;

/**
 * Holds a single method that has no effect when called.
 */
public final class NoOpHelper3 {
    /**
     * Método sin efecto.
     */
    public static void doNothing() {
    }
}
