/*
 * Keeps a single app open ad for the client screen in static fields, loading it through the Mobile
 * Ads SDK and showing it when the app returns to the foreground. tryLoad preloads an ad once the
 * session nears the remote-configured waiting time, and the loading flag keeps a second request
 * from starting while one is pending. The load callback fills appOpenAd and loadTime. As a
 * lifecycle observer, onStart waits one second and calls tryShow, which checks canShowAd, attaches
 * the show callbacks and shows the ad. Dismissal, a failed show or an error clears the slot, so
 * the next tryLoad can fetch a fresh ad.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import lombok.Getter;

public class AppOpenAdManager implements DefaultLifecycleObserver {

    /**
     * Shared ad slot; null means no ad is loaded, and tryLoad only requests a new one while it is
     * null.
     */
    public static com.google.android.gms.ads.appopen.AppOpenAd appOpenAd;
    /**
     * True from just before AppOpenAd.load until either load callback runs, so repeated tryLoad
     * calls do not start parallel requests.
     */
    public static boolean loading;
    /**
     * Lombok generates a static isShowing() for this flag; tryShow sets it before showing, so
     * canShowAd refuses a second show while one is on screen.
     */
    @Getter
    public static boolean showing;
    /**
     * Epoch millis of the last successful load; 0 means nothing is loaded, and resetIfExpired
     * skips the age check in that case.
     */
    public static long loadTime;
    /**
     * Successful shows in this process; 0 selects the first-show waiting time and any higher count
     * selects the second-show one.
     */
    public static int showCount;
    /**
     * Set after a load failure while the network is up and the app is in front; tryLoad returns
     * early while it is true, and Lombok generates a static isLoadBlocked().
     */
    @Getter
    public static boolean loadBlocked;

    public static void setAppOpenAd(com.google.android.gms.ads.appopen.AppOpenAd ad) {
        appOpenAd = ad;
    }

    public static void setLoadTime(long loadTime) {
        AppOpenAdManager.loadTime = loadTime;
    }

    public static void setLoadBlocked(boolean loadBlocked) {
        AppOpenAdManager.loadBlocked = loadBlocked;
    }

    public static void setLoading(boolean loading) {
        AppOpenAdManager.loading = loading;
    }

    /**
     * Every condition must hold: an ad is loaded, the activity is in front, not restarting and
     * allowed to show ads, the connection is ok, nothing is already showing, and the timing rules
     * of isAdEligible pass.
     */
    public static boolean canShowAd(ClientActivity activity) {
        return appOpenAd != null && !activity.inBackground && !showing && !activity.skipRestart && ClientActivity.connectionOk && activity.canShowAds() && isAdEligible();
    }

    public static boolean isAdEligible() {
        // Requires the feature to be enabled remotely and the client screen to have been opened
        // more than twice; with a stored count of 2 or less nothing is shown.
        if (!RemoteConfigHelper.isOpenAppClientEnabled() || AppPreferences.getActivityClientOpened() <= 2) {
            return false;
        }
        // Example: with a first-show time of 3 and a second-show time of 10 minutes, showCount 0
        // uses 3, and both the session start and the last show must be older than 3 minutes; after
        // one show the same checks use 10.
        int minutes = (showCount == 0) ? RemoteConfigHelper.getTimeMinutesElapsedToShowAppOpenClient() : RemoteConfigHelper.getTimeMinutesElapsedToShowSecondAppOpenClient();
        return AppUtils.isOlderThanMinutes(ClientActivity.startTime, minutes)
                && AppUtils.isOlderThanMinutes(AppPreferences.getTimeOpenAppAdShowed(), minutes);
    }

    /**
     * Detaches the show callback before dropping the reference and clears all four state values,
     * so a new load can start; any failure is only recorded.
     */
    public static void resetAd() {
        try {
            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(null);
            }
            appOpenAd = null;
            loadTime = 0;
            showing = false;
            loading = false;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void resetIfExpired() {
        // Loaded ads older than 60 minutes are discarded so a fresh one can be loaded; a loadTime
        // of 0 means no ad and skips the check.
        if (loadTime != 0L && AppUtils.isOlderThanMinutes(loadTime, 60)) {
            resetAd();
        }
    }

    /**
     * Request an ad
     */
    public static void tryLoad(final ClientActivity activity) {
        try {
            // Any blocking condition ends the call without loading: an earlier load failure, a
            // background or restarting activity, the alarm flag, an uninitialized ads SDK, a
            // low-RAM device, an active premium or the remote switch turned off.
            if (loadBlocked || activity.inBackground || activity.skipRestart || AppState.alarmScheduled ||
                    !AdsManager.getMobileAdsInitialized() || AppUtils.isLowRamDevice2() || AppUtils.hasActivePremium() ||
                    !RemoteConfigHelper.isOpenAppClientEnabled()) {
                return;
            }

            int minutes = (showCount == 0) ? RemoteConfigHelper.getTimeMinutesElapsedToShowAppOpenClient() : RemoteConfigHelper.getTimeMinutesElapsedToShowSecondAppOpenClient();

            // Loading starts 2 minutes before the show threshold so the ad is ready in time; for
            // minutes = 5 the load waits until the session is past 3 minutes, and thresholds under
            // 2 clamp to 0.
            if (AppUtils.isWithinMinutes(ClientActivity.startTime, Math.max(0, minutes - 2))) {
                return;
            }

            // Free old ad if expired
            resetIfExpired();

            // Only load if there's no ad available yet
            if (appOpenAd == null && !loading) {

                // Ads are muted before the key check, so muting applies even when the load is then
                // skipped.
                AdsManager.muteMobileAds();
                String adUnitKey = AdConfig.getDefaultAdUnitKey();
                // An empty key or the placeholder "-" skips loading, and loading stays false in
                // that case.
                if (TextUtils.isEmpty(adUnitKey) || TextUtils.equals(adUnitKey, "-")) {
                    return;
                }
                // Set before the asynchronous request so that a tryLoad during the request skips
                // the load.
                loading = true;

                com.google.android.gms.ads.appopen.AppOpenAd.load(
                        activity,
                        adUnitKey,
                        AdConfig.createDefaultAdRequest(),
                        new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull com.google.android.gms.ads.appopen.AppOpenAd ad) {
                                // Stores the ad together with its load time, which resetIfExpired
                                // later checks against the 60-minute limit.
                                setAppOpenAd(ad);
                                setLoadTime(System.currentTimeMillis());
                                setLoading(false);
                                showing = false;
                                AppPreferences.markAppOpenAdmobLoadedEver();
                                UtilsFirebaseEventAds.openAppAdmobLoad();
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                setAppOpenAd(null);
                                setLoadTime(0);
                                setLoading(false);
                                showing = false;
                                // Further loads are blocked only by a failure while the network is
                                // up and the app is in front; failures offline or in the
                                // background leave tryLoad free to retry. The error event is
                                // logged only if an ad has been loaded at some earlier time.
                                if (WifiHelper.isNetworkConnected() && !activity.inBackground && !CrashHandler.currentActivity.skipRestart) {
                                    if (AppPreferences.isAppOpenAdmobLoadedEver()) {
                                        UtilsFirebaseEventAds.openAppAdmobLoadError(loadAdError);
                                    }
                                    setLoadBlocked(true);
                                }
                            }
                        });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void tryShow(ClientActivity activity) {
        if (canShowAd(activity)) {
            try {
                // Marked before show so that a later onStart check cannot show the same ad twice.
                showing = true;
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        showing = true;
                        // Counting the show switches later eligibility checks to the second-show
                        // waiting time, and the stored timestamp starts that interval.
                        showCount++;
                        AppPreferences.setTimeOpenAppAdShowed(System.currentTimeMillis());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal frees the used ad so that tryLoad can fetch another; banner
                        // ads on the current screen resume 1.5 seconds later on the main thread.
                        resetAd();
                        CustomActivity activity = CrashHandler.currentActivity;
                        if (activity instanceof BannerAdsActivity) {
                            BannerAdsActivity bannerAdsActivity = (BannerAdsActivity) activity;
                            AppUtils.getMainHandler().postDelayed(() -> bannerAdsActivity.resumeAds(), 1500);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        UtilsFirebaseEventAds.openAppAdmobDisplayFailed(adError);
                        // Stores 0 as the last show time, so the failed attempt's timestamp is not
                        // used by the interval check in isAdEligible.
                        AppPreferences.setTimeOpenAppAdShowed(0L);
                        resetAd();
                        CustomActivity activity = CrashHandler.currentActivity;
                        if (activity instanceof BannerAdsActivity) {
                            BannerAdsActivity bannerAdsActivity = (BannerAdsActivity) activity;
                            AppUtils.getMainHandler().postDelayed(() -> bannerAdsActivity.resumeAds(), 1500);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        UtilsFirebaseEventAds.openAppAdmobClickClient();
                    }
                });

                appOpenAd.show(activity);

            } catch (OutOfMemoryError e) {
                // On out-of-memory the alarm flag is set, which makes later tryLoad calls return
                // early. The ad is dropped without resetAd, so the loading flag is left as it was.
                AppState.alarmScheduled = true;
                showing = false;
                if (appOpenAd != null) {
                    appOpenAd.setFullScreenContentCallback(null);
                }
                appOpenAd = null;
                loadTime = 0;
                CrashHandler.recordError(e);
            } catch (Throwable e) {
                // Other failures drop the ad the same way but leave the alarm flag untouched.
                CrashHandler.recordError(e);
                showing = false;
                if (appOpenAd != null) {
                    appOpenAd.setFullScreenContentCallback(null);
                }
                appOpenAd = null;
                loadTime = 0;
            }
        }
    }

    /**
     * The other lifecycle overrides keep the default behavior; only onStart adds work.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Waits one second, then checks the state again because the app may have gone back to the
        // background in the meantime; the ad is tried only on a resumed client screen that is not
        // finishing.
        AppUtils.getMainHandler().postDelayed(() -> {
            try {
                if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
                CustomActivity current = CrashHandler.currentActivity;
                if (current instanceof ClientActivity) {
                    ClientActivity activity = (ClientActivity) current;
                    if (!activity.skipRestart
                            && !activity.inBackground
                            && !activity.isFinishing()
                            && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                        tryShow(activity);
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }, 1000);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
