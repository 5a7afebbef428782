/*
 * Wraps the platform WindowInsetsAnimation constructor and passes the type mask, interpolator and
 * duration unchanged.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public final class InsetsAnimations {
    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator,
            long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
