/*
 * Manages one AdMob and one AppLovin MAX interstitial through shared static state: the loaded ads,
 * load times, loading and showing flags, failure times, a retry delay and a pending action.
 * loadAdmob is the main path, and a failed AdMob load falls back to loadApplovin, which also
 * requires the stored AdMob-failed flag. showAd stores the caller's action as pendingAction and
 * calls showLoaded, which prefers AdMob. The action runs when the ad is dismissed or fails, or at
 * once if nothing is shown. Each ad is dropped after it shows and expires 60 minutes after
 * loading.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import lombok.Getter;

public class InterstitialAds {
    
    /**
     * Minutes to wait after an AdMob failure before loading again; it grows by 5 per non-network
     * failure and returns to 0 on success, e.g. after three such failures loads wait 15 minutes.
     */
    public static int retryDelay;
    /**
     * Epoch millis of the last AdMob load, or 0 when none; drives the 60-minute expiry.
     */
    public static long admobLoadTime;
    public static long applovinLoadTime;
    /**
     * True from the start of an AdMob load until its callback, so a second call does not start
     * another load.
     */
    @Getter
    public static boolean admobLoading;
    @Getter
    public static boolean applovinLoading;
    /**
     * True while an interstitial is on screen; showAd and showLoaded return early while it is set.
     */
    @Getter
    public static boolean showing;
    
    public static InterstitialAd admobAd;
    public static MaxInterstitialAd applovinAd;
    
    /**
     * Gates AppLovin only; AdMob does not check it.
     */
    public static boolean enabled = true;
    
    /**
     * Both load methods skip loading while this time is within the last 60 seconds.
     */
    public static long lastAdCheck = 0L;
    
    /**
     * Time of the last counted AdMob failure, reset to 0 on success; a 0 here also marks the first
     * failure for error logging.
     */
    public static long admobFailTime = 0;
    /**
     * Time of the last AppLovin load failure; blocks AppLovin loads for 5 minutes.
     */
    public static long applovinFailTime = 0;
    
    /**
     * Action to run once the current interstitial closes or fails to show; it is cleared after
     * running, so it runs once.
     */
    public static Runnable pendingAction;
    
    public static int getRetryDelay() {
        return retryDelay;
    }
    
    public static Runnable getPendingAction() {
        return pendingAction;
    }
    
    public static void setRetryDelay(int retryDelay) {
        InterstitialAds.retryDelay = retryDelay;
    }
    
    public static void setAdmobLoadTime(long admobLoadTime) {
        InterstitialAds.admobLoadTime = admobLoadTime;
    }
    
    public static void setApplovinLoadTime(long applovinLoadTime) {
        InterstitialAds.applovinLoadTime = applovinLoadTime;
    }
    
    /**
     * Sets only the AdMob loading flag.
     */
    public static void setLoading(boolean loading) {
        InterstitialAds.admobLoading = loading;
    }
    
    public static void setApplovinLoading(boolean loading) {
        InterstitialAds.applovinLoading = loading;
    }
    
    public static void setShowing(boolean showing) {
        InterstitialAds.showing = showing;
    }
    
    public static void setPendingAction(Runnable pendingAction) {
        InterstitialAds.pendingAction = pendingAction;
    }

    
    /**
     * Needs a ready ad from either network, at least one network passing its gates, and an
     * activity in the foreground.
     */
    public static boolean canShowOn(BannerAdsActivity activity) {
        return (isAdmobReady() || isApplovinReady())
                && shouldLoadAds()
                && !activity.inBackground;
    }
    
    /**
     * Any one check blocks AdMob; the last gate is minutes since the last interstitial, using
     * RemoteConfigHelper.getTimeMinutesElapsedToShowInterstitial() as the minute count.
     */
    public static boolean shouldLoadAdmob() {
        if (AppState.alarmScheduled) {
            return false;
        }

        if (AppUtils.isLowRamDevice2()) {
            return false;
        }

        if (AppUtils.hasActivePremium()) {
            return false;
        }

        // A user who has never opened the client screen and has no saved server uuid gets no ads
        // yet.
        if (AppPreferences.getActivityClientOpened() == 0 && AppPreferences.getLastServerUuid().isEmpty()) {
            return false;
        }

        if (AppUtils.isUnlicensed() && RemoteConfigHelper.isDisableInterstitialIfIsServer()) {
            return false;
        }

        // With a 3-minute setting and an ad last shown 2 minutes ago, this returns false.
        return AppUtils.isOlderThanMinutes(AppPreferences.getTimeInterstitialShowed(), RemoteConfigHelper.getTimeMinutesElapsedToShowInterstitial());
    }

    public static boolean shouldLoadApplovin() {
        // AppLovin inherits every AdMob gate, then adds its own enable flag, licence check and
        // separate interval.
        if (!shouldLoadAdmob()) {
            return false;
        }

        if (!enabled) {
            return false;
        }

        if (AppUtils.isUnlicensed() && RemoteConfigHelper.isDisableInterstitialAppLovinIfIsServer()) {
            return false;
        }

        return AppUtils.isOlderThanMinutes(AppPreferences.getTimeInterstitialApplovinShowed(), RemoteConfigHelper.getTimeMinutesElapsedToShowInterstitialAppLovin());
    }

    public static boolean shouldLoadAds() {
        return InterstitialAds.shouldLoadAdmob() || InterstitialAds.shouldLoadApplovin();
    }

    /**
     * Drops the ad and its callback so an old ad cannot call back; showing is reset only when an
     * ad existed.
     */
    public static void destroyAdmob() {
        try {
            if (admobAd != null) {
                showing = false;
                admobAd.setFullScreenContentCallback(null);
            }
            admobAd = null;
            admobLoadTime = 0L;
            admobLoading = false;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void expireAdmob() {
        // A load time of 0 means nothing is loaded; otherwise the ad is discarded once 60 minutes
        // have passed since it loaded.
        if (admobLoadTime != 0L && AppUtils.isOlderThanMinutes(admobLoadTime, 60)) {
            InterstitialAds.destroyAdmob();
        }
    }

    public static void destroyApplovin() {
        try {
            if (applovinAd != null) {
                showing = false;
                applovinAd.setListener(null);
                // The MAX ad is destroyed as well as unlinked, whereas the AdMob ad is only
                // dropped.
                applovinAd.destroy();
            }
            applovinAd = null;
            applovinLoadTime = 0L;
            applovinLoading = false;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
    
    public static void expireApplovin() {
        if (applovinLoadTime != 0L && AppUtils.isOlderThanMinutes(applovinLoadTime, 60)) {
            InterstitialAds.destroyApplovin();
        }
    }
    
    public static boolean isAdmobReady() {
        return admobAd != null;
    }

    public static boolean isApplovinReady() {
        // AdMob counts as ready as soon as the object exists, but a MAX ad exists from the start
        // of loading, so it also needs isReady().
        return applovinAd != null && applovinAd.isReady();
    }

    /**
     * force skips the general gates and the low-bandwidth check, but not the initialisation,
     * 60-second, retry-delay, ready or loading checks.
     */
    public static void loadAdmob(boolean force) {
        try {
            if (!AdsManager.getMobileAdsInitialized()) {
                return;
            }
            if (!force && !InterstitialAds.shouldLoadAdmob()) {
                return;
            }
            // Expiry runs before the ready check, so an ad older than an hour is dropped and
            // loaded again.
            InterstitialAds.expireAdmob();
            if (AppUtils.isWithinSeconds(lastAdCheck, 60)) {
                return;
            }
            // With retryDelay 10 and a failure 4 minutes ago this returns; 11 minutes after the
            // failure, loading proceeds.
            if (InterstitialAds.retryDelay > 0 && AppUtils.isWithinMinutes(admobFailTime, retryDelay)) {
                return;
            }
            if (InterstitialAds.isAdmobReady()) {
                return;
            }
            if (admobLoading) {
                return;
            }
            if (!force && !RemoteConfigHelper.isEnabledAdsWhenPoorConnection() && WifiHelper.isLowBandwidth()) {
                return;
            }
            AdsManager.muteMobileAds();
            String adUnitId = AdConfig.getConsentAdUnitId();
            // A missing or "-" unit id counts as a failure and sets the stored failed flag that
            // loadApplovin requires.
            if (TextUtils.isEmpty(adUnitId) || TextUtils.equals(adUnitId, "-")) {
                admobFailTime = System.currentTimeMillis();
                AppPreferences.setInterstitialAdmobFailedLoad(true);
                return;
            }
            // Set before the asynchronous load, so a second call returns at the loading check.
            setLoading(true);
            final long loadStartTime = System.currentTimeMillis();
            InterstitialAd.load(CrashHandler.currentActivity, adUnitId, AdConfig.createDefaultAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    // Success clears the failure time and retry delay, so the next failure starts
                    // the backoff at 5 minutes.
                    admobAd = ad;
                    InterstitialAds.setAdmobLoadTime(System.currentTimeMillis());
                    admobFailTime = 0;
                    InterstitialAds.setRetryDelay(0);
                    InterstitialAds.setLoading(false);
                    AppPreferences.markInterstitialAdmobLoadedEver();
                    AppPreferences.setInterstitialAdmobFailedLoad(false);
                    UtilsFirebaseEventAds.interstitialAdmobLoad();

                    // Refresh the ads of the current activity while it is in the foreground
                    var ctxAdmob = CrashHandler.currentActivity;
                    // The current activity is read when the callback fires, not when the load
                    // started.
                    if (ctxAdmob instanceof BannerAdsActivity) {
                        final var bannerActivity = (BannerAdsActivity) ctxAdmob;
                        if (!ctxAdmob.inBackground) {
                            bannerActivity.runOnUiThread(bannerActivity::resumeAds);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Drops the ad state and clears the loading flag; with no network nothing more
                    // is recorded and no fallback is tried.
                    InterstitialAds.destroyAdmob();
                    AppPreferences.setInterstitialAdmobFailedLoad(true);
                    if (!WifiHelper.isNetworkConnected()) {
                        return;
                    }
                    
                    // Logs only the first failure since the last success, and only for users whose
                    // device has loaded an ad before.
                    if (InterstitialAds.admobFailTime == 0L && AppPreferences.isInterstitialAdmobLoadedEver()) {
                        UtilsFirebaseEventAds.interstitialAdmobLoadError(loadAdError);
                    }
                    
                    // Errors whose message mentions a network or host-resolution problem do not
                    // extend the backoff; any other error sets the failure time and adds 5
                    // minutes.
                    if (!loadAdError.getMessage().contains("Network error") && !loadAdError.getMessage().contains("Unable to resolve host")) {
                        InterstitialAds.admobFailTime = System.currentTimeMillis();
                        InterstitialAds.retryDelay += 5;
                    }
                    
                    // Falls back to AppLovin; the failed flag stored above satisfies its first
                    // gate.
                    InterstitialAds.loadApplovin();

                    // Refresh the ads of the current activity while it is in the foreground
                    var ctxApplovinFail = CrashHandler.currentActivity;
                    if (ctxApplovinFail instanceof BannerAdsActivity) {
                        final var bannerActivity = (BannerAdsActivity) ctxApplovinFail;
                        if (!ctxApplovinFail.inBackground) {
                            bannerActivity.runOnUiThread(bannerActivity::resumeAds);
                        }
                    }
                }
            });
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            // Clears the flag so a throw during setup does not block every later load.
            InterstitialAds.setLoading(false);
        }
    }

    /**
     * Runs only after a stored AdMob failure; a call that finds the MAX SDK uninitialised starts
     * initialisation, and a later call does the load.
     */
    public static void loadApplovin() {
        try {
            if (AppUtils.isWithinSeconds(lastAdCheck, 60)) {
                return;
            }
            
            if (!AppPreferences.isInterstitialAdmobFailedLoad()) {
                return;
            }
            
            if (RemoteConfigHelper.isDisableInterstitialAppLovinIfIsServer() && AppUtils.isUnlicensed()) {
                return;
            }

            if (!InterstitialAds.shouldLoadApplovin()) {
                return;
            }

            if (!AdConfig.isVersionAllowedC()) {
                return;
            }
            
            if (!RemoteConfigHelper.isEnabledApplovinInterstitial()) {
                return;
            }

            // Waits a fixed 5 minutes after any AppLovin failure, unlike AdMob's growing delay.
            if (AppUtils.isWithinMinutes(applovinFailTime, 5)) {
                return;
            }
            
            if (!AdsManager.getAppLovinInitialized()) {
                // Returns after starting initialisation, so the ad is created on a later call.
                AdsManager.initAppLovin(CrashHandler.currentActivity.getApplicationContext());
                return;
            }

            expireApplovin();

            // An existing ad, whether loaded or still loading, prevents a second one.
            if (applovinAd != null) {
                return;
            }

            applovinLoading = true;

            applovinAd = new MaxInterstitialAd(AdConfig.getBackupAdUnitKey(), CrashHandler.currentActivity);
            applovinAd.setListener(new MaxAdListener() {

                // Counts clicks on this ad; a second click closes it through finishAd, as if it
                // had been hidden.
                public int clickCount = 0;

                @Override
                public void onAdLoaded(MaxAd ad) {
                    setApplovinLoadTime(System.currentTimeMillis());
                    applovinFailTime = 0;
                    setApplovinLoading(false);
                    UtilsFirebaseEventAds.interstitialApplovinLoad();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    setShowing(true);
                    // Volume is saved and muted while the ad shows, and restored 3 seconds after
                    // it closes or fails.
                    AudioUtils.saveAndMuteVolume();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    this.finishAd();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    this.clickCount++;
                    if (this.clickCount >= 2) {
                        this.finishAd();
                    } else {
                        UtilsFirebaseEventAds.interstitialApplovinClick();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    try {
                        InterstitialAds.destroyApplovin();
                        InterstitialAds.setApplovinLoading(false);
                        
                        if (!WifiHelper.isNetworkConnected()) {
                            return;
                        }
                        
                        // Missing Activity errors are retried instead of logged
                        if (error.toString().contains("Missing Activity")) {
                            loadApplovin();
                            return;
                        }
                        
                        if (applovinFailTime == 0L) {
                            // Only the first failure since a success is logged.
                            UtilsFirebaseEventAds.interstitialApplovinLoadError(error + " " + error.getAdLoadFailureInfo());
                        }
                        // Every failure records the time, which starts the 5-minute wait in
                        // loadApplovin.
                        applovinFailTime = System.currentTimeMillis();
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    try {
                        InterstitialAds.setShowing(false);
                        InterstitialAds.destroyApplovin();
                        InterstitialAds.setApplovinLoading(false);
                        AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000L);
                        UtilsFirebaseEventAds.interstitialApplovinDisplayFailed(error.toString());
                        
                        // Clearing both show times lets the interval gates allow the next ad at
                        // once.
                        AppPreferences.setTimeInterstitialShowed(0L);
                        AppPreferences.setTimeInterstitialApplovinShowed(0L);
                        // Try to show another loaded ad, otherwise run the pending action
                        if (!InterstitialAds.showLoaded(false, CrashHandler.currentActivity)) {
                            if (pendingAction != null) {
                                pendingAction.run();
                                setPendingAction(null);
                            }
                        }
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }
                }

                // Shared ending for hide and a second click: runs the pending action once, posts a
                // volume restore 3 seconds later, then destroys the ad.
                public final void finishAd() {
                    try {
                        InterstitialAds.setShowing(false);

                        // Execute pending actions after ad dismissed
                        if (pendingAction != null) {
                            pendingAction.run();
                            setPendingAction(null);
                        }
                        
                        AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000L);
                        
                        InterstitialAds.destroyApplovin();
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }
                }
            });
            // The result arrives through the listener above; applovinLoading stays true until
            // then.
            applovinAd.loadAd();
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            InterstitialAds.applovinLoading = false;
        }
    }

    /**
     * Runs runnable after the ad or right away; while an ad is already showing it returns without
     * running it.
     */
    public static void showAd(BannerAdsActivity activity, Runnable runnable) {
        try {
            if (showing) {
                return;
            }
            // Nothing to show: run the action right away
            if (!isAdmobReady() && !isApplovinReady()) {
                runnable.run();
                return;
            }
            // Premium users skip the ad even if one is loaded.
            if (AppUtils.hasActivePremium()) {
                runnable.run();
                return;
            }
            // Submits a server reset to a background task before the ad is shown.
            ThreadPoolHelper.submitTask(AppState::resetServers);

            // Admob priority
            if (isAdmobReady()) {
                // Attaches callbacks here only for AdMob; the AppLovin listener is attached when
                // the ad loads.
                admobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            InterstitialAds.setShowing(false);
                            
                            // Execute pending actions after ad dismissed
                            if (pendingAction != null) {
                                pendingAction.run();
                                setPendingAction(null);
                            }
                            
                            AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000L);
                            
                            InterstitialAds.destroyAdmob();
                        } catch (Throwable e) {
                            CrashHandler.recordError(e);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        InterstitialAds.setShowing(false);
                        InterstitialAds.destroyAdmob();
                        AppUtils.getMainHandler().postDelayed(AudioUtils::restoreVolume, 3000L);
                        UtilsFirebaseEventAds.interstitialAdmobDisplayFailed(adError);
                        // Execute pending actions
                        if (pendingAction != null) {
                            pendingAction.run();
                            setPendingAction(null);
                        }
                        // After a display failure the show time is cleared and a reload is tried
                        // without force, so the normal gates still apply.
                        AppPreferences.setTimeInterstitialShowed(0L);
                        InterstitialAds.loadAdmob(false);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setShowing(true);
                        AudioUtils.saveAndMuteVolume();
                    }

                    @Override
                    public void onAdClicked() {
                        UtilsFirebaseEventAds.interstitialAdmobClick();
                    }
                });
            }
            // Stored before showing so the ad callbacks can run it; if nothing is shown it is
            // cleared and run directly.
            pendingAction = runnable;
            if (!InterstitialAds.showLoaded(false, activity)) {
                setPendingAction(null);
                runnable.run();
            }
        } catch (final OutOfMemoryError e) {
            // On out-of-memory the runnable is not run, and alarmScheduled is set, which makes
            // shouldLoadAdmob and every gate built on it return false.
            showing = false;
            AppState.alarmScheduled = true;
            SnackbarHelper.showShortSnackbar(activity, AppUtils.getStringSafe(R.string.outOfMemory));
            CrashHandler.recordError(e);
        } catch (Throwable th) {
            showing = false;
            CrashHandler.recordError(th);
            runnable.run();
        }
    }

    /**
     * added true skips recording show times, so the interval gates are not restarted.
     */
    public static boolean showLoaded(boolean added, CustomActivity ctx) {
        try {
            if (showing) {
                return false;
            }
            if (ctx == null) {
                return false;
            }
            if (ctx.isFinishing() || ctx.isDestroyed()) {
                return false;
            }
            if (ctx.inBackground) {
                return false;
            }

            // Stops the web servers before showing, even when no ad turns out to be ready.
            AppState.stopWebServers();
            
            if (InterstitialAds.isAdmobReady()) {
                setShowing(true);
                recordShowTime(added, false);
                admobAd.show(ctx);
                // Showing one network's ad discards the other network's ad, so the next show needs
                // a fresh load.
                destroyApplovin();
                return true;
            } else if (isApplovinReady()) {
                setShowing(true);
                recordShowTime(added, true);
                applovinAd.showAd(ctx);
                destroyAdmob();
                return true;
            }
        } catch (Throwable th) {
            showing = false;
            CrashHandler.recordError(th);
            // An error about the missing ad activity keeps the AdMob ad, and so does an error
            // without a message; any other error drops it.
            if (th.getMessage() != null
                    && !th.getMessage().contains("Unable to find explicit activity class {com.obmevia.babycam/com.google.android.gms.ads.AdActivity}")) {
                destroyAdmob();
            }
        }
        return false;
    }

    /**
     * The general time is recorded for every counted show and the AppLovin time only for AppLovin
     * shows, so an AdMob show leaves AppLovin's separate interval unchanged.
     */
    public static void recordShowTime(boolean added, boolean applovin) {
        if (!added) {
            AppPreferences.setTimeInterstitialShowed(System.currentTimeMillis());
            if (applovin) {
                AppPreferences.setTimeInterstitialApplovinShowed(System.currentTimeMillis());
            }
        }
    }
}
