package unnamed;

/**
 * Holds a single helper that always throws and never returns.
 */
public final class ArgumentThrower {

    /**
     * Lanza siempre IllegalArgumentException sin mensaje; el argumento se ignora.
     */
    public static void throwIllegal(Object value) {
        throw new IllegalArgumentException();
    }
}
