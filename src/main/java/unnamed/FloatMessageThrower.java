/*
 * Always throws IllegalArgumentException with the float appended to the prefix. For example,
 * "scale=" and 1.5f give "scale=1.5".
 */
package unnamed;

public final class FloatMessageThrower {

    public static void throwWithFloat(String prefix, float value) {
        String message = new StringBuilder(prefix)
                .append(value)
                .toString();
        throw new IllegalArgumentException(message);
    }
}
