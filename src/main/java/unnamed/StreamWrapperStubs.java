/*
 * Both methods refuse stream wrapping: each closes the given stream when it is non-null, then
 * always throws zzsk with tcr.zza() in the message, so the caller gets no stream back and the
 * passed one is already closed.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.internal.measurement.zzsk;
import com.google.android.gms.internal.measurement.zztc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamWrapperStubs {
    public static InputStream wrapForRead(zztc tcr, Uri uri, InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
        throw new zzsk("wrapForRead not supported by ".concat(String.valueOf(tcr.zza())));
    }

    public static OutputStream wrapForWrite(zztc tcr, Uri uri, OutputStream outputStream) throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
        throw new zzsk("wrapForWrite not supported by ".concat(String.valueOf(tcr.zza())));
    }
}
