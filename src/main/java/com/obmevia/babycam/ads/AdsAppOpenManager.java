/*
 * Loads and shows a single app-open ad for the client screen, keeping the ad and its load, show
 * and timing state in static fields that every caller shares. loadAppOpenAd requests an ad only
 * after a chain of gates (no earlier failure, foreground, ads initialized, not premium or low RAM,
 * a remote flag, elapsed time) and stores the result through its load callback. showAppOpenAd then
 * shows the ad once canShowAppOpenAd agrees. As a lifecycle observer, onStart tries to show one
 * second after the owner starts, and destroyAppOpenAd is the shared reset after dismissal, display
 * failure and expiry.
 */
package com.obmevia.babycam.ads;

import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivity;
import unnamed.AdConfig;
import unnamed.AdsManager;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.RemoteConfigHelper;
import unnamed.WifiHelper;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdsAppOpenManager implements DefaultLifecycleObserver {

    /**
     * The loaded ad waiting to be shown; null when none is loaded or after it has been destroyed.
     */
    private static AppOpenAd appOpenAd;
    /**
     * Set after a load failure while online and in the foreground; once true, loadAppOpenAd
     * returns at once, and nothing in this class clears it.
     */
    private static boolean failedToLoad = false;
    /**
     * True between the load request and its callback, which blocks a second concurrent request.
     */
    private static boolean isLoadingAppOpenAd = false;
    public static boolean isShowingAppOpenAd = false;
    /**
     * Load time in milliseconds; 0 means no ad, which lets destroyAppOpenAdIfExpired skip the age
     * check.
     */
    private static long appOpenAdLoadedTime = 0;

    public static void setAppOpenAd(AppOpenAd newAd) {
        appOpenAd = newAd;
    }

    public static void setAppOpenAdLoadedTime(long newTime) {
        appOpenAdLoadedTime = newTime;
    }

    public static boolean isAppOpenAdLoadedOrLoading() {
        return appOpenAd != null || isLoadingAppOpenAd;
    }

    public static void markFailedToLoad() {
        failedToLoad = true;
    }

    public static boolean isFailedToLoad() {
        return failedToLoad;
    }

    public static boolean isShowingAppOpenAd() {
        return isShowingAppOpenAd;
    }

    /**
     * Number of ads shown in this process; 0 selects the first-ad delay and any other value
     * selects the second-ad delay.
     */
    public static int appOpenAdShowedCounter = 0;

    /**
     * Detaches the callback before dropping the ad so later events from it no longer reach this
     * class, and resets every flag except failedToLoad.
     */
    public static void destroyAppOpenAd() {
        try {
            if (appOpenAd != null)
                appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
            appOpenAdLoadedTime = 0;
            isShowingAppOpenAd = false;
            isLoadingAppOpenAd = false;
        }
        catch (Throwable t1) {
            CrashHandler.recordError(t1);
        }
    }

    public static void destroyAppOpenAdIfExpired() {
        // An ad loaded more than 60 minutes ago is discarded; a zero timestamp means none loaded.
        if (appOpenAdLoadedTime != 0 && AppUtils.isOlderThanMinutes(appOpenAdLoadedTime, 60)) {
            destroyAppOpenAd();
        }
    }

    public static void clearLoadingFlag() {
        isLoadingAppOpenAd = false;
    }

    public static void onAppStarted(LifecycleOwner owner){
        showAppOpenAdIfStarted(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {}

    @Override
    public void onStart(LifecycleOwner owner) {
        // The check is deferred by one second and then runs against the owner's state at that
        // moment.
        AppUtils.getMainHandler().postDelayed(() -> onAppStarted(owner), 1000);
    }

    @Override
    public void onResume(LifecycleOwner owner) {}

    @Override
    public void onPause(LifecycleOwner owner) {}

    @Override
    public void onStop(LifecycleOwner owner) {}

    @Override
    public void onDestroy(LifecycleOwner owner) {}

    private static void showAppOpenAdIfStarted(LifecycleOwner owner) {
        try {
            // The owner must still be at least STARTED after the delay, and the current activity
            // must be a client screen that is resumed, not gone, not in the background and not
            // finishing.
            if (owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                CustomActivity a = CrashHandler.currentActivity;
                if (a instanceof ClientActivity) {
                    ClientActivity activity = (ClientActivity) a;
                    if (!activity.isGone() && !activity.inBackground && !activity.isFinishing()
                            && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                        showAppOpenAd(activity);
                    }
                }
            }
        }
        catch (Throwable t1) {
            CrashHandler.recordError(t1);
        }
    }

    public static void loadAppOpenAd(ClientActivity activity) {
        try {
            if (failedToLoad)
                return;
            if (activity.inBackground || activity.isGone())
                return;
            if (AppState.alarmScheduled)
                return;

            if (!AdsManager.getMobileAdsInitialized())
                return;
            if (AppUtils.isLowRamDevice2() || AppUtils.hasActivePremium())
                return;

            if (!RemoteConfigHelper.getBooleanValue("openAppClientEnabled"))
                return;

            // The first ad and later ads use separate remote delays, chosen by
            // appOpenAdShowedCounter.
            int minutesRequired = appOpenAdShowedCounter == 0
                    ? RemoteConfigHelper.getIntValue("timeMinutesElapsedToShowAppOpenClient")
                    : RemoteConfigHelper.getIntValue("timeMinutesElapsedToShowSecondAppOpenClient");

            // two minutes less than required to show, never negative
            minutesRequired = Math.max(0, minutesRequired - 2);

            // Nothing is loaded until that many minutes have passed since the client started.
            if (AppUtils.isWithinMinutes(ClientActivity.startTime, minutesRequired))
                return;

            // An ad older than 60 minutes is dropped here, so the check below can start a fresh
            // load.
            destroyAppOpenAdIfExpired();
            // Only one ad is held or requested at a time.
            if (appOpenAd != null || isLoadingAppOpenAd)
                return;

            AdsManager.muteMobileAds();

            AdSize adSize = AdConfig.ADAPTIVE_BANNER_SIZE;
            String adUnitId = RemoteConfigHelper.getStringValue("openAppId");
            // An empty id or the literal "-" turns loading off.
            if (TextUtils.isEmpty(adUnitId) || TextUtils.equals(adUnitId, "-"))
                return;

            // Set before the load call, so overlapping calls stop at the check above until a
            // callback clears the flag.
            isLoadingAppOpenAd = true;
            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    setAppOpenAd(ad);
                    // This timestamp starts the 60-minute expiry that destroyAppOpenAdIfExpired
                    // checks.
                    setAppOpenAdLoadedTime(System.currentTimeMillis());
                    clearLoadingFlag();
                    isShowingAppOpenAd = false;

                    AppPreferences.markAppOpenAdmobLoadedEver();
                    UtilsFirebaseEventAds.openAppAdmobLoad();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    setAppOpenAd(null);
                    setAppOpenAdLoadedTime(0);
                    clearLoadingFlag();
                    isShowingAppOpenAd = false;

                    // The failure is made permanent only when the device is online, the client is
                    // in the foreground and the current activity does not skip restart; otherwise
                    // a later call may try again. The error event is logged only if a load has
                    // succeeded before.
                    if (WifiHelper.isNetworkConnected() && !activity.inBackground && !CrashHandler.currentActivity.skipRestart) {
                        if (AppPreferences.isAppOpenAdmobLoadedEver())
                            UtilsFirebaseEventAds.openAppAdmobLoadError(loadAdError);
                        markFailedToLoad();
                    }
                }
            };

            // The result arrives asynchronously through loadCallback, which updates the static
            // state.
            AppOpenAd.load(activity, adUnitId, AdConfig.createAdRequestWithOptions(false), loadCallback);
        }
        catch (Throwable t1) {
            CrashHandler.recordError(t1);
        }
    }

    /** Shows the loaded ad when it is allowed to be shown. */
    public static void showAppOpenAd(ClientActivity activity) {
        // Every show condition is rechecked here, so callers can invoke this at any time.
        if (!canShowAppOpenAd(activity))
            return;

        try {
            // Set before show, so a second call while the ad is opening fails canShowAppOpenAd.
            isShowingAppOpenAd = true;

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dismissal clears the ad, and banner ads on the current activity resume 1.5
                    // seconds later.
                    destroyAppOpenAd();

                    CustomActivity a = CrashHandler.currentActivity;
                    if (a instanceof BannerAdsActivity) {
                        BannerAdsActivity activity = (BannerAdsActivity) a;
                        AppUtils.getMainHandler().postDelayed(activity::resumeAds, 1500);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    UtilsFirebaseEventAds.openAppAdmobDisplayFailed(adError);

                    // A failed display clears the stored show time, so it does not count as a
                    // shown ad.
                    AppPreferences.setTimeOpenAppAdShowed(0L);

                    destroyAppOpenAd();

                    CustomActivity a = CrashHandler.currentActivity;
                    if (a instanceof BannerAdsActivity) {
                        BannerAdsActivity activity = (BannerAdsActivity) a;
                        AppUtils.getMainHandler().postDelayed(activity::resumeAds, 1500);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAppOpenAd = true;

                    // Counted only when the ad actually appears, which moves later loads and
                    // checks to the second-ad delay.
                    appOpenAdShowedCounter++;

                    // This time feeds the wait-since-last-ad check in couldShowAppOpenAdlIfLoaded.
                    AppPreferences.setTimeOpenAppAdShowed(System.currentTimeMillis());
                    UtilsFirebaseEventAds.openAppAdmobShowClient();
                }

                @Override
                public void onAdClicked() {
                    UtilsFirebaseEventAds.openAppAdmobClickClient();
                }
            };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(activity);
        }
        catch (OutOfMemoryError oom) {
            // Out of memory also blocks all later loads through AppState.alarmScheduled.
            AppState.alarmScheduled = true;

            // Drops the ad as destroyAppOpenAd does, but leaves the loading flag unchanged.
            isShowingAppOpenAd = false;
            if (appOpenAd != null)
                appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
            appOpenAdLoadedTime = 0;

            CrashHandler.recordError(oom);
        }
        catch (Throwable t) {
            CrashHandler.recordError(t);

            isShowingAppOpenAd = false;
            if (appOpenAd != null)
                appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
            appOpenAdLoadedTime = 0;
        }
    }

    /**
     * Checks the time and usage gates for showing, apart from whether an ad is loaded. For
     * example, with a first-ad delay of 10, loading starts 8 minutes after client start, and the
     * ad is shown once both the start time and the last show are more than 10 minutes old.
     */
    public static boolean couldShowAppOpenAdlIfLoaded() {
        if (!RemoteConfigHelper.getBooleanValue("openAppClientEnabled"))
            return false;
        // The client screen must have been opened at least three times.
        if (AppPreferences.getActivityClientOpened() <= 2)
            return false;

        int minutesRequired = appOpenAdShowedCounter == 0
                ? RemoteConfigHelper.getIntValue("timeMinutesElapsedToShowAppOpenClient")
                : RemoteConfigHelper.getIntValue("timeMinutesElapsedToShowSecondAppOpenClient");

        // time since the client started
        if (!AppUtils.isOlderThanMinutes(ClientActivity.startTime, minutesRequired))
            return false;
        // time since the last ad was shown
        if (!AppUtils.isOlderThanMinutes(AppPreferences.getTimeOpenAppAdShowed(), minutesRequired))
            return false;
        return true;
    }

    public static boolean canShowAppOpenAd(ClientActivity activity) {
        // Combines the loaded ad with screen state, the connection and the gates of
        // couldShowAppOpenAdlIfLoaded; an ad that is already showing blocks a second show.
        return appOpenAd != null && !isShowingAppOpenAd && !activity.isGone() && ClientActivity.connectionOk && !activity.inBackground && couldShowAppOpenAdlIfLoaded();
    }

}
