package unnamed;

/**
 * Called before a Wi-Fi Direct group configuration is built (Android 10 and later). The builder
 * needs nothing set up beforehand, so this has no effect.
 */
public final class WifiDirectHelper {

    /**
     * Empty: calling it changes nothing.
     */
    public static void prepare() {
    }
}
