/*
 * Returns a new ShortcutInfo.Builder for the given context and shortcut id; each call creates a
 * separate builder.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutBuilderFactory {
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String identifier) {
        return new ShortcutInfo.Builder(context, identifier);
    }
}
