/*
 * Shows a dialog offering a rewarded ad and hands each outcome back through the optional
 * onFinished callback. Accepting checks the network, shows a progress dialog and asks
 * RewardedAdManager to load the offer ad with two completion callbacks. Declining records when the
 * offer was shown and clears the rewarded ad. Some paths end without running onFinished: no
 * network on accept, cancelling with back or an outside touch, and a finishing activity that never
 * shows the dialog.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.Nullable;

import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RewardAdPrompt {

    public static void showRewardAdPrompt(BannerAdsActivity activity,
                                          @Nullable final Runnable onFinished) {

        try {
            // The reward is configured in minutes and shown as whole hours in the message.
            int secs = RemoteConfigHelper.getRewardMinutesRewardedOffer();

            // Integer division, e.g. 90 gives 1, so partial hours are dropped before formatting.
            String message = activity.getString(R.string.rewarded_offer_message, AppUtils.formatCount(secs / 60));
            String title = activity.getString(R.string.rewarded_offer_title);

            Dialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)

                    .setPositiveButton(R.string.rewarded_offer_yes, (dialog1, which) -> {

                        // Without a connection the button press still closes the dialog, but only
                        // a snackbar follows and onFinished is not called.
                        if (!WifiHelper.isNetworkConnected()) {
                            activity.showSnackbar(AppUtils.getStringSafe(R.string.no_connection));
                            return;
                        }

                        UtilsFirebaseEventAds.rewardedOfferAdmobYes();

                        activity.showProgressDialog(null, activity.getString(R.string.loading), true);

                        // The first callback only hides progress; the second, on a failed load,
                        // also says no video is available and records the offer time.
                        RewardedAdManager.loadOfferRewardedAd(
                                activity,
                                () -> {
                                    activity.hideProgressDialog();
                                    if (onFinished != null) onFinished.run();
                                },
                                () -> {
                                    activity.hideProgressDialog();
                                    activity.showSnackbar(activity.getString(R.string.rewardAdUnavailable));
                                    AppPreferences.setTimeRewardedOfferShowed(System.currentTimeMillis());
                                    if (onFinished != null) onFinished.run();
                                });
                    })

                    .setNegativeButton(R.string.rewarded_offer_no, (dialog12, which) -> {
                        UtilsFirebaseEventAds.rewardedOfferAdmobNo();
                        // Declining stores the current time, the same record made on a failed
                        // load, and then drops any rewarded ad already held.
                        AppPreferences.setTimeRewardedOfferShowed(System.currentTimeMillis());
                        RewardedAdManager.clearRewardedAd();
                        if (onFinished != null) onFinished.run();
                    })

                    .setCancelable(true)
                    .create();

            // The dialog is shown only while the activity is not finishing; when it is finishing,
            // nothing is shown and onFinished is never called.
            if (!activity.isFinishing()) {
                // The message is attached as a crash-report key, so a crash while the dialog is up
                // shows which offer was displayed.
                CrashHandler.setCustomValue("zm_dialog", message);
                dialog.show();
            }

        } catch (Throwable t) {
            // Any failure while building or showing the dialog still hands control back through
            // onFinished.
            CrashHandler.recordError(t);
            if (onFinished != null) onFinished.run();
        }
    }
}
