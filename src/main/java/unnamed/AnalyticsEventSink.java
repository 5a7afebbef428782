/*
 * Static callbacks for media playback events such as decoder setup and release, dropped frames,
 * errors, loads, the first rendered frame and format changes, each taking a zzaff listener first.
 * Every body is empty, so a call has no effect and nothing reaches the listener.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzaff;
import com.google.android.gms.internal.ads.zzbv;
import com.google.android.gms.internal.ads.zzjg;
import com.google.android.gms.internal.ads.zzji;
import com.google.android.gms.internal.ads.zzjj;
import com.google.android.gms.internal.ads.zzv;

/**
 * No-op event callbacks for a {@link zzaff} listener.
 */
public final class AnalyticsEventSink
{
	public static void onDecoderInitialized(zzaff listener, String decoderName, long timestampMs, long durationMs)
	{
	}

	public static void onDecoderReleased(zzaff listener, String decoderName)
	{
	}

	public static void onDroppedFrames(zzaff listener, int count, long elapsedMs)
	{
	}

	public static void onVideoError(zzaff listener, Exception error)
	{
	}

	public static void onLoadCompleted(zzaff listener, zzjg loadData)
	{
	}

	public static void onLoadStarted(zzaff listener, zzv format, @Nullable zzjj evaluation)
	{
	}

	/**
	 * output is typed as Object, so any render target can be passed; nothing reads it.
	 */
	public static void onRenderedFirstFrame(zzaff listener, Object output, long renderTimeMs)
	{
	}

	public static void onInputFormatChanged(zzaff listener, zzji counters)
	{
	}

	public static void onVideoFrameProcessed(zzaff listener, long offsetUs, int frameCount)
	{
	}

	public static void onAudioInputFormatChanged(zzaff listener, zzji counters)
	{
	}

	public static void onUpstreamDiscarded(zzaff listener, zzbv mediaLoadDataChunk)
	{
	}
}
