/*
 * Forwards each Slider value change, with the slider, the new value and the fromUser flag, to
 * ClientActivity.onImageDelaySliderChanged together with the activity given at construction.
 */
package unnamed;

import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.slider.Slider;

public final class SliderChangeListener4 implements Slider.OnChangeListener {

    public final ClientActivity activity;

    public SliderChangeListener4(ClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        ClientActivity.onImageDelaySliderChanged(this.activity,slider,value,fromUser);
    }
}
