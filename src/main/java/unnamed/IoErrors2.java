/*
 * Always throws an IOException whose message is the prefix followed by the three arguments' string
 * forms.
 */
package unnamed;

import java.io.IOException;

public final class IoErrors2 {
    public static void makeIo(String prefix, Object arg0, Object arg1, Object arg2) throws IOException {
        String msg = new StringBuilder(prefix).append(arg0).append(arg1).append(arg2).toString();
        throw new IOException(msg);
    }
}
