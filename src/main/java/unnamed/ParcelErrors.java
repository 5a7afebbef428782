/*
 * Always throws BadParcelableException whose message ends with the unread size passed in.
 */
package unnamed;

import android.os.BadParcelableException;

public final class ParcelErrors {
    public static void throwUnconsumedParcel(final int unreadSize) {
        throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unreadSize);
    }
}
