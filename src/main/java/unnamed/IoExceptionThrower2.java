/*
 * Always throws IOException whose message is the two values concatenated, with nulls shown as
 * "null".
 */
package unnamed;

import java.io.IOException;

public final class IoExceptionThrower2 {
    public static void throwIoException(Object obj, Object obj2) throws IOException {
        throw new IOException(obj + "" + obj2);
    }
}
