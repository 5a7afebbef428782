/*
 * Adapts a Material Slider change callback to the client activity. It forwards the slider, the
 * value and the fromUser flag to ClientActivity.onThresholdSliderChanged, together with the stored
 * activity.
 */
package unnamed;

import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.slider.Slider;

public final class SliderListener implements Slider.OnChangeListener {
    public final ClientActivity activity;

    public SliderListener(ClientActivity clientActivity) {
        this.activity = clientActivity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        ClientActivity.onThresholdSliderChanged(activity, slider, value, fromUser);
    }
}
