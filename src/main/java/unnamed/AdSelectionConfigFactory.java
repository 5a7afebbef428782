/*
 * Returns a new AdSelectionConfig.Builder on each call, with no fields set here.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;

public final class AdSelectionConfigFactory {
    public static AdSelectionConfig.Builder newBuilder() {
        return new AdSelectionConfig.Builder();
    }
}
