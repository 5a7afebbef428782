/*
 * Slider listener that passes the slider, its new value and the fromUser flag unchanged to the
 * static ClientActivity.onTalkVolumeChanged.
 */
package unnamed;

import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.slider.Slider;

/**
 * Forwards slider value changes to {@link ClientActivity}.
 */
public final class SliderChangeListener2
        implements Slider.OnChangeListener {

    @Override
    public final void onValueChange(Slider sender, float value, boolean fromUser) {
        
        // The listener holds no state, so one instance can serve several sliders.
        ClientActivity.onTalkVolumeChanged(sender, value, fromUser);
    }
}
