package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Reads a response (a head with a Content-Length header, then its body) from an input stream.
 */
public class HttpResponseReader {

    /** Below this number of bytes read, the head is checked for completion only at line ends. */
    private static final int EARLY_HEAD_BYTES = 72;

    /** Number of body bytes requested from the stream per read. */
    private static final int READ_CHUNK_SIZE = 8192;

    /** Used to parse the HEAD of the HTTP response. */
    public static final String CONTENT_LENGTH_HEADER = "Content-Length: ";

    /**
     * Expects the header and a following newline; a head without them makes substring or parseInt
     * throw.
     */
    public static int parseContentLength(String head) {
        int idx = head.indexOf(CONTENT_LENGTH_HEADER);
        return Integer.parseInt(head.substring(
                idx + CONTENT_LENGTH_HEADER.length(),
                head.indexOf('\n', idx)
        ).trim());
    }

    /**
     * Returns null when the stream ends before a complete head with a Content-Length header is
     * read.
     */
    public static ByteChunk readHttpResponse(InputStream stream) throws IOException {
        int bytes = 0;
        StringWriter head = new StringWriter(80);
        String result = null;

        // Reads the head byte by byte until it ends with an empty line.
        while (result == null) {
            int read = stream.read();
            // End of stream before the head is complete stops the loop with no result.
            if (read <= -1) {
                break;
            }
            ++bytes;
            head.write(read);
            // Before 72 bytes the head is checked only at line ends, which avoids rebuilding the
            // string for every early byte.
            if (bytes < EARLY_HEAD_BYTES && read != '\n') {
                continue;
            }
            String strHead = head.toString();
            // The header must appear after the first character; at index 0 it is not accepted.
            if (strHead.indexOf(CONTENT_LENGTH_HEADER) > 0 && strHead.endsWith("\r\n\r\n")) {
                result = strHead;
            }
        }

        if (result == null) {
            return null;
        } else {
            int contentLength = parseContentLength(result);
            // A negative length would size the chunk array negatively, so it is rejected here.
            if (contentLength < 0) {
                throw new IOException("Invalid Content-Length: " + contentLength);
            }
            // The body is collected as it arrives, so memory grows with the bytes actually received.
            byte[] chunk = new byte[Math.min(contentLength, READ_CHUNK_SIZE)];
            ByteArrayOutputStream body = new ByteArrayOutputStream(chunk.length);
            int offset = 0;
            int read;

            // Stops at the declared length or at end of stream, so offset can be less than
            // contentLength on a short body.
            while (offset < contentLength
                    && (read = stream.read(chunk, 0, Math.min(chunk.length, contentLength - offset))) >= 0) {
                body.write(chunk, 0, read);
                offset += read;
            }

            // The pooled buffer may be larger than offset; the returned chunk carries the real
            // length.
            byte[] bytesTemp = ByteArrayPool.getBuffer(offset);
            System.arraycopy(body.toByteArray(), 0, bytesTemp, 0, offset);
            return new ByteChunk(bytesTemp, offset);
        }
    }
}
