/*
 * Always throws IllegalArgumentException, with the code appended straight after the message:
 * "code" and 7 give "code7".
 */
package unnamed;

public final class ThrowUtil {

    public static void throwWithCode(String message, int errorCode) {
        throw new IllegalArgumentException(message + errorCode);
    }
}
