/*
 * Shows short messages for an activity, skipping activities that are finishing or destroyed and
 * text that is null or empty. On Android 7.1 it uses SnackbarHelper, choosing the long snackbar
 * only for Toast.LENGTH_LONG; elsewhere it shows a Toast on the application context. Errors are
 * recorded, not thrown.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.obmevia.babycam.R;

public class ToastHelper {

    public static void showDefaultToast(Activity activity) {
        if (activity != null) showLongToast(activity, AppUtils.getStringSafe(R.string.default_toast_message));
    }

    public static void showLongToast(Activity activity, String msg) {
        showToast(activity, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Activity activity, String msg) {
        showToast(activity, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Activity activity, String text, int duration) {
        try {
            // Returns silently on any of these, so callers can pass a closing activity or a
            // missing string without checking first.
            if (activity == null || activity.isFinishing() || activity.isDestroyed() || text == null || text.isEmpty())
                return;

            // Matches either the API level or a release name starting with "7.1", and any duration
            // other than LENGTH_LONG maps to the short snackbar.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.RELEASE.startsWith("7.1")) {
                // On Android 7.1 a snackbar is shown instead of a toast
                if (duration == Toast.LENGTH_LONG) {
                    SnackbarHelper.showLongSnackbar(activity, text);
                } else {
                    SnackbarHelper.showShortSnackbar(activity, text);
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), text, duration).show();
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
