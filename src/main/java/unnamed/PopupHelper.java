package unnamed;

/**
 * State of the client's offline popup: set when the client screen is released so the next
 * session starts with a fresh popup.
 */
public class PopupHelper {

    /**
     * Static, so the flag outlives any single client screen instance.
     */
    public static boolean offlinePopupReset;
}
