package unnamed;

/** Throws an IllegalArgumentException whose message joins the three parts. */
public final class IllegalArgumentThrower8 {
    /**
     * Example: "max " with 2.5f and "!" gives the message "max 2.5!".
     */
    public static void throwIllegalArgument(String s, float maxElevation, Object other) {
        throw new IllegalArgumentException(s + maxElevation + other);
    }
}
