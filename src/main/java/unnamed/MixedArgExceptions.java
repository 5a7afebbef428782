/*
 * Throws an IllegalArgumentException with prefix, first, middle and last concatenated without
 * separators, e.g. "x", 1, "a", 2 give "x1a2". A null middle appends "null".
 */
package unnamed;

public final class MixedArgExceptions {

    public static void throwMixed(
            String prefix,  int first,  Object middle,  int last) {
        String message = new StringBuilder(prefix)
                .append(first)
                .append(middle)
                .append(last)
                .toString();
        throw new IllegalArgumentException(message);
    }
}
