/*
 * Shows a cancellable settings dialog whose OK button only dismisses it and whose neutral button
 * calls MediaFiles.openWifiDirectHotspotQrVideo. All texts come from getStringSafe.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SettingsDialogHelper {

    public static void showSettingsDialog(Activity activity) {

        try {
            String message = AppUtils.getStringSafe(R.string.settingsMessage);
            Dialog ad = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(R.string.ok, null)
                    .setNeutralButton(AppUtils.getStringSafe(R.string.openSettingsLabel), (di, which) -> MediaFiles.openWifiDirectHotspotQrVideo(activity))
                    .setTitle(AppUtils.getStringSafe(R.string.settingsTitle))
                    .setMessage(message)
                    .create();
            // Only a live activity gets the dialog, and only then is the message saved under
            // zm_dialog. Any exception from building or showing it is recorded instead of thrown.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                ad.show();
            }

        } catch (Throwable thr) {
            CrashHandler.recordError(thr);
        }

    }

}
