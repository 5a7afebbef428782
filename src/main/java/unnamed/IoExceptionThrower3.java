/*
 * Throws IOException whose message is prefix then suffix; capacity only presizes the builder, not
 * the message.
 */
package unnamed;

import java.io.IOException;

public final class IoExceptionThrower3 {
    public static void throwIoException(int capacity, Object prefix, Object suffix) throws IOException {
        StringBuilder message = new StringBuilder(capacity);
        message.append(prefix);
        message.append(suffix);
        throw new IOException(message.toString());
    }
}
