/*
 * Decides when to ask the user for an app rating. promptRating configures the shared RateManager
 * with thresholds and a button listener, records this launch, and tries to show its rating dialog.
 * Only when that dialog is not shown does it fall back to the platform in-app review, gated by
 * install age, usage counts, launch count, a remote flag and Play Services. requestInAppReview
 * chains the review-info request into launching the review flow. Every failure is passed to
 * CrashHandler.recordError instead of being thrown to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppRatingHelper {
    public static void promptRating(Activity activity) {
        try {
            // True when the client-mode open count is at least the server-mode count; for example
            // 12 client and 7 server gives true. It is passed to showIfEligible below.
            boolean clientOpened = AppPreferences.getActivityClientOpened() >= AppPreferences.getActivityServerOpened();
            AppStore store =  AppStore.GOOGLE;

            // The setters are chained on the instance from getInstance, and the chain ends with
            // recordLaunch, so this launch is counted before eligibility is checked on the next
            // statement.
            RateManager.getInstance(activity)
                    .setCancelable(true)
                    .setInstallDays(30)
                    .setLaunchTimes(30)
                    .setRemindDays(15)
                    .setRemindIntervalDays(60)
                    .setShowOnce(true)
                    .setDialogStyle(store)
                    .setRateListener(which -> {
                        // which is the clicked dialog button id. Each of the three buttons shows a
                        // long toast and logs its own analytics event, and any other id does
                        // nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ToastHelper.showLongToast(activity, AppUtils.getStringSafe(R.string.thanks_for_rating));
                                UtilsFirebaseEvent.ratePositive();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                ToastHelper.showLongToast(activity, "\uD83D\uDC4D");
                                UtilsFirebaseEvent.rateNeutral();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                ToastHelper.showLongToast(activity, "\uD83D\uDE14");
                                UtilsFirebaseEvent.rateNegative();
                                break;
                        }
                    })
                    .recordLaunch();

            // The in-app review is tried only when the RateManager dialog was not shown. Every
            // nested condition must hold in order, and any false one ends the call quietly.
            if (!RateManager.showIfEligible(activity, clientOpened)) {
                long installDate = AppRatePrefs.getInstallDate(CrashHandler.currentActivity);
                // The install date is read through CrashHandler.currentActivity rather than the
                // activity parameter.
                if (RateManager.hasElapsedDays(installDate, 7)) {
                    if (AppPreferences.getActivityClientOpened() >= 10 || AppPreferences.getActivityServerOpened() >= 10) {
                        // Only every tenth launch qualifies. For example, a count of 20 passes and
                        // 21 does not.
                        if (AppPreferences.getLaunchCount() % 10 == 0) {
                            if (RemoteConfigHelper.isReviewPlayStoreLibEnabled()) {
                                if (AppUtils.isPlayServicesOk(activity)) {
                                    requestInAppReview(activity);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps any rating failure from reaching the caller.
            CrashHandler.recordError(e);
        }
    }


    public static void requestInAppReview(Activity activity) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            // requestReviewFlow is asynchronous, so the flow can only be launched from its
            // completion listener, once ReviewInfo is available.
            Task<ReviewInfo> request = manager.requestReviewFlow();

            request.addOnCompleteListener(task -> {
                try {
                    // An unsuccessful request stops here without launching anything or recording
                    // an error.
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);

                        flow.addOnCompleteListener(taskFlow -> {

                        });
                    }
                } catch (Throwable e) {
                    // Errors thrown inside the listener happen after promptRating has returned, so
                    // they need their own catch.
                    CrashHandler.recordError(e);
                }
            });
        }catch (Throwable e){
            CrashHandler.recordError(e);
        }
    }

    public static void openHuaweiRating(Activity activity) {
        try {
            // Builds an explicit intent for one app-market package. If no activity handles it,
            // startActivityForResult throws, and the catch records the error.
            Intent intent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
            intent.setPackage("com.huawei.appmarket");
            // Request code 1001 is what the activity receives back in onActivityResult.
            activity.startActivityForResult(intent, 1001);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }


}
