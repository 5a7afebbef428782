/*
 * Always throws an IOException naming the content length that could not be buffered; it never
 * returns normally.
 */
package unnamed;

import java.io.IOException;

public final class ContentLengthGuard {
    public static void throwBodyTooLarge(long contentLength) throws IOException {
        throw new IOException(
                "Cannot buffer entire body for content length: " + contentLength);
    }
}
