/*
 * Provides static handlers for player events: track and media item changes, metadata, errors,
 * loading, playback parameters and state, repeat and shuffle modes, position jumps, device info,
 * volume, speed, silence skipping, cues and surface size. Every body is empty, so each call
 * returns at once without reading its arguments or touching the player.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzak;
import com.google.android.gms.internal.ads.zzan;
import com.google.android.gms.internal.ads.zzau;
import com.google.android.gms.internal.ads.zzav;
import com.google.android.gms.internal.ads.zzax;
import com.google.android.gms.internal.ads.zzay;
import com.google.android.gms.internal.ads.zzaz;
import com.google.android.gms.internal.ads.zzba;
import com.google.android.gms.internal.ads.zzbb;
import com.google.android.gms.internal.ads.zzbf;
import com.google.android.gms.internal.ads.zzbn;
import com.google.android.gms.internal.ads.zzbv;

/**
 * No-op player event handlers for gms ads types.
 */
public final class PlayerEventHelper {
    public static void handleTracksUpdate(zzaz player, zzbb track, zzay parameters) {}
    public static void handleMediaItemTransition(zzaz player, zzbf media, int reason) {}
    /**
     * media is marked nullable; since the body reads nothing, a null does no harm.
     */
    public static void handleMediaItemChange(zzaz player, @Nullable zzak media, int reason) {}
    public static void handleMetadataUpdate(zzaz player, zzbn metadata) {}
    public static void handleErrorReport(zzaz player, zzan error) {}
    public static void handleLoadingChange(zzaz player, boolean isLoading) {}
    public static void handlePlaybackParamsChange(zzaz player, zzax parameters) {}
    @Deprecated public static void handlePlayStateChange(zzaz player, boolean playWhenReady, int state) {}
    public static void handleRepeatModeChange(zzaz player, int repeat) {}
    public static void handlePlayWhenReadyChange(zzaz player, boolean playWhenReady, int reason) {}
    public static void handlePlaybackStateChange(zzaz player, int state) {}
    public static void handleShuffleChange(zzaz player, boolean shuffle) {}
    public static void handlePlaybackError(zzaz player, zzau error) {}
    /**
     * The error may be null here, unlike in handlePlaybackError; neither method reads it.
     */
    public static void handleErrorClear(zzaz player, @Nullable zzau error) {}
    /**
     * Takes both the old and new position objects plus a reason code, none of which are used.
     */
    public static void handlePositionChange(zzaz player, zzba oldPos, zzba newPos, int reason) {}
    public static void handleDeviceInfoChange(zzaz player, zzav info) {}
    public static void handleVolumeChange(zzaz player, int volume) {}
    public static void handleSpeedChange(zzaz player, float scale) {}
    public static void handleSkipSilenceChange(zzaz player, boolean skip) {}
    public static void handleCueUpdate(zzaz player, zzbv cues) {}
    public static void handleSurfaceSizeChange(zzaz player, int width, int height) {}
}
