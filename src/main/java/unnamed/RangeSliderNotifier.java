/*
 * Casts the slider object to RangeSlider and passes it, the value and the user flag to the
 * listener. Any other object type throws ClassCastException.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderNotifier {
    public static void notifyValueChange(RangeSlider.OnChangeListener callback, @NonNull Object slider, float value, boolean isUser) {
        callback.onValueChange((RangeSlider) slider, value, isUser);
    }
}
