/*
 * Static callbacks, each taking an event-time argument plus event data. Every body is empty, so
 * any call has no effect and all arguments are ignored. They satisfy places where a method of this
 * shape is required but no reaction is wanted.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzjg;
import com.google.android.gms.internal.ads.zzji;
import com.google.android.gms.internal.ads.zzjj;
import com.google.android.gms.internal.ads.zzsd;
import com.google.android.gms.internal.ads.zzsg;
import com.google.android.gms.internal.ads.zzv;

public final class NoOpPlayerListeners {
   /**
    * mediaLoadData is annotated as nullable, so callers may pass null, and the empty body accepts
    * it.
    */
   public static void onLoadStarted(zzsd eventTime, zzv loadEventInfo, @Nullable zzjj mediaLoadData) {
   }

   public static void onBytesLoaded(zzsd eventTime, long bytesLoaded) {
   }

   public static void onDecoderCreated(zzsd eventTime, zzji format) {
   }

   public static void onDecoderInitialized(zzsd eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
   }

   public static void onDroppedFrames(zzsd eventTime, int droppedFrames, long elapsedMs, long elapsedRealtimeMs) {
   }

   public static void onDecoderReleased(zzsd eventTime, String decoderName) {
   }

   public static void onInputFormatChanged(zzsd eventTime, zzji format) {
   }

   public static void onLoadingChanged(zzsd eventTime, boolean isLoading) {
   }

   /**
    * The exception is dropped: it is neither logged nor rethrown.
    */
   public static void onPlayerError(zzsd eventTime, Exception error) {
   }

   /**
    * Audio errors are discarded in the same way as player errors.
    */
   public static void onAudioError(zzsd eventTime, Exception error) {
   }

   public static void onVideoSizeChanged(zzsd eventTime, zzsg videoSize) {
   }

   public static void onPlaybackStateChanged(zzsd eventTime, zzsg playbackState) {
   }

   public static void onRepeatModeChanged(zzsd eventTime, int repeatMode) {
   }

   public static void onSeekProcessed(zzsd eventTime, zzjg seekInfo) {
   }
}
