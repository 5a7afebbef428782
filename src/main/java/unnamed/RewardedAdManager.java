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

/**
 * Holds at most one rewarded ad at a time in static state, so every load or show replaces whatever
 * ad was held before.
 */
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
     * Every check must pass; the last one spaces shows by the remotely configured interval counted
     * from the last time a reward was granted.
     */
    public static boolean canShowRewarded() {
        return !com.obmevia.babycam.AppState.adsDisabled
                && !AppUtils.isPremium() && !AppUtils.isPremiumTrialActive()
                && AdsState.canRequestAds()
                && com.obmevia.babycam.AppState.canShowAds() && RemoteConfig.isRewardedEnabled()
                && Prefs.getLaunchCount() >= RemoteConfig.getRewardedMinLaunches()
                && AppUtils.hasMinutesPassed(Prefs.getLastRewardedTime(), RemoteConfig.getRewardedIntervalMinutes());
    }


    /**
     * The callback is detached before the reference is dropped, so an old ad can no longer clear
     * state that a newer load has set.
     */
    public static void clearRewardedAd() {
        try {
            if (rewardedAd != null) rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
            loadTime = 0;
            loading = false;
        } catch (Throwable t) {
            CrashLog.logException(t);
        }
    }

    // A loaded ad is discarded once it is 60 minutes old
    public static void clearIfExpired() {
        // A loadTime of 0 means nothing is loaded, so the age check is skipped.
        if (loadTime != 0 && AppUtils.hasMinutesPassed(loadTime, 60))
            clearRewardedAd();
    }

    public static boolean isRewardedAdReady() {
        return rewardedAd != null;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void loadRewardedAd(Activity activity, Runnable finished, Runnable failed) {
        loadRewardedAdUnit(activity, AdUnits.rewardedUnitId(), RemoteConfig.getRewardedMinutes(), false, finished, failed);
    }

    public static void loadRewardedAdUnit(Activity activity, String adUnit, int minutes, boolean isRewardedOffer, Runnable finished, Runnable failed) {
        try {
            if (AdsState.canRequestAds()) {

                // Any previous ad is dropped before a new request, so only one ad is ever held.
                clearRewardedAd();

                AdsState.onAdRequested();
                loading = true;

                RewardedAd.load(activity, adUnit, AdUnits.newAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        loadTime = System.currentTimeMillis();
                        loading = false;

                        if (isRewardedOffer)
                            UtilsFirebaseEventAds.rewardedOfferAdmobLoad();
                        else
                            UtilsFirebaseEventAds.rewardedAdmobLoad();

                        // A successful load goes straight to showing the ad; no ad stays cached
                        // for later.
                        showRewarded(activity, minutes, isRewardedOffer, finished);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {

                        if (isRewardedOffer)
                            UtilsFirebaseEventAds.rewardedOfferAdmobLoadAdmobLoadError(error);
                        else
                            UtilsFirebaseEventAds.rewardedAdmobLoadError(error);

                        // Resets loading to false, so a later request is not blocked.
                        clearRewardedAd();

                        if (failed != null)
                            failed.run();
                    }
                });
            } else {

                // Without ad permission the failure path still runs, so callers always hear back
                // once.
                if (failed != null)
                    failed.run();
            }
        } catch (Throwable t) {
            CrashLog.logException(t);

            if (failed != null)
                failed.run();
        }
    }

    public static void loadOfferRewardedAd(Activity activity, Runnable finished, Runnable failed) {
        loadRewardedAdUnit(activity, AdUnits.rewardedOfferUnitId(), RemoteConfig.getRewardedOfferMinutes(), true, finished, failed);
    }

    public static void showRewardedAd(Activity activity, int minutes, boolean isRewardedOffer, Runnable finished) {
        try {
            if (isRewardedAdReady()) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        UtilsFirebaseEventAds.rewardedAdmobClick();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        clearRewardedAd();

                        // Closing is reported 3 seconds later, keeping full-screen state set
                        // briefly after the ad goes away.
                        AppUtils.mainHandler().postDelayed(FullScreenAdState::onClosed, 3000);

                        // finished runs on both dismissal and failure to show, so the caller
                        // continues either way.
                        if (finished != null)
                            finished.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        clearRewardedAd();

                        AppUtils.mainHandler().postDelayed(FullScreenAdState::onClosed, 3000);

                        if (finished != null)
                            finished.run();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        FullScreenAdState.onShown();
                    }
                });

                rewardedAd.show(activity, rewardItem -> {
                    // A minutes value of 0 or less falls back to the amount on the ad's reward,
                    // e.g. minutes=0 with an amount of 15 gives a 15-minute trial.
                    int time = minutes;
                    if (time <= 0)
                        time = rewardItem.getAmount();

                    Prefs.incrementTrialAttempts();

                    CrashLog.setCustomKey("tryPremiumAttemps", Prefs.getTrialAttempts()+"");

                    Prefs.setTrialActive(true);
                    Prefs.setTrialMinutes(time);
                    Prefs.setTrialStartTime(System.currentTimeMillis());

                    if (isRewardedOffer)
                        UtilsFirebaseEventAds.rewardedOfferTriedPremium();
                    else
                        UtilsFirebaseEvent.triedBabyCamPremium();

                    // Starts the spacing interval checked in canShowRewarded.
                    Prefs.setLastRewardedTime(System.currentTimeMillis());

                    PremiumEvents.notifyChanged();

                    Messages.show(activity, AppUtils.getString(R.string.premium_activated) + " " + DurationFormat.formatMinutes(time));
                });
            } else if (finished != null)
                finished.run();
        } catch (Throwable t) {
            CrashLog.logException(t);

            if (finished != null)
                finished.run();
        }
    }
}
