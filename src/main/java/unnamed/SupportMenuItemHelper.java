/*
 * Forwards content description and tooltip text to a SupportMenuItem and returns the MenuItem that
 * the call returns, so calls can be chained. Null text is accepted and passed on.
 */
package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class SupportMenuItemHelper {
    @NonNull
    public static MenuItem setContentDescriptionCompat(final SupportMenuItem supportMenuItem, @Nullable final CharSequence charSequence) {
        return supportMenuItem.setContentDescription(charSequence);
    }

    @NonNull
    public static MenuItem setTooltipTextCompat(final SupportMenuItem supportMenuItem, @Nullable final CharSequence charSequence) {
        return supportMenuItem.setTooltipText(charSequence);
    }
}
