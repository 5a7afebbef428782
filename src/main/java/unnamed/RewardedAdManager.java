/*
 * Loads a rewarded ad, shows it as soon as it loads, and starts a timed premium trial when the
 * reward is earned. Static fields hold the single current ad, whether a load is in progress, and
 * when the ad loaded. clearRewardedAd resets all three before each load and after each show, so
 * each loaded ad is shown at most once. A load failure is reported through failed, while showing
 * ends by running finished when the ad is dismissed, fails to show or was not ready.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;

import androidx.annotation.NonNull;

import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    public static RewardedAd rewardedAd = null;
    public static boolean loading = false;
    public static long loadTime = 0;

    public static void setLoading(boolean loading) {
        RewardedAdManager.loading = loading;
    }

    public static void setRewardedAd(RewardedAd rewardedAd) {
        RewardedAdManager.rewardedAd = rewardedAd;
    }

    public static void setLoadTime(long loadTime) {
        RewardedAdManager.loadTime = loadTime;
    }

    public static void showRewarded(Activity activity, int minutes, boolean isRewardedOffer, Runnable finished) {
        showRewardedAd(activity, minutes, isRewardedOffer, finished);
    }

    /**
     * Every condition must hold: no alarm scheduled, no active premium, ads initialized, not a
     * low-RAM device, the offer enabled remotely, the client screen opened at least the configured
     * number of times, and the last reward older than the configured minutes.
     */
    public static boolean canShowRewarded() {
        return !com.obmevia.babycam.AppState.alarmScheduled
                && !AppUtils.hasActivePremium()
                && AdsManager.getMobileAdsInitialized()
                && !AppUtils.isLowRamDevice2() && RemoteConfigHelper.isEnabledRewardedOfferInClient()
                && AppPreferences.getActivityClientOpened() >= RemoteConfigHelper.getShowRewardedOfferActivityClientOpened()
                && AppUtils.isOlderThanMinutes(AppPreferences.getLastRewardedTime(), RemoteConfigHelper.getTimeMinutesElapsedToShowRewardedOffer());
    }


    public static void clearRewardedAd() {
        try {
            // Detaching the callback stops a dropped ad from calling back into this class. A
            // loadTime of 0 then means no ad is held, which clearIfExpired relies on.
            if (rewardedAd != null) rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
            loadTime = 0;
            loading = false;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // A loaded ad is discarded once it is 60 minutes old
    public static void clearIfExpired() {
        if (loadTime != 0 && AppUtils.isOlderThanMinutes(loadTime, 60))
            clearRewardedAd();
    }

    public static boolean isRewardedAdReady() {
        return rewardedAd != null;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void loadRewardedAd(Activity activity, Runnable finished, Runnable failed) {
        // Uses the alternate ad unit and the premium-activity minutes. loadOfferRewardedAd differs
        // only in using the secondary unit, the offer minutes and isRewardedOffer true, which
        // selects the offer analytics events.
        loadRewardedAdUnit(activity, AdConfig.getAltAdUnitKey(), RemoteConfigHelper.getRewardMinutesPremiumActivity(), false, finished, failed);
    }

    public static void loadRewardedAdUnit(Activity activity, String adUnit, int minutes, boolean isRewardedOffer, Runnable finished, Runnable failed) {
        try {
            if (AdsManager.getMobileAdsInitialized()) {

                // Clearing first drops any earlier ad, so a new load replaces it instead of
                // holding two.
                clearRewardedAd();

                // Ads are muted before the request, and loading stays true until one of the
                // callbacks below resets it.
                AdsManager.muteMobileAds();
                loading = true;

                RewardedAd.load(activity, adUnit, AdConfig.createDefaultAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        loadTime = System.currentTimeMillis();
                        loading = false;

                        if (isRewardedOffer)
                            UtilsFirebaseEventAds.rewardedOfferAdmobLoad();
                        else
                            UtilsFirebaseEventAds.rewardedAdmobLoad();

                        // A loaded ad is shown at once, so finished is run by showRewardedAd and
                        // not here.
                        showRewarded(activity, minutes, isRewardedOffer, finished);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {

                        if (isRewardedOffer)
                            UtilsFirebaseEventAds.rewardedOfferAdmobLoadAdmobLoadError(error);
                        else
                            UtilsFirebaseEventAds.rewardedAdmobLoadError(error);

                        // A failed load clears the state, which resets loading, and runs only
                        // failed, never finished.
                        clearRewardedAd();

                        if (failed != null)
                            failed.run();
                    }
                });
            } else {

                // Without initialized ads nothing is requested, and failed runs at once on the
                // caller's thread.
                if (failed != null)
                    failed.run();
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);

            if (failed != null)
                failed.run();
        }
    }

    public static void loadOfferRewardedAd(Activity activity, Runnable finished, Runnable failed) {
        loadRewardedAdUnit(activity, AdConfig.getSecondaryAdUnitKey(), RemoteConfigHelper.getRewardMinutesRewardedOffer(), true, finished, failed);
    }

    public static void showRewardedAd(Activity activity, int minutes, boolean isRewardedOffer, Runnable finished) {
        try {
            // With no ready ad, finished runs at once so the caller's flow continues.
            if (isRewardedAdReady()) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // The same click event is logged for both kinds of ad.
                        UtilsFirebaseEventAds.rewardedAdmobClick();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing here makes each ad single-use, so showing again needs a new
                        // load.
                        clearRewardedAd();

                        // The volume muted while the ad showed is restored 3 seconds after it
                        // goes away.
                        AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000);

                        if (finished != null)
                            finished.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        clearRewardedAd();

                        AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000);

                        if (finished != null)
                            finished.run();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Saves and mutes the volume for the time the ad is on screen.
                        AudioUtils.saveAndMuteVolume();
                    }
                });

                rewardedAd.show(activity, rewardItem -> {
                    // A positive minutes argument overrides the ad's reward. With minutes 0 and a
                    // reward amount of 30, the trial runs for 30 minutes.
                    int time = minutes;
                    if (time <= 0)
                        time = rewardItem.getAmount();

                    // The reward counts a trial attempt, starts the trial with its length and
                    // start time, and stamps the last reward time that canShowRewarded compares
                    // against its minimum interval.
                    AppPreferences.incrementTrialAttempts();

                    CrashHandler.setCustomValue("tryPremiumAttemps", AppPreferences.getTrialAttempts()+"");

                    AppPreferences.setTrialActive(true);
                    AppPreferences.setTrialMinutes(time);
                    AppPreferences.setTrialStartTime(System.currentTimeMillis());

                    if (isRewardedOffer)
                        UtilsFirebaseEventAds.rewardedOfferTriedPremium();
                    else
                        UtilsFirebaseEvent.triedBabyCamPremium();

                    AppPreferences.setLastRewardedTime(System.currentTimeMillis());

                    AdsManager.reloadBannerAds();

                    SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.premium_activated) + " " + AppUtils.getPlural(R.plurals.minutes, time, AppUtils.formatCount(time)));
                });
            } else if (finished != null)
                finished.run();
        } catch (Throwable t) {
            // An error while showing still runs finished, so the caller is not left waiting.
            CrashHandler.recordError(t);

            if (finished != null)
                finished.run();
        }
    }
}
