/*
 * Rebuilds a Trusted Web Activity display mode from a Bundle by its stored id: 1 is immersive mode
 * restored from the same bundle, 2 to 5 are fixed modes, and any other value, including a missing
 * key read as 0, gives the default mode.
 */
package unnamed;

import android.os.Bundle;

import androidx.browser.trusted.TrustedWebActivityDisplayMode;

public final class TrustedDisplayModes {
    public static TrustedWebActivityDisplayMode fromBundle(final Bundle bundle) {
        return switch (bundle.getInt("androidx.browser.trusted.displaymode.KEY_ID")) {
            case 1 -> TrustedWebActivityDisplayMode.ImmersiveMode.fromBundle(bundle);
            case 2 -> new TrustedWebActivityDisplayMode.BrowserMode();
            case 3 -> new TrustedWebActivityDisplayMode.MinimalUiMode();
            case 4 -> new TrustedWebActivityDisplayMode.TabbedMode();
            case 5 -> new TrustedWebActivityDisplayMode.WindowControlsOverlayMode();
            default -> new TrustedWebActivityDisplayMode.DefaultMode();
        };
    }

}
