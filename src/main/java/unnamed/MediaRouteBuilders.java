/*
 * Creates a MediaRoute2Info.Builder seeded with the given route id and display name.
 */
package unnamed;

import android.media.MediaRoute2Info;

public final class MediaRouteBuilders {
    public static MediaRoute2Info.Builder newMediaRoute2Info_Builder(String id, CharSequence name) {
        return new MediaRoute2Info.Builder(id, name);
    }
}
