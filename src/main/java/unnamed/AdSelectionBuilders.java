/*
 * Returns a new, unconfigured builder for an ad-selection-from-outcomes config.
 */
package unnamed;

import android.adservices.adselection.AdSelectionFromOutcomesConfig;

public final class AdSelectionBuilders {
    public static AdSelectionFromOutcomesConfig.Builder newBuilder() {
        return new AdSelectionFromOutcomesConfig.Builder();
    }
}
