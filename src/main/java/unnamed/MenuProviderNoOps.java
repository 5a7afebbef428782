/*
 * Empty menu callbacks: both methods accept a provider and a menu and leave the menu unchanged.
 */
package unnamed;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class MenuProviderNoOps {
    public static void onPrepareMenu(MenuProvider provider, @NonNull Menu menu) {
    }

    public static void onCreateMenu(MenuProvider provider, @NonNull Menu menu) {
    }
}
