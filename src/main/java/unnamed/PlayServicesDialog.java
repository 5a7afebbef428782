/*
 * Offers an update of the Play services package in a dialog that cannot be cancelled. The positive
 * button opens its Play Store page through DialogUtils2, and the negative one clears the
 * Chromecast-connected preference. The activity's state is checked before building and again
 * before show(). Any failure is recorded and a default toast is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlayServicesDialog {
    public static void showPlayServicesDialog(Activity context) {
        Dialog play_services;
        try {
            // Built only for a live activity and only when checkPlayStoreInstalled returns true.
            if (context != null && !context.isFinishing() && !context.isDestroyed() && AppPreferences.checkPlayStoreInstalled(context)) {
                String message = AppUtils.getStringSafe(R.string.play_services_message);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                play_services =builder.setPositiveButton(AppUtils.getStringSafe(R.string.update), (DialogInterface.OnClickListener) (dialog, which) -> DialogUtils2.openPlayStore(context, "com.google.android.gms")).setNegativeButton(AppUtils.getStringSafe(R.string.not_now), (DialogInterface.OnClickListener) (dialog, which) -> AppPreferences.setChromecastConnected(false)).setMessage(message).setCancelable(false).setTitle(AppUtils.getStringSafe(R.string.play_services_title) + " - Google Play Services").create();
                if (!(context.isFinishing() || context.isDestroyed())) {
                    CrashHandler.setCustomValue("zm_dialog", message);
                    play_services.show();
                }
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            ToastHelper.showDefaultToast(context);
        }
    }
}
