/*
 * Always throws IllegalArgumentException. Its message is the prefix with arg0, arg1 and arg2
 * appended, with no separators.
 */
package unnamed;

public final class ArgumentErrors2 {
    public static void throwArgument(String prefix, Object arg0, Object arg1, Object arg2) {
        String msg = new StringBuilder(prefix)
                .append(arg0)
                .append(arg1)
                .append(arg2)
                .toString();
        throw new IllegalArgumentException(msg.toString());
    }
}
