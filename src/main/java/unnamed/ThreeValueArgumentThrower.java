/*
 * Always throws IllegalArgumentException whose message is the text followed directly by the three
 * values' string forms, with null printed as "null".
 */
package unnamed;

public final class ThreeValueArgumentThrower {
    public static void throwIllegalArgument(String message, Object p1, Object p2, Object scheme) {
        throw new IllegalArgumentException(new StringBuilder(message).append(p1)
                .append(p2)
                .append(scheme)
                .toString());
    }
}
