/*
 * Always throws IOException whose message is prefix followed by arg1, arg2 and arg3 appended as
 * strings without separators.
 */
package unnamed;

import java.io.IOException;

public final class IoThrower {
    public static void throwIoError(String prefix, Object arg1, Object arg2, Object arg3) throws IOException {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(arg1);
        sb.append(arg2);
        sb.append(arg3);
        throw new IOException(sb.toString());
    }
}
