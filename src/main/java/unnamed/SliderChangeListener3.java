/*
 * Passes every change of a Material slider, including its value and fromUser flag, to the server
 * activity's onBrightnessChanged. The activity is fixed at construction and is the only target.
 */
package unnamed;

import com.obmevia.babycam.server.ServerActivity;
import com.google.android.material.slider.Slider;

/**
 * Forwards slider changes to the server activity.
 */
public final class SliderChangeListener3 implements Slider.OnChangeListener {
    public final ServerActivity activity;

    public SliderChangeListener3(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        activity.onBrightnessChanged(slider, value, fromUser);
    }
}
