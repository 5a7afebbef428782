/*
 * Static entry points that each take a zzsm sink. queryOptional, resolve and submit have a body of
 * throw null, so every call ends in a NullPointerException: none of them returns a value, and
 * submit never throws its declared zzsh. The remaining methods have empty bodies, so calls change
 * neither the sink nor their arguments.
 */
package unnamed;

import android.media.AudioDeviceInfo;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.gms.internal.ads.zzdp;
import com.google.android.gms.internal.ads.zzqn;
import com.google.android.gms.internal.ads.zzqp;
import com.google.android.gms.internal.ads.zzra;
import com.google.android.gms.internal.ads.zzsf;
import com.google.android.gms.internal.ads.zzsh;
import com.google.android.gms.internal.ads.zzsm;
import com.google.android.gms.internal.ads.zzv;

public final class AudioRendererCallbacks {
    @Nullable
    public static zzqp queryOptional(zzsm sink) {
        throw null;
    }

    public static void doNothing(zzsm sink) {
    }

    public static void acceptOptional(zzsm sink, @Nullable zzqn value) {
    }

    public static void acceptValue(zzsm sink, zzdp value) {
    }

    public static void setLong(zzsm sink, long value) {
    }

    /**
     * Callers must run on API level 29 or higher, and lint flags calls from code that may run on
     * older releases.
     */
    @RequiresApi(29)
    public static void setIntPair(zzsm sink, int first, int second) {
    }

    public static void setInt(zzsm sink, int value) {
    }

    public static void setAudioDevice(zzsm sink, @Nullable AudioDeviceInfo device) {
    }

    public static zzra resolve(zzsm sink, zzv input) {
        throw null;
    }

    public static void submit(zzsm sink, zzsf value) throws zzsh {
        throw null;
    }
}
