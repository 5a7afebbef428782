/*
 * Appends both objects to the caller's builder, which is therefore modified, then throws
 * IllegalArgumentException with the full builder text.
 */
package unnamed;

public final class IllegalArgumentThrower {
    public static void throwWithMessage(StringBuilder sb, Object obj, Object obj2) {
        sb.append(obj);
        sb.append(obj2);
        throw new IllegalArgumentException(sb.toString());
    }
}
