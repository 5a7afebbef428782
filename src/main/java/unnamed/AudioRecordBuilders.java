/*
 * Returns a new, unconfigured AudioRecord.Builder on each call.
 */
package unnamed;

import android.media.AudioRecord;

public final class AudioRecordBuilders {
    public static AudioRecord.Builder newBuilder() {
        return new AudioRecord.Builder();
    }
}
