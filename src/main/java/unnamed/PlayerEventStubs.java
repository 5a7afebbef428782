/*
 * Static hooks that take player and media-load events typed with the ads library's internal
 * classes, covering the load lifecycle, playback, format, position, render start and track
 * changes. All thirteen methods have empty bodies, so a call has no effect and every argument is
 * ignored. None of them returns a value or touches shared state, so the call order does not
 * matter.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzau;
import com.google.android.gms.internal.ads.zzba;
import com.google.android.gms.internal.ads.zzbb;
import com.google.android.gms.internal.ads.zzbv;
import com.google.android.gms.internal.ads.zzji;
import com.google.android.gms.internal.ads.zzjj;
import com.google.android.gms.internal.ads.zznv;
import com.google.android.gms.internal.ads.zznw;
import com.google.android.gms.internal.ads.zznx;
import com.google.android.gms.internal.ads.zzv;
import com.google.android.gms.internal.ads.zzxk;
import com.google.android.gms.internal.ads.zzxp;

import java.io.IOException;

/**
 * Final with only static members and no fields, so calls from any thread share no state.
 */
public final class PlayerEventStubs {

    public static void logLoadStarted(zznx eventTime, zznv mediaLoadData, zzba trackFormat, zzba trackSelectionReason, int trackSelectionData) {
    }

    public static void logLoadCanceled(zznx loadCompleted, zznv mediaLoadData, zzxp loadStarted) {
    }

    public static void logLoadCompleted(zznx eventTime, zznv mediaLoadData, int totalBytesLoaded, long bytesLoaded, long loadDurationMs) {
    }

    public static void logUpstreamDiscarded(final zznx eventTime, final zznv mediaLoadData, zzji dataSource) {
    }

    public static void logPlaybackEvent(zznx eventTime, zzbb moveEvent, zznw renderTimeMs) {
    }

    public static void logReadProgress(zznx eventTime, zznv mediaLoadData, int bytesRead) {
    }

    public static void logMediaFormat(zznx eventTime, zznv mediaLoadData, zzau durationUs) {
    }

    /**
     * The IOException and the canceled flag are received but are neither rethrown nor recorded.
     */
    public static void logLoadError(final zznx eventTime, final zznv mediaLoadData, zzxk error, zzxp mediaLoadData2, final IOException wasCanceled, final boolean canceled) {
    }

    public static void logMediaStart(zznx eventTime, zznv playerEvent, zzv playerId, @Nullable zzjj type) {
    }

    public static void logMediaEnd(final zznx eventTime, final zznv playerEvent, final zzv playerId, @Nullable zzjj type) {
    }

    public static void logPositionChanged(zznx eventTime, zznv playerEvent, int latencyUs, long eventPlayerId) {
    }

    /**
     * Takes the event as a plain Object, so a value of any type is accepted.
     */
    public static void logRenderStart(zznx eventTime, zznv errorCode, Object event, long bytesLoaded) {
    }

    public static void logTrackChange(zznx enablePlayer2, zznv mediaFormat2, zzbv allowNonMatchingMediaPeriodId) {
    }
}
