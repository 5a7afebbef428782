/*
 * Static adapters for an audio processor. One rejects the call with an IllegalStateException, one
 * flushes by calling the processor's zzh, and one returns its start time unchanged.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcn;
import com.google.android.gms.internal.ads.zzcp;

public final class AudioProcessors {
    @Deprecated
    public static void flushUnsupported(zzcp audio_processor) {
        throw new IllegalStateException("AudioProcessor must implement at least one #flush() overload.");
    }

    public static void flushProcessor(zzcp audio_processor, zzcn input_buffer) {
        audio_processor.zzh();
    }

    public static long getFlushedLength(zzcp audio_processor, long nano_time_start) {
        return nano_time_start;
    }
}
