/*
 * Builds and shows a Material alert dialog whose message is formatted with a remote-config value.
 * Accepting checks connectivity, opens a progress dialog and starts
 * RewardedAdManager.loadRewardedAd; cancelling has no listener, so the dialog just closes. Any
 * failure while building or showing is passed to CrashHandler.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDialogs {
    public static void showConfirmDialog(CustomActivity activity) {
        try {
            int rewardMinutesPremiumActivity = RemoteConfigHelper.getRewardMinutesPremiumActivity();
            // The config value is divided by 60 with integer division before formatting, so 150
            // becomes 2 and anything under 60 becomes 0.
            String message = activity.getString(R.string.rewardDialogMessage, AppUtils.formatCount(rewardMinutesPremiumActivity / 60));
            String title = activity.getString(R.string.rewardDialogTitle);
            Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setPositiveButton(AppUtils.getStringSafe(R.string.rewardDialogAccept), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // Without a network connection only a snackbar appears and no progress
                            // dialog is opened, so there is nothing to hide later.
                            if (!WifiHelper.isNetworkConnected()) {
                                activity.showSnackbar(AppUtils.getStringSafe(R.string.noInternetConnection));
                                return;
                            }
                            activity.showProgressDialog(null, activity.getString(R.string.loadingMessage), true);
                            // The first callback only hides the progress dialog; the second hides
                            // it and also shows the ad-unavailable snackbar.
                            RewardedAdManager.loadRewardedAd(activity, () -> activity.hideProgressDialog(), () -> {
                                activity.hideProgressDialog();
                                activity.showSnackbar(activity.getString(R.string.rewardAdUnavailable));
                            });
                        }
                    }).setNegativeButton(AppUtils.getStringSafe(R.string.rewardDialogCancel), (DialogInterface.OnClickListener) null).setMessage(message).setTitle(title).create();
            // The dialog is shown only while the activity is not finishing, and the message is
            // stored as a crash custom value just before it appears.
            if (!activity.isFinishing()) {
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }
}
