/*
 * Always throws NullPointerException with the message "null value in entry: <obj>=null". Here i
 * only sizes the builder.
 */
package unnamed;

public final class NullEntryThrower {
    public static void throwNullEntry(int i, Object obj) {
        throw new NullPointerException(new StringBuilder(i).append("null value in entry: ").append(obj).append("=null").toString());
    }
}
