/*
 * Provides fail, which always throws an AssertionError built from the given message object.
 */
package unnamed;

public final class AssertionErrors {

    public static void fail(Object message) {
        throw new AssertionError(message);
    }
}
