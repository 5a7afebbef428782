/*
 * Wraps the RemoteAction constructor, which exists only from API 26, so the picture-in-picture
 * actions are built in one place.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

import androidx.annotation.RequiresApi;

/**
 * Creates the picture-in-picture actions of the client screen.
 */
@RequiresApi(26)
public class RemoteActionFactory {

    public static RemoteAction create(Icon icon, CharSequence title, CharSequence description, PendingIntent intent) {
        return new RemoteAction(icon, title, description, intent);
    }
}
