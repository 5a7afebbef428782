/*
 * Always throws IllegalArgumentException with a message built from the arguments; it never returns
 * normally.
 */
package unnamed;

public final class NumberThrower {

    public static void throwFormattedArgument(int left, Object middle, double right) {
        String message = new StringBuilder(left)
            .append(middle)
            .append(right)
            .toString();
        throw new IllegalArgumentException(message);
    }

}
