/*
 * throwWithMessage always throws a new zzaeh built from the given message.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaeh;

public final class ThrowingHelper {
    public static void throwWithMessage(String message) throws zzaeh {
        throw new zzaeh(message);
    }
}
