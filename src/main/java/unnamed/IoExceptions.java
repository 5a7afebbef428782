/*
 * Always throws an IOException with the value appended to the prefix, e.g. "code " and 5 give
 * "code 5".
 */
package unnamed;

import java.io.IOException;

public final class IoExceptions {

    public static void throwIo(String prefix, int value) throws IOException {
        throw new IOException(new StringBuilder(prefix)
                .append(value).toString());
    }
}
