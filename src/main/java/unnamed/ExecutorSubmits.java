/*
 * Each method forwards a Runnable, a Runnable with a result value, or a Callable to the executor's
 * zza, zzb or zzc method and returns the Future it yields unchanged.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzher;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ExecutorSubmits {
   public static Future submitRunnable(zzher executor, Runnable runnable) {
      return executor.zza(runnable);
   }

   public static Future submitRunnableWithResult(zzher executor, Runnable runnable, Object result) {
      return executor.zzb(runnable, result);
   }

   public static Future submitCallable(zzher executor, Callable callable) {
      return executor.zzc(callable);
   }
}
