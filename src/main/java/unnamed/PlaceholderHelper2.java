package unnamed;

/**
 * Has one static method that takes no arguments and does nothing.
 */
public final class PlaceholderHelper2 {
    public static void doNothing() {
    }
}
