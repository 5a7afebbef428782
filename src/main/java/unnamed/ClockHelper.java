/*
 * Returns the CPU time used so far by the calling thread, in milliseconds, taken from
 * SystemClock.currentThreadTimeMillis.
 */
package unnamed;

import android.os.SystemClock;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.Clock;

public final class ClockHelper {

    @KeepForSdk
    public static long threadTimeMillis(Clock clock) {
        return SystemClock.currentThreadTimeMillis();
    }

}
