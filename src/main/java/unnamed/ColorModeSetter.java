/*
 * Writes the given color mode value directly into the Configuration's colorMode field.
 */
package unnamed;

import android.content.res.Configuration;

public final class ColorModeSetter {
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
