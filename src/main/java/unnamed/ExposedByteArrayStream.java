/*
 * A byte array output stream that exposes its internal buffer; only the first size() bytes hold
 * written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayStream extends ByteArrayOutputStream {
    public ExposedByteArrayStream(int initialSize) {
        super(initialSize);
    }

    public byte[] getBuffer() {
        return buf;
    }
}
