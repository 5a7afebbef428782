/*
 * Throws an IOException carrying the given message unchanged.
 */
package unnamed;

import java.io.IOException;

public final class IoThrower2 {
    public static void throwIo(String message) throws IOException {
        throw new IOException(message);
    }
}
