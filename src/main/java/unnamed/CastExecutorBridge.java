/*
 * Forwards task submissions to a zzwo object: a Runnable, a Runnable with a preset result, or a
 * Callable. These map to zza, zzb and zzc, and the Future is returned unchanged.
 */
package unnamed;

import com.google.android.gms.internal.cast.zzwo;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class CastExecutorBridge {
    public static Future submitRunnable(zzwo cpy, Runnable task) {
        return cpy.zza(task);
    }

    public static Future submitRunnableWithResult(zzwo cpy, Runnable task, Object result) {
        return cpy.zzb(task, result);
    }

    public static Future submitCallable(zzwo cpy, Callable task) {
        return cpy.zzc(task);
    }
}
