package unnamed;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.settings.SettingsActivity;

/**
 * Opens the settings screen from the client's options button.
 */
public class OptionsLauncher {

    /**
     * Goes through the activity's checked start, not a plain startActivity.
     */
    public static void open(CustomActivity activity) {
        activity.startActivityChecked(SettingsActivity.class);
    }
}
