/*
 * Static factory that returns a new AudioTrack.Builder on each call.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTrackBuilders {
    public static AudioTrack.Builder newBuilder() {
        return new AudioTrack.Builder();
    }
}
