/*
 * Forwards every value change of the attached Material slider, with its new value and fromUser
 * flag, to the static ClientActivity.onSpeakerVolumeChanged.
 */
package unnamed;

import com.obmevia.babycam.client.ClientActivity;
import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(Slider slider, float f, boolean z) {
        ClientActivity.onSpeakerVolumeChanged(slider, f, z);
    }
}
