/*
 * Runs background work on one shared ThreadPoolExecutor, with a delayed variant, an
 * interrupt-aware sleep and a factory that names threads by prefix and number. Every submit path
 * ends in executeSafely. It returns true when the pool took the task and false when the task was
 * null or could not be started, so callers must check the result instead of catching exceptions.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.obmevia.babycam.AppState;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {

    /**
     * A SynchronousQueue holds no tasks, so each submission needs an idle thread or a new one. Up
     * to 50 threads run at once, threads beyond the 4 core ones end after 60 idle seconds, and a
     * 51st concurrent task is rejected.
     */
    public final static ThreadPoolExecutor executor =  // NOSONAR
            new ThreadPoolExecutor(4, 50, 60, // NOSONAR
                    TimeUnit.SECONDS, new SynchronousQueue<>(),
                    // NOSONAR
                    new NamedThreadFactory("BabyCam-Worker-"));

    /**
     * Executes some code asynchronously.
     *
     * @param runnable the code
     */
    public static boolean submitTask(final Runnable runnable) {  // NOSONAR
        return executeSafely(runnable);
    }

    /**
     * Executes some code asynchronously but with a delay.
     *
     * @param runnable      the code
     * @param delayInMillis the amount of milliseconds
     */
    public static void executeDelayed(final long delayInMillis, final Runnable runnable) {
        // The delay is counted on the main handler before the task is submitted; whether the pool
        // then accepts it is not reported back.
        AppUtils.getMainHandler().postDelayed(() -> submitTask(runnable), delayInMillis);
    }

    public static boolean executeQuietly(final Runnable runnable) {  // NOSONAR
        return executeSafely(runnable);
    }

    public static boolean executeSafely(final Runnable runnable) { // NOSONAR
        if (runnable == null) {
            return false;
        }
        try {
            // Rejection, which happens when all 50 threads are busy, returns false without any
            // logging.
            executor.execute(runnable);// NOSONAR
            return true;
        } catch (RejectedExecutionException e) {

        } catch (OutOfMemoryError e) {

            // Out of memory also sets AppState.alarmScheduled before the error is recorded.
            CrashHandler.setCustomValue("aa_executeAsyncErrormPool", String.valueOf(executor));
            CrashHandler.logThreads();
            AppState.alarmScheduled = true;
            CrashHandler.recordError(e);

        } catch (Throwable throwable) {
            CrashHandler.logThreads();
            CrashHandler.recordError(throwable);
            CrashHandler.setCustomValue("aa_executeAsyncErrormPool", String.valueOf(executor));
            CrashHandler.setCustomValue("aa_executeAsyncError", AppUtils.formatElapsedEnglish(CrashHandler.screenStartTime) + " " + AppUtils.formatElapsedEnglish(CrashHandler.appStartTime) +
                    " " + throwable.getMessage() + " " + CrashHandler.stackTraceText(throwable));
        }

        return false;
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static ThreadFactory newThreadFactory(final String namePrefix) {
        return new NamedThreadFactory(namePrefix);
    }

    public static boolean sleepMillis(final long millis) {
        // Zero or negative durations return false without sleeping.
        if (millis <= 0) {
            return false;
        }
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers higher up still see the interruption;
            // false means the full time did not pass.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Helper class to create a thread factory with a custom prefix.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCounter = new AtomicInteger(1);
        /**
         * The group comes from the thread that constructs the factory, not from the one that later
         * asks for threads.
         */
        public final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        public final String namePrefix;

        public NamedThreadFactory(final String prefix) {
            // Prefix rules: null becomes BabyCam-Worker-, Cam becomes Cam-, and Cam- stays as it
            // is.
            if (prefix == null || prefix.endsWith("-")) { // NOSONAR (special case)
                this.namePrefix = prefix == null ? "BabyCam-Worker-" : prefix; // NOSONAR
            } else {
                this.namePrefix = prefix + "-";
            }
        }

        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            // Numbering starts at 1 for each factory, so threads are named Cam-1, Cam-2 and so on.
            int threadNumber = threadCounter.getAndIncrement();

            Thread thread = new Thread(threadGroup, runnable, namePrefix + threadNumber, 0);
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);

            // Ensure consistent thread priority
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                // A new thread inherits its creator's priority, so it is reset to normal here.
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }
}
