/*
 * Forwards four scheduling calls to a zzhes object: a one-shot Runnable, a one-shot Callable, a
 * fixed-rate task and a fixed-delay task. These map to zzd_3, zze_3, zzf_3 and zzg_3 in that
 * order. Arguments and the returned ScheduledFuture pass through unchanged, so timing behaviour is
 * whatever zzhes implements.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzhes;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledExecutorBridge {
    public static ScheduledFuture scheduleRunnable(zzhes zzhes, Runnable runnable, long time, TimeUnit unit) {
        return zzhes.zzd_3(runnable, time, unit);
    }

    public static ScheduledFuture scheduleCallable(zzhes zzhes, Callable callable, long time, TimeUnit unit) {
        return zzhes.zze_3(callable, time, unit);
    }

    public static ScheduledFuture scheduleAtFixedRate(zzhes zzhes, Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return zzhes.zzf_3(runnable, initialDelay, period, unit);
    }

    public static ScheduledFuture scheduleWithFixedDelay(zzhes zzhes, Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        return zzhes.zzg_3(runnable, initialDelay, delay, unit);
    }
}
