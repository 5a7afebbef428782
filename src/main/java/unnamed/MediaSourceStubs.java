/*
 * Static fallbacks for an ads-library player type: setPlayerId does nothing, isSeekable always
 * reports true and getSessionInfo always returns null.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzaca;
import com.google.android.gms.internal.ads.zzak;
import com.google.android.gms.internal.ads.zzbf;
import com.google.android.gms.internal.ads.zzqn;
import com.google.android.gms.internal.ads.zzxu;
import com.google.android.gms.internal.ads.zzxv;

public final class MediaSourceStubs {
    public static void setPlayerId(zzxv player, zzak playerId) {
    }

    public static boolean isSeekable(zzxv player) {
        return true;
    }

    @Nullable
    public static zzbf getSessionInfo(zzxv player) {
        return null;
    }

    /**
     * Calls zze() on the last argument first, then always throws IllegalStateException, so callers
     * never get a normal return from it.
     */
    public static void prepareSource2(zzxv player, zzxu playerWrapper, zzqn audioFocusManager, zzaca eventListenerWrapper) {
        eventListenerWrapper.zze();
        throw new IllegalStateException("prepareSource(MediaSourceCaller, TransferListener, PlayerId) not implemented");
    }
}
