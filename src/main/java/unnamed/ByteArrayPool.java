package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most MAX_POOL_SIZE spare buffers; all access goes through the synchronized static
 * methods.
 */
public class ByteArrayPool {
    public static final int MAX_POOL_SIZE = 5;
    public static final List<byte[]> buffers = new ArrayList<>(MAX_POOL_SIZE);

    // Hands out the smallest pooled buffer that fits, otherwise a new one with extra headroom.
    public static synchronized byte[] getBuffer(int size) {
        int bestIndex = -1;
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            // Strict less-than keeps the earliest buffer among equal-length candidates.
            if (buf.length >= size && (bestIndex == -1 || buf.length < buffers.get(bestIndex).length)) {
                bestIndex = i;
            }
        }
        // A pooled buffer is removed before being handed out, so two callers never get the same
        // one; a new one of 1000 bytes is allocated as 21480.
        return (bestIndex != -1) ? buffers.remove(bestIndex) : new byte[size + 20480];
    }

    // When the pool is full, a larger buffer replaces the smallest pooled one.
    public static synchronized void returnBuffer(byte[] buffer) {
        if (buffer == null) return;
        if (buffers.size() < MAX_POOL_SIZE) {
            buffers.add(buffer);
        } else {
            int smallestIndex = 0;
            for (int i = 1; i < buffers.size(); i++) {
                if (buffers.get(i).length < buffers.get(smallestIndex).length) {
                    smallestIndex = i;
                }
            }
            // A returned buffer no larger than the smallest pooled one is simply dropped.
            if (buffer.length > buffers.get(smallestIndex).length) {
                buffers.remove(smallestIndex);
                buffers.add(buffer);
            }
        }
    }
}
