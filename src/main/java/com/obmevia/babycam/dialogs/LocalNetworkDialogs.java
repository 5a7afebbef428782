/*
 * Shows the two dialogs about the local network permission on the given activity. Each is a
 * Material alert with a message, an action button and a cancel button that only dismisses. The
 * rationale's action asks PermissionUtils to request the permission again, and the denied dialog's
 * action opens the app's settings page. Both skip an activity that is finishing and record any
 * error instead of throwing it to the caller.
 */
package com.obmevia.babycam.dialogs;

import android.app.Activity;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.PermissionUtils;

/**
 * The local network permission dialogs of the choose screen: the rationale asks for the
 * permission again, the denied one opens the app settings.
 */
public class LocalNetworkDialogs {

    public static void showRationale(Activity activity) {
        try {
            // A finishing activity is about to lose its window, so no dialog is shown on it.
            if (activity.isFinishing()) return;
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(AppUtils.getStringSafe(R.string.local_network_permission_rationale))
                    .setPositiveButton(AppUtils.getStringSafe(R.string.okButton), (dialog, which) -> PermissionUtils.requestLocalNetworkPermission(activity))
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .show();
        } catch (Throwable t) {
            // Errors are recorded rather than thrown, so the calling screen carries on without the
            // dialog.
            CrashHandler.recordError(t);
        }
    }

    /**
     * Shown once the permission is refused, so asking again would not bring up the system prompt;
     * only the settings page can grant it.
     */
    public static void showDenied(Activity activity) {
        try {
            if (activity.isFinishing()) return;
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(AppUtils.getStringSafe(R.string.local_network_permission_denied))
                    .setPositiveButton(AppUtils.getStringSafe(R.string.openSettings), (dialog, which) -> PermissionUtils.openAppSettings(activity))
                    .setNegativeButton(AppUtils.getStringSafe(R.string.cancel), null)
                    .show();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
