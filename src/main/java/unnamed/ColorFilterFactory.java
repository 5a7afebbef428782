package unnamed;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Builds the tint that the client's night filter lays over the camera image.
 */
public class ColorFilterFactory {

    public static ColorFilter create(int alpha, int red, int green, int blue) {
        // SRC_ATOP paints the color only where the image has pixels, keeping its transparency.
        // alpha sets how strong the tint is.
        return new PorterDuffColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
    }
}
