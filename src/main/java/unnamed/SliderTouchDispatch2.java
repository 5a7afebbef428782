/*
 * Forwards start and stop tracking events to a slider touch listener, casting the untyped source
 * to Slider; any other object throws ClassCastException.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class SliderTouchDispatch2 {
    public static void dispatchStartTrackingTouch(Slider.OnSliderTouchListener listener, @NonNull Object o) {
        listener.onStartTrackingTouch((Slider) o);
    }

    public static void dispatchStopTrackingTouch(Slider.OnSliderTouchListener listener, @NonNull Object o) {
        listener.onStopTrackingTouch((Slider) o);
    }
}
