/*
 * Static hooks that accept chunk load events typed with the ads library's internal media classes:
 * start, completion, cancellation, error and discard. Every method body is empty, so calls have no
 * effect and their arguments are ignored, including the IOException passed to logChunkError.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzxk;
import com.google.android.gms.internal.ads.zzxp;
import com.google.android.gms.internal.ads.zzxt;
import com.google.android.gms.internal.ads.zzye;

import java.io.IOException;

public final class ChunkEventStubs {

    public static void logChunkStart(zzye source, int b, @Nullable zzxt chunkType2, zzxk player2, zzxp uid, int mediaTimeMs) {
    }

    public static void logChunkCompleted(zzye source, int b, @Nullable zzxt chunkType2, zzxk player2, zzxp uid) {
    }

    public static void logChunkCanceled(zzye source, int b, @Nullable zzxt chunkType2, zzxk player2, zzxp uid) {
    }

    public static void logChunkError(final zzye eventTime, final int b, @Nullable zzxt formatInfo, zzxk trackSelectionReason, zzxp trackSelectionData, final IOException totalBytesLoaded, final boolean canceled) {
    }

    public static void logChunkDiscarded(zzye source, int mediaItem, @Nullable zzxt chunkType2, zzxp title) {
    }
}
