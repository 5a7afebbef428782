/*
 * Shuts an executor down and blocks until it terminates, keeping the caller's interrupt status.
 */
package unnamed;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {

    public static void shutdownAndAwait(ExecutorService service) {
        // Shutdown does not end the common pool, so waiting on it would never finish; it is
        // skipped.
        if (Build.VERSION.SDK_INT > 23 && service == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = service.isTerminated();
        if (terminated) {
            return;
        }
        service.shutdown();
        boolean interrupted = false;
        while (!terminated) {
            try {
                // Waits in one-day steps until termination; the first interrupt moves on to
                // shutdownNow and the waiting goes on.
                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    service.shutdownNow();
                    interrupted = true;
                }
            }
        }
        // Restores the interrupt flag caught above.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
