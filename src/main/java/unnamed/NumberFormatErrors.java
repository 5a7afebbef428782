/*
 * Always throws NumberFormatException whose message is the prefix followed by both arguments.
 */
package unnamed;

public final class NumberFormatErrors {
    public static void throwNumberFormat(String prefix, Object arg0, Object arg1) {
        String msg = new StringBuilder(prefix).append(arg0).append(arg1).toString();
        throw new NumberFormatException(msg);
    }
}
