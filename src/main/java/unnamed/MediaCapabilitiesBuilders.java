/*
 * Creates a fresh builder for Android application media capabilities.
 */
package unnamed;

import android.media.ApplicationMediaCapabilities;

public final class MediaCapabilitiesBuilders {
    public static ApplicationMediaCapabilities.Builder newBuilder() {
        return new ApplicationMediaCapabilities.Builder();
    }
}
