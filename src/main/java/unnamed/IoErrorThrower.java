package unnamed;

import java.io.IOException;

/**
 * Throws an IOException whose message is the prefix followed by the code.
 */
public final class IoErrorThrower {

    /**
     * Example: prefix "code " and 5 give the message "code 5".
     */
    public static void throwIoException(String prefix, int code) throws IOException {
        String message = new StringBuilder(prefix).append(code).toString();
        throw new IOException(message);
    }
}
