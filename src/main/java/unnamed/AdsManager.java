/*
 * Starts the Google Mobile Ads and AppLovin SDKs, but only while no alarm is scheduled, the device
 * is not low on RAM and no premium is active. initAds is the entry point. It marks ads as loading
 * and, on a pooled thread, starts Mobile Ads when isVersionAllowedA holds, and AppLovin otherwise.
 * The Mobile Ads callback can go on to start AppLovin when an AdMob interstitial has already
 * failed to load. The static flags are shared state that stop a finished SDK from being started
 * again. Both SDK callbacks switch to the current activity's UI thread before resuming or loading
 * ads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.premium.PremiumActivity;
import com.google.android.gms.ads.MobileAds;

public class AdsManager {

    /**
     * Set true only inside the Mobile Ads init callback, so it stays false while that SDK is still
     * starting. Mute and unmute do nothing until then.
     */
    public static boolean mobileAdsInitialized = false;
    public static boolean appLovinInitialized = false;
    /**
     * Raised before AppLovin's initialize is called, so a second initAppLovin call is turned away
     * even while the first is still pending.
     */
    public static boolean appLovinInitializing = false;
    /**
     * Raised by initAds before the background start and lowered in the Mobile Ads callback.
     * initAds refuses to run while it is true.
     */
    public static boolean adsLoading = false;

    /**
     * Once a scheduled alarm time is older than the remote-config trim-memory minutes, clears the
     * alarm state and asks for consent again. Clearing alarmScheduled lets the ad init guards,
     * which all test it, pass again. A time of 0 is the cleared value and never counts as expired.
     */
    public static void clearExpiredAdFree(CustomActivity activity) {
        if (AppState.alarmScheduled && AppState.alarmTimeMillis != 0 && AppUtils.isOlderThanMinutes(AppState.alarmTimeMillis, RemoteConfigHelper.getTimeMinutesTrimMemoryTime())) {
            AppState.alarmScheduled = false;
            AppState.alarmTimeMillis = 0;
            ConsentManager.requestConsent(activity, null);
        }
    }

    /**
     * Hands the SDK the application context rather than the passed context. The callback runs once
     * initialization completes.
     */
    public static void initMobileAds(Context context) {
        try {
            if (!getMobileAdsInitialized() && AdConfig.isVersionAllowedA() && !AppState.alarmScheduled && !AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium()) {
                MobileAds.initialize(context.getApplicationContext(), initializationStatus -> {
                    try {
                        // Marked ready before muting, because muteMobileAds does nothing while the
                        // flag is false.
                        setMobileAdsInitialized(true);
                        setAdsLoading(false);
                        muteMobileAds();
                        Activity currentActivity = CrashHandler.currentActivity;
                        if (currentActivity != null) {
                            currentActivity.runOnUiThread(() -> {
                                // Banner ads are resumed only when neither the client nor the
                                // server screen is open.
                                if (AppState.clientActivity == null && AppState.serverActivity == null) {
                                    InterstitialAds.setLoading(false);
                                    CustomActivity current = CrashHandler.currentActivity;
                                    if (current instanceof BannerAdsActivity) {
                                        ((BannerAdsActivity) current).resumeAds();
                                    }
                                }
                                // A pending restart sends the user to the premium screen, still on
                                // the UI thread.
                                if (AppState.restartPending) {
                                    CrashHandler.currentActivity.startActivityChecked(PremiumActivity.class);
                                }
                            });
                        }
                        // AppLovin is started as a fallback only when isVersionAllowedC holds and
                        // an AdMob interstitial has already failed to load.
                        if (AdConfig.isVersionAllowedC() && AppPreferences.isInterstitialAdmobFailedLoad()) {
                            AdsManager.initAppLovin(context);
                        }
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }
                });
            }
        } catch (Throwable e) {
            // Any failure is recorded and swallowed, so a failed ad start never reaches the
            // caller.
            CrashHandler.recordError(e);
        }
    }

    /**
     * Returns at once if Mobile Ads is ready, a start is under way, an alarm is scheduled, RAM is
     * low, premium is active or isVersionAllowedB fails.
     */
    public static void initAds(Context context) {
        if (!getMobileAdsInitialized() && !getAdsLoading() && !AppState.alarmScheduled && !AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium() && AdConfig.isVersionAllowedB()) {
            // Set before the task is submitted, so a second call made before the task runs is
            // turned away.
            setAdsLoading(true);
            if (!AdConfig.isVersionAllowedA()) {
                // When Mobile Ads is not allowed, the AdMob-failed flag is stored up front, so
                // later checks for an AdMob failure choose AppLovin.
                AppPreferences.setInterstitialAdmobFailedLoad(true);
            }
            ThreadPoolHelper.submitTask(() -> {
                // Mobile Ads is chosen whenever it is allowed. AppLovin is used only otherwise,
                // and only if isVersionAllowedC holds.
                if (AdConfig.isVersionAllowedA()) {
                    AdsManager.initMobileAds(context);
                } else if (AdConfig.isVersionAllowedC() && (!AdConfig.isVersionAllowedA() || AppPreferences.isInterstitialAdmobFailedLoad())) {
                    AdsManager.initAppLovin(context);
                }
            });
        }
    }

    public static void initAppLovin(Context context) {
        try {
            if (!getAppLovinInitialized() && !appLovinInitializing && AdConfig.isVersionAllowedC() && !AppState.alarmScheduled && !AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium()) {
                // Raised before any SDK call, so a repeated call skips this whole block.
                appLovinInitializing = true;
                var initConfig = AppLovinConfigs.createConfig("YOUR_APPLOVIN_SDK_KEY")
                        .setMediationProvider("max")
                        .build();
                // Applied to the shared SDK instance before initialize: sound muted, ad display
                // not failed when the don't-keep-activities option is on, and the creative
                // debugger off.
                AppLovinSdk.getInstance(context).getSettings().setMuted(true);
                AppLovinSdk.getInstance(context).getSettings().setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false);
                AppLovinSdk.getInstance(context).getSettings().setCreativeDebuggerEnabled(false);
                // One consent answer feeds both regimes. Under GDPR it is passed as user consent,
                // and under US state rules its inverse becomes do-not-sell. Where neither applies,
                // nothing is set.
                var isConsented = ConsentManager.hasConsent(context);
                if (ConsentManager.isGdprApplies(context)) {
                    AppLovinPrivacySettings.setHasUserConsent(isConsented, context);
                }
                if (ConsentManager.isUsStateApplies(context)) {
                    AppLovinPrivacySettings.setDoNotSell(!isConsented, context);
                }
                // On completion the ready flag is set. If a screen is current and neither the
                // client nor the server screen is open, an AdMob interstitial load starts on the
                // UI thread.
                AppLovinSdk.getInstance(context).initialize(initConfig, sdkConfiguration -> {
                    setAppLovinInitialized(true);
                    Activity currentActivity = CrashHandler.currentActivity;
                    if (currentActivity != null) {
                        currentActivity.runOnUiThread(() -> {
                            if (AppState.clientActivity == null && AppState.serverActivity == null) {
                                InterstitialAds.loadAdmob(false);
                            }
                        });
                    }
                });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Acts only when the current screen is a BannerAdsActivity and it allows ads or an AdMob
     * interstitial is loading. On any other screen this is a no-op.
     */
    public static void reloadBannerAds() {
        CustomActivity current = CrashHandler.currentActivity;
        BannerAdsActivity currentActivity;
        if (current instanceof BannerAdsActivity) {
            currentActivity = (BannerAdsActivity) current;
        } else {
            currentActivity = null;
        }
        if (currentActivity != null && (currentActivity.adsAllowed() || InterstitialAds.isAdmobLoading())) {
            // Copied to a final local for the lambda, because currentActivity is assigned in two
            // branches and so is not effectively final.
            var finalCurrentActivity = currentActivity;
            currentActivity.runOnUiThread(() -> {
                // The interstitial loading flag is reset and a fresh load requested only outside
                // the client and server screens. The banner refresh happens either way.
                if (AppState.clientActivity == null && AppState.serverActivity == null) {
                    InterstitialAds.setLoading(false);
                    InterstitialAds.loadAdmob(false);
                }
                finalCurrentActivity.refreshAds();
            });
        }
    }

    /**
     * Touches the SDK only after init has completed. Volume 0f silences ad audio on top of the
     * mute flag.
     */
    public static void muteMobileAds() {
        try {
            if (getMobileAdsInitialized()) {
                MobileAds.setAppMuted(true);
                MobileAds.setAppVolume(0f);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Reverses muteMobileAds by restoring full app volume (1f). Like it, does nothing before
     * Mobile Ads is ready.
     */
    public static void unmuteMobileAds() {
        try {
            if (getMobileAdsInitialized()) {
                MobileAds.setAppMuted(false);
                MobileAds.setAppVolume(1f);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static boolean getAppLovinInitialized() {
        return appLovinInitialized;
    }

    public static boolean getAdsLoading() {
        return adsLoading;
    }

    public static void setAdsLoading(boolean adsLoading) {
        AdsManager.adsLoading = adsLoading;
    }

    public static void setMobileAdsInitialized(boolean mobileAdsInitialized) {
        AdsManager.mobileAdsInitialized = mobileAdsInitialized;
    }

    public static void setAppLovinInitialized(boolean appLovinInitialized) {
        AdsManager.appLovinInitialized = appLovinInitialized;
    }

    public static boolean getMobileAdsInitialized() {
        return mobileAdsInitialized;
    }
}
