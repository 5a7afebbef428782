package unnamed;

import com.obmevia.babycam.client.ClientActivity;

/**
 * Shows the client's start tip: in portrait, how to reach the full-screen view, until the user
 * turns the tip off.
 */
public class StartupTipsHelper {

    public static void show(ClientActivity activity) {
        // Landscape never shows the tip; the preference keeps the user's opt-out across sessions.
        if (ScreenUtils.isPortrait() && !AppPreferences.isFullscreenTipDisabled()) {
            activity.showFullscreenTip();
        }
    }
}
