/*
 * Closes the given DataBuffer. A null buffer throws NullPointerException.
 */
package unnamed;

import com.google.android.gms.common.data.DataBuffer;

public final class DataBufferCloser {
    public static void closeBuffer(DataBuffer buffer) {
        buffer.close();
    }
}
