/*
 * Always throws a RuntimeException that wraps th, with str, obj and obj2 concatenated as its
 * message.
 */
package unnamed;

public final class ThrowHelper {
    public static void throwWithMessage(String str, Object obj, Object obj2, Throwable th) {
        throw new RuntimeException(new StringBuilder(str).append(obj).append(obj2).toString(), th);
    }
}
