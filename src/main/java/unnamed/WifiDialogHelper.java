/*
 * Shows a non-cancelable Material alert built from the Wi-Fi dialog strings and reports whether it
 * was shown. Confirming records an analytics event, then opens the system Wi-Fi panel on Android
 * 10 and later or starts the activity's hotspot task on older versions. Declining shows the
 * network hint dialog instead.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class WifiDialogHelper {

    /**
     * Global switch; while it is false, showWifiDialog returns false without building a dialog.
     */
    public static boolean enabled = true;

    public static boolean showWifiDialog(CustomActivity activity) {
        try {
            if (!enabled) {
                return false;
            }
            DialogInterface.OnClickListener onConfirm = (dialogInterface, which) -> {
                try {
                    AppState.wifiSticky = true;
                    UtilsFirebaseEvent.dialogTurnOffAndOnWiFiYes();
                    // wifiSticky is set before this branch; on Q and newer, pendingWifiNotice is
                    // also set after the Wi-Fi panel opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
                        AppState.pendingWifiNotice = true;
                    } else {
                        activity.startHotspotTask();
                    }
                } catch (Throwable e) {
                    // Any failure in the confirm path falls back to the general settings screen.
                    activity.startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
                }
            };
            DialogInterface.OnClickListener onCancel = (dialogInterface, which) -> {
                NetworkHintDialog.showNetworkHintDialog(activity);
            };
            String message = AppUtils.getStringSafe(R.string.wifiDialogMessage);

            // Not cancelable, so the user must pick one of the two buttons to close it.
            Dialog dialog = new MaterialAlertDialogBuilder(activity).setPositiveButton(AppUtils.getStringSafe(R.string.wifiDialogPositive), onConfirm).setNegativeButton(AppUtils.getStringSafe(R.string.wifiDialogNegative), onCancel).setMessage(message).setTitle("\u26a0\ufe0f " + AppUtils.getStringSafe(R.string.wifiDialogTitle)).setCancelable(false).create();
            // Skipped when the activity is finishing, in which case the method returns false; the
            // message is stored as a crash key just before showing.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
                return true;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return false;
    }
}
