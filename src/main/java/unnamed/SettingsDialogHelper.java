package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.obmevia.babycam.Resources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SettingsDialogHelper {

    public static void showSettingsDialog(Activity activity) {

        try {
            String message = AppUtils.getStringSafe(Resources.StringRes.settingsMessage);
            Dialog ad = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(Resources.StringRes.ok, null)
                    .setNeutralButton(AppUtils.getStringSafe(Resources.StringRes.openSettingsLabel), (di, which) -> UiUtils.openWifiDirectHotspotQrVideo(activity))
                    .setTitle(AppUtils.getStringSafe(Resources.StringRes.settingsTitle))
                    .setMessage(message)
                    .create();
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                ad.show();
            }

        } catch (Throwable thr) {
            CrashHandler.recordError(thr);
        }

    }

}
