/*
 * Holds the app's Firebase Remote Config parameters: key names with built-in defaults, one shared
 * FirebaseRemoteConfig instance, and typed getters that the rest of the app calls for each
 * setting. fetchRemoteConfig fills defaultValues, creates and configures the instance and
 * activates values fetched earlier. activateRemoteConfig then runs a network fetch when a
 * connection exists, and registerConfigUpdateListener follows pushed updates. Every typed read
 * goes through getStringValue, getIntValue or getBooleanValue, which memoize results in
 * cacheValues until applyConfigSettings clears them after an activation. While the instance is
 * null or a read throws, the getters answer from defaultValues, so callers get a value before any
 * fetch completes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so the class works as process-wide state shared by all callers; the
 * shown code never creates an instance of it.
 */
public class RemoteConfigHelper {
    /**
     * Each ...Key constant is a Remote Config parameter name, and the matching default... constant
     * is what setDefaultValues registers for that name. The getters look values up by these
     * strings, so changing a key's text changes which server parameter is read, and the default
     * must be registered under the same text.
     */
    public static final String validateAppKey = "validateApp";
    public static final String pcrKey = "pcr";
    public static final String ptrKey = "ptr";
    public static final String userIdBlockedKey = "userIdBlocked";
    public static final String timeoutWakeLockKey = "timeoutWakeLock";
    /**
     * Read back through getIntValue, which narrows to int; 86400000 is well under the int maximum
     * of 2147483647, so the default survives the narrowing unchanged.
     */
    public static final int defaultTimeoutWakeLock = 86400000;
    public static final String wakeLockLegacyEnabledKey = "wakeLockLegacyEnabled";
    public static final boolean defaultWakeLockLegacy = false;
    public static final String wakeLockServiceEnabledKey = "wakeLockServiceEnabled";
    public static final boolean defaultWakeLockService = false;
    public static final String wakeLockServiceEnabledWhenChargingKey = "wakeLockServiceEnabledWhenCharging";
    public static final boolean defaultWakeLockServiceWhenCharging = true;
    /**
     * The value read through this key is saved into AppPreferences by applyConfigSettings, and
     * fetchRemoteConfig reads it back from there when it builds the instance. A server change
     * therefore shapes fetch throttling only from the next time the instance is created, normally
     * the next process start.
     */
    public static final String setMinimumFetchIntervalInSecondsKey = "setMinimumFetchIntervalInSeconds";
    public static final int defaultFetchInterval = 3600; // 1h
    public static final String lastVersionAppKey = "lastVersionApp";
    public static final String lastVersionAppMandatoryKey = "lastVersionAppMandatory";
    public static final String lastVersionAppSdkUpdatableKey = "lastVersionAppSDKUpdatable";
    /**
     * Stored as the platform API level constant, an int, so it is boxed as Integer in
     * defaultValues and read with getIntValue.
     */
    public static final int defaultLastVersionAppSdk = Build.VERSION_CODES.LOLLIPOP;
    public static final String cloudUrlKey = "cloudUrl";
    /**
     * The three cloud address defaults can be replaced by a JVM system property when
     * setDefaultValues runs; the constants apply only when that property is unset.
     */
    public static final String defaultCloudUrl = "https://babycam.vendor.example";
    public static final String cloudIpKey = "cloudIp";
    public static final String defaultCloudIp = "http://203.0.113.89";
    public static final String cloudDefaultNodeJsUrlKey = "cloudDefaultNodeJsUrl";
    public static final String defaultNodeJsUrl = "https://de1.babycam.vendor.example";
    /**
     * The {uuid} placeholder is kept literally in the default; nothing in this class substitutes
     * it.
     */
    public static final String connectivityPathTemplate = "/babycam/api/device/connectivity/{uuid}";
    public static final String cloudServiceDeviceConnectivityKey = "cloudServiceDeviceConnectivity";
    public static final String devicePathName = "/babycam/api/device/name";
    public static final String cloudServiceDeviceNameKey = "cloudServiceDeviceName";
    public static final String urlGetIPv6Key = "urlGetIPv6";
    public static final String ipv6PublicIpUrl = "https://ipv6.vendor.example/babycam/api/device/public-ip";
    public static final String callDeviceConnectivityCommandSchedulerKey = "callDeviceConnectivityCommandScheduler";
    public static final int defaultCommandSchedulerInterval = 16;
    public static final String reviewPlayStoreLibEnabledKey = "reviewPlayStoreLibEnabled";
    public static final boolean defaultReviewPlayStoreLibEnabled = true;
    public static final String nativeReviewEnabledKey = "nativeReviewEnabled";
    public static final boolean defaultNativeReviewEnabled = true;
    public static final String nativeReviewDaysCooldownKey = "nativeReviewDaysCooldown";
    public static final int defaultNativeReviewDaysCooldown = 120;
    public static final String enabledAdmobBannerKey = "enabledAdmobBanner";
    public static final boolean defaultEnabledAdmobBanner = true;
    public static final String enabledAdmobBannerLargeAnchoredKey = "enabledAdmobBannerLargeAnchoredAdaptiveBannerAdSize";
    public static final boolean defaultEnabledAdmobBannerLargeAnchored = true;
    public static final String enabledAdmobBannerRectangleKey = "enabledAdmobBannerRectangle";
    public static final boolean defaultEnabledAdmobBannerRectangle = true;
    public static final String enabledAdmobBannerRectangleVisibilityCheckKey = "enabledAdmobBannerRectangleVisibilityCheck";
    public static final boolean defaultEnabledAdmobBannerRectangleVisibility = true;
    public static final String interstitialIdKey = "interstitialId";
    public static final String defaultInterstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String rewardedIdKey = "rewardedId";
    public static final String defaultRewardedId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String rewardedOfferIdKey = "rewardedOfferId";
    public static final String defaultRewardedOfferId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String openAppIdKey = "openAppId";
    public static final String defaultOpenAppId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String openAppClientEnabledKey = "openAppClientEnabled";
    public static final boolean defaultOpenAppClientEnabled = false;
    public static final String enabledApplovinKey = "enabledApplovin";
    public static final boolean defaultEnabledApplovin = true;
    public static final String enabledApplovinInterstitialKey = "enabledApplovinInterstitial";
    public static final boolean defaultEnabledApplovinInterstitial = true;
    public static final String disableApplovinInVersionKey = "disableApplovinInVersion";
    public static final String defaultDisableApplovinInVersion = "";
    public static final String disableAdmobInVersionKey = "disableAdmobInVersion";
    public static final String defaultDisableAdmobInVersion = "";
    public static final String disableAdsInVersionKey = "disableAdsInVersion";
    public static final String defaultDisableAdsInVersion = "";
    public static final String interstitialApplovinKey = "interstitialApplovin";
    public static final String defaultInterstitialApplovinId = "XXXXXXXXXXXXXXXX";
    public static final String disableInterstitialAppLovinIfIsServerKey = "disableInterstitialAppLovinIfIsServer";
    public static final boolean defaultDisableInterstitialAppLovin = true;
    public static final String disableInterstitialIfIsServerKey = "disableInterstitialIfIsServer";
    public static final boolean defaultDisableInterstitialIfIsServer = false;
    public static final String timeHoursElapsedToTryPremiumAgainKey = "timeHoursElapsedToTryPremiumAgain";
    public static final int defaultHoursToTryPremium = 48; // 2 dias
    public static final String timeMinutesElapsedToShowInterstitialKey = "timeMinutesElapsedToShowInterstitial";
    public static final int defaultInterstitialMinutes = 15;
    public static final String timeMinutesElapsedToShowInterstitialAppLovinKey = "timeMinutesElapsedToShowInterstitialAppLovin";
    public static final int defaultInterstitialAppLovinMinutes = 90;

    public static final String timeMinutesElapsedToShowRewardedOfferKey = "timeMinutesElapsedToShowRewardedOffer";
    /**
     * 720 * 60 = 43200 minutes; at 1440 minutes a day that is the 30 days noted beside it.
     */
    public static final int defaultRewardedOfferMinutes = 720 * 60; // 30 dias
    public static final String showRewardedOfferActivityClientOpenedKey = "showRewardedOfferActivityClientOpened";
    public static final int defaultShowRewardedOfferMinutes = 10;
    public static final String timeMinutesElapsedToShowAppOpenClientKey = "timeMinutesElapsedToShowAppOpenClient";
    public static final int defaultAppOpenMinutes = 5;
    public static final String timeMinutesElapsedToShowSecondAppOpenClientKey = "timeMinutesElapsedToShowSecondAppOpenClient";
    public static final int defaultSecondAppOpenMinutes = 10;
    public static final String timeElapsedToShowBannerAfterClickKey = "timeElapsedToShowBannerAfterClick";
    public static final int defaultBannerAfterClickMinutes = 60;
    public static final String timeMinutesShouldKillAppIfAppOpenedTooMuchTimeKey = "timeMinutesShouldKillAppIfAppOpenedTooMuchTime";
    /**
     * 60 * 24 = 1440 minutes, a single day.
     */
    public static final int defaultKillAppMinutes = 60 * 24;
    public static final String enableChangePortKey = "enableChangePort";
    public static final boolean defaultEnableChangePort = true;

    public static final String useHttpsByDefaultKey = "useHttpsByDefault";
    public static final boolean defaultUseHttpsByDefault = false;
    public static final String urlDownloadBlacklistIPsKey = "urlDownloadBlacklistIPs";
    public static final String defaultUrlDownloadBlacklist = "https://raw.githubusercontent.com/stamparm/ipsum/master/levels/1.txt";

    /**
     * sc_0 and sc_2 hold booleans while sc_1 between them holds a string, so each must be read
     * with its own typed getter.
     */
    public static final String sc0Key = "sc_0";
    public static final boolean defaultSc0 = true;
    public static final String sc1Key = "sc_1";
    public static final String defaultSc1 = "";
    public static final String sc2Key = "sc_2";
    public static final boolean defaultSc2 = false;
    public static final String bannerAdsTypePhonePortraitKey = "bannerAdsTypePhonePortrait";
    public static final String bannerAdsTypeTabletPortraitKey = "bannerAdsTypeTabletPortrait";
    public static final String bannerAdsTypePhoneLandscapeKey = "bannerAdsTypePhoneLandscape";
    public static final String bannerAdsTypeTabletLandscapeKey = "bannerAdsTypeTabletLandscape";
    public static final String bannerAdsTypePhonePortraitServerActivityKey = "bannerAdsTypePhonePortraitServerActivity";
    public static final String bannerAdsTypePhoneLandscapeServerActivityKey = "bannerAdsTypePhoneLandscapeServerActivity";
    public static final String bannerAdsTypeTabletPortraitServerActivityKey = "bannerAdsTypeTabletPortraitServerActivity";
    public static final String bannerAdsTypeTabletLandscapeServerActivityKey = "bannerAdsTypeTabletLandscapeServerActivity";
    public static final String bannerRectangleAdsTypeKey = "bannerRectangleAdsType";
    /**
     * Six identical ADAPTATIVE constants and two identical BANNER constants give each banner-type
     * key its own named default in setDefaultValues while all carry the same text.
     */
    public static final String defaultAdsTypeAdaptative = "ADAPTATIVE";
    public static final String defaultAdsTypeAdaptativeTwo = "ADAPTATIVE";
    public static final String defaultAdsTypeAdaptativeThree = "ADAPTATIVE";
    public static final String defaultAdsTypeAdaptativeFour = "ADAPTATIVE";
    public static final String defaultAdsTypeAdaptativeFive = "ADAPTATIVE";
    public static final String defaultAdsTypeAdaptativeSix = "ADAPTATIVE";
    public static final String defaultAdsTypeBanner = "BANNER";
    public static final String defaultAdsTypeBanner2 = "BANNER";
    public static final String defaultAdsTypeMediumRectangle = "MEDIUM_RECTANGLE";
    public static final String bannerAdsPaddingKey = "bannerAdsPadding";
    public static final int defaultBannerAdsPadding = 0;
    public static final String screenSaverEnabledDefaultKey = "screenSaverEnabledDefault";
    public static final boolean defaultScreenSaverEnabled = true;
    public static final String enabledAdsWhenPoorConnectionKey = "enabledAdsWhenPoorConnection";
    public static final boolean defaultEnabledAdsWhenPoorConnection = false;
    public static final String enabledInterstitialOnExitKey = "enabledInterstitialOnExit";
    public static final boolean defaultEnabledInterstitialOnExit = true;
    public static final String enabledRewardedOfferInClientKey = "enabledRewardedOfferInClient";
    public static final boolean defaultEnabledRewardedOfferInClient = true;
    public static final String rewardMinutesRewardedOfferKey = "rewardMinutesRewardedOffer";
    public static final int defaultRewardMinutesRewardedOffer = 720; // 12 horas
    public static final String rewardMinutesPremiumActivityKey = "rewardMinutesPremiumActivity";
    public static final int defaultRewardMinutesPremiumActivity = 180; // 3 Horas
    public static final String enableAdsPrivacySettingsKey = "enableAdsPrivacySettings";
    public static final boolean defaultEnableAdsPrivacySettings = true;
    public static final String enableAdsPrivacySettingsGdprKey = "enableAdsPrivacySettingsGDPR";
    public static final boolean defaultEnableAdsPrivacyGdpr = false;
    public static final String enableAdsPrivacySettingsUsKey = "enableAdsPrivacySettingsUS";
    public static final boolean defaultEnableAdsPrivacyUs = false;
    public static final String maximumTimeInSecondsUntilDisconnectKey = "maximumTimeInSecondsUntilDisconnect";
    /**
     * 4 * 60 = 240, read as seconds per the key name.
     */
    public static final int defaultMaximumTimeUntilDisconnect = 4 * 60;
    public static final String minutesToRecoverAdaptativeInitialKey = "minutesToRecoverAdaptativeInitial";
    public static final int defaultMinutesToRecoverAdaptativeInitial = 2;
    public static final String minutesToRecoverAdaptativeRefillKey = "minutesToRecoverAdaptativeRefill";
    public static final int defaultMinutesToRecoverAdaptativeRefill = 3;
    public static final String minutesToRecoverRectangleInitialKey = "minutesToRecoverRectangleInitial";
    public static final int defaultMinutesRectangleInitial = 2;
    public static final String minutesToRecoverRectangleRefillKey = "minutesToRecoverRectangleRefill";
    public static final int defaultMinutesRectangleRefill = 3;

    // Activities
    public static final String clientActivitySuffix = "ClientActivity";
    /**
     * The default ad unit strings declared from here on are registered in setDefaultValues and
     * returned by the matching getters until the server supplies other values.
     */
    public static final String bannerNoFloorAdmobKey = "bannerNoFloorAdmob";
    public static final String defaultBannerNoFloorAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerCollapsibleClientActivityKey = "bannerCollapsibleClientActivity";
    public static final String defaultBannerCollapsibleClientActivity = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerActiveClientActivityKey = "bannerActiveClientActivity";
    public static final String defaultBannerActiveClientActivity = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerPassiveClientActivityKey = "bannerPassiveClientActivity";
    public static final String defaultBannerPassiveClientActivity = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerRectangleActiveClientActivityKey = "bannerRectangleActiveClientActivity";
    public static final String defaultBannerRectangleActiveClientActivity = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerRectanglePassiveClientActivityKey = "bannerRectanglePassiveClientActivity";
    public static final String defaultBannerRectanglePassiveClientActivity = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String bannerNoFloorRectangleAdmobKey = "bannerNoFloorRectangleAdmob";
    public static final String defaultBannerNoFloorRectangle = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Private, unlike the other keys, so only getIntersticialServerActivityAdmob reads it and only
     * setDefaultValues registers its default.
     */
    private static final String intersticialServerActivityAdmobKey = "intersticialServerActivityAdmob";

    public static final String noSendThisExceptionsToCrashlyticsKey = "noSendThisExceptionsToCrashlytics";
    /**
     * One string with "##" between entries; the default holds nine names, and
     * getNoSendThisExceptionsToCrashlytics returns it whole without splitting.
     */
    public static final String defaultNoSendExceptionsList = "bannerAdmobLoadError##closeClientActivity##closeServerActivity##bannerRectangleAdmobLoadError##interstitialAdmobLoadError##userHasChangedToPublicIp4G##openAppAdmobLoadError##userHasChangedToPublicIp4GIPv6##cantConnectAWS";

    public static final String needsConfigurePasswordForConnectionFromInternetWebKey = "needsConfigurePasswordForConnectionFromInternetWeb";
    public static final boolean defaultNeedsConfigurePassword = true;
    public static final String timeoutReadServerKey = "timeoutReadServer";
    public static final int defaultTimeoutReadServer = 15000;
    public static final String timeMinutesTrimMemoryTimeKey = "timeMinutesTrimMemoryTime";
    public static final int defaultTrimMemoryMinutes = 30;
    public static final String blackListAdsKey = "blackListAds";
    public static final String defaultBlackListAds = "00000000-0000-0000-0000-000000000000";

    public static final String timeMinutesElapsedToShowCollapsibleBannerKey = "timeMinutesElapsedToShowCollapsibleBanner";
    public static final int defaultCollapsibleBannerMinutes = 30;
    public static final String bannerActivitiesEnabledKey = "bannerActivitiesEnabled";
    public static final String collapsibleBannerEnabledKey = "collapsibleBannerEnabled";
    public static final boolean defaultCollapsibleBannerEnabled = true;

    public static final String enabledPassiveBannerKey = "enabledPassiveBanner";
    public static final boolean defaultEnabledPassiveBanner = true;
    public static final String enabledPassiveBannerRectangleKey = "enabledPassiveBannerRectangle";
    public static final boolean defaultEnabledPassiveBannerRectangle = true;
    public static final String timeMinutesToShowPassiveBannerKey = "timeMinutesToShowPassiveBanner";
    public static final String timeMinutesToShowPassiveBannerRectangleKey = "timeMinutesToShowPassiveBannerRectangle";
    public static final int defaultTimeMinutesToShowPassiveBanner = 10;
    public static final int defaultTimeMinutesToShowPassiveBannerRectangle = 10;

    /**
     * Two tiers of failure count and recovery minutes: by default 3 failures pair with 5 minutes
     * and 6 failures with 15 minutes.
     */
    public static final String bannerConsecutiveFailuresThreshold1Key = "bannerConsecutiveFailuresThreshold1";
    public static final int defaultConsecutiveFailuresThreshold1 = 3;
    public static final String bannerRecoveryTimeMinutes1Key = "bannerRecoveryTimeMinutes1";
    public static final int defaultRecoveryTimeMinutes1 = 5;
    public static final String bannerConsecutiveFailuresThreshold2Key = "bannerConsecutiveFailuresThreshold2";
    public static final int defaultConsecutiveFailuresThreshold2 = 6;
    public static final String bannerRecoveryTimeMinutes2Key = "bannerRecoveryTimeMinutes2";
    public static final int defaultRecoveryTimeMinutes2 = 15;
    /**
     * The rectangle tier defaults repeat the banner ones: 3 and 6 failures, 5 and 15 minutes.
     */
    public static final int defaultRectangleConsecutiveFailuresThreshold1 = 3;
    public static final String bannerRectangleConsecutiveFailuresThreshold1Key = "bannerRectangleConsecutiveFailuresThreshold1";
    public static final int defaultRectangleRecoveryTimeMinutes1 = 5;
    public static final String bannerRectangleRecoveryTimeMinutes1Key = "bannerRectangleRecoveryTimeMinutes1";
    public static final int defaultRectangleConsecutiveFailuresThreshold2 = 6;
    public static final String bannerRectangleConsecutiveFailuresThreshold2Key = "bannerRectangleConsecutiveFailuresThreshold2";
    public static final String bannerRectangleRecoveryTimeMinutes2Key = "bannerRectangleRecoveryTimeMinutes2";
    public static final int defaultRectangleRecoveryMinutes2 = 15;
    public static final String enableNotificationAppClosedInBackgroundKey = "enableNotificationAppClosedInBackground";
    public static final boolean defaultEnableNotificationAppClosed = true;

    public static final String enableTurnOnScreenOnForErrorKey = "enableTurnOnScreenOnForError";
    public static final boolean defaultEnableTurnOnScreenOnForError = false;
    public static final String enableBannerServerActivityKey = "enableBannerServerActivity";
    public static final boolean defaultEnableBannerServerActivity = true;
    public static final String startActivityWithAlarmManagerWhenMicroErrorKey = "startActivityWithAlarmManagerWhenMicroError";
    public static final boolean defaultStartActivityAlarm = true;

    public static final String callUncaughtExceptionIfRejectedExceptionKey = "callUncaughtExceptionIfRejectedException";
    public static final boolean defaultCallUncaughtRejected = false;
    public static final String callUncaughtExceptionIfNeedsRestartAppKey = "callUncaughtExceptionIfNeedsRestartApp";
    public static final boolean defaultCallUncaughtNeedsRestart = false;

    public static final String zoomEnabledKey = "zoomEnabled";
    public static final boolean defaultZoomEnabled = true;

    /**
     * Kept static for the life of the process, which the StaticFieldLeak lint check would
     * otherwise flag. It stays null until fetchRemoteConfig creates it, and every getter tests
     * that null before reading from it.
     */
    @SuppressLint("StaticFieldLeak")
    public static FirebaseRemoteConfig remoteConfigInstance;
    /**
     * Filled once by setDefaultValues, handed to the instance through setDefaultsAsync, and used
     * directly as the fallback when no instance exists or a read fails. The boxed type of each
     * entry fixes which typed getter can read that key from the fallback.
     */
    public static final Map<String, Object> defaultValues = new HashMap<>();
    /**
     * Memoizes typed results per key so repeated getter calls skip the Remote Config lookup.
     * Entries live until applyConfigSettings clears the map, so a value activated in between is
     * not seen by getters for keys already cached. ConcurrentHashMap permits concurrent gets and
     * puts without external locking.
     */
    public static final Map<String, Object> cacheValues = new ConcurrentHashMap<>();

    /**
     * Set only after a successful fetchAndActivate; once true, fetchRemoteConfig and
     * activateRemoteConfig return without work for the rest of the process, and later server
     * changes arrive only through the update listener.
     */
    public static boolean configFetched = false;
    /**
     * True from the moment a fetch starts until its completion callback runs, whatever the
     * outcome; both fetch entry points skip while it is set.
     */
    public static boolean fetchInProgress = false;
    /**
     * Non-null while a real-time update listener is registered. registerConfigUpdateListener
     * returns early while it is set, and the error path nulls it before registering again.
     */
    public static ConfigUpdateListenerRegistration listenerRegistration;


    // Limpiar valores cache
    public static void applyConfigSettings() {
        // Clearing cacheValues first is what makes the getters below, and every later getter call,
        // read the newly activated values instead of memoized old ones; the getters here also
        // refill the cache with the new values. The fetch interval and both version strings are
        // copied into AppPreferences, and the stored port is cleared on each call. Any failure is
        // passed to CrashHandler.recordError and swallowed so the activation callbacks that call
        // this keep going.
        try {
            cacheValues.clear();
            AppPreferences.clearPort();
            AppPreferences.setMinimumFetchInterval(getSetMinimumFetchIntervalInSeconds());
            AppPreferences.setLastVersionRemoteConfig(getLastVersionApp());
            AppPreferences.setLastVersionMandatoryRemoteConfig(getLastVersionAppMandatory());
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    public static void activateRemoteConfig() {
        // Starts a network fetch only when none is running, none has succeeded and WifiHelper
        // reports a connection; otherwise the call does nothing, and without a network no retry is
        // scheduled here.
        if (!fetchInProgress && !configFetched && WifiHelper.isNetworkConnected())
        {
            // Set before the task starts so that a second call arriving during the fetch skips;
            // the completion callback resets it on both success and failure.
            fetchInProgress = true;
            Task<Boolean> fetchActivateTask = remoteConfigInstance.fetchAndActivate();
            fetchActivateTask.addOnCompleteListener(task -> {

                // The callback runs for every completion, so the update listener is registered
                // even after a failed fetch; its own null check stops a duplicate registration.
                fetchInProgress = false;
                // On failure configFetched stays false, so a later fetchRemoteConfig call tries
                // again; on success the cache is rebuilt before configFetched is set.
                if (task.isSuccessful()) {
                    applyConfigSettings();
                    configFetched = true;
                }

                // Registrar el listener sobre la nube
                registerConfigUpdateListener();
            });
        }
    }

    /**
     * Plain read of the flag; false until a fetchAndActivate completes successfully, including
     * while the first fetch is still running.
     */
    public static boolean isConfigFetched() {
        return configFetched;
    }

    public static void fetchRemoteConfig() {
        try {
            // Returns early once a fetch has succeeded or while one is running, so calls from
            // several places start at most one fetch at a time.
            if (configFetched || fetchInProgress) return;

            // Primero se asignan los valores por defecto
            setDefaultValues();

            // Se obtiene el singleton en una sola instancia de la app
            if (remoteConfigInstance == null) {
                // Runs only on the first call: the instance is created and given its settings and
                // defaults before anything activates or reads from it.
                remoteConfigInstance = FirebaseRemoteConfig.getInstance();

                // Obtener el intervalo mínimo de recuperación de valores
                int timeMinutes = AppPreferences.getMinimumFetchInterval();
                // The interval saved by applyConfigSettings in an earlier run is passed as
                // seconds; with 3600, for example, a fetch within an hour of the last successful
                // one returns the cached values instead of contacting the server.
                FirebaseRemoteConfigSettings configSettings  = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(timeMinutes).build();
                remoteConfigInstance.setConfigSettingsAsync(configSettings);
                // defaultValues is complete at this point because setDefaultValues ran above, so
                // the instance can serve these defaults for any key the server has not set. Both
                // setters are asynchronous and are not awaited before the activate call below.
                remoteConfigInstance.setDefaultsAsync(defaultValues);

                // Primero se activan los parámetros ya obtenidos de la nube
                Task<Boolean> activateTask = remoteConfigInstance.activate();
                // Values fetched in an earlier run are activated first, the cache is rebuilt from
                // them, and only then is a network fetch tried, so the app works from the last
                // known config while the fetch runs. This callback runs whether activation
                // succeeded or failed.
                activateTask.addOnCompleteListener(task1 -> {
                    applyConfigSettings();
                    activateRemoteConfig();
                });
            } else {
                // Segundo se obtienen los parámetros en la nube (solo si el periodo configurado de la última captura de valores ya se ha terminado)
                activateRemoteConfig();
            }
    } catch (Throwable ex) {
        // Any error is recorded and swallowed; if it happened before the instance was assigned,
        // the getters keep answering from defaultValues.
        CrashHandler.recordError(ex);
    }
    }

    public static void registerConfigUpdateListener() {
        try {
            // The early return makes this idempotent: activateRemoteConfig calls it after every
            // fetch completion and the error path after each retry delay, but only one listener is
            // kept.
            if (listenerRegistration != null) return;
            // If remoteConfigInstance is still null here, the call throws, the catch below records
            // it and listenerRegistration stays null, so a later call can register.
            listenerRegistration = remoteConfigInstance.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onUpdate(@NonNull ConfigUpdate configUpdate) {

                    // A pushed update is not visible to getters until activated; once activation
                    // completes, reapplyConfigSettings clears and rebuilds the cache, and ads are
                    // started if they were not yet.
                    getRemoteConfigInstance().activate().addOnCompleteListener(task -> {
                        try {
                            reapplyConfigSettings();

                            // Both conditions are needed: ads are initialized only once, and only
                            // when a current activity is known to supply the application context
                            // that initAds receives.
                            if (!AdsManager.getMobileAdsInitialized() && CrashHandler.currentActivity != null)
                                AdsManager.initAds(CrashHandler.currentActivity.getApplicationContext());

                        } catch (Throwable ex) {
                            CrashHandler.recordError(ex);
                        }
                    });
                }

                @Override
                public void onError(@NonNull FirebaseRemoteConfigException error) {
                    // Retries after 10000 ms on the main looper. The stale registration is removed
                    // and nulled first, because registerConfigUpdateListener returns early while
                    // the field is set. A new error schedules another retry, so attempts repeat
                    // every 10 seconds while errors continue.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (getListenerRegistration() != null) {
                            getListenerRegistration().remove();
                            setListenerRegistration(null);
                        }
                        registerConfigUpdateListenerAgain();
                    }, 10000);
                }
            });
        }
        catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    /**
     * Returns the shared instance, or null before fetchRemoteConfig has created it.
     */
    public static FirebaseRemoteConfig getRemoteConfigInstance() {
        return remoteConfigInstance;
    }

    public static ConfigUpdateListenerRegistration getListenerRegistration() {
        return listenerRegistration;
    }

    /**
     * Used by the error path to null the field after removing the old registration, which reopens
     * registerConfigUpdateListener.
     */
    public static void setListenerRegistration(ConfigUpdateListenerRegistration registration) {
        listenerRegistration = registration;
    }

    /**
     * Called from the delayed retry in onError; behaves exactly like registerConfigUpdateListener,
     * including its early return when a registration exists.
     */
    public static void registerConfigUpdateListenerAgain() {
        registerConfigUpdateListener();
    }

    /**
     * Called after a pushed update is activated; same effect as applyConfigSettings, clearing the
     * cache and saving the fetch interval and version strings again.
     */
    public static void reapplyConfigSettings() {
        applyConfigSettings();
    }

    @SuppressWarnings("unused")
    public static Boolean getNeedsConfigurePassword() {
        // Like every typed getter below, this reads through a shared typed read, so the first call
        // after a cache clear queries the instance and later calls return the memoized value until
        // the next clear.
        return getBooleanValue(needsConfigurePasswordForConnectionFromInternetWebKey);
    }
    public static int getTimeoutReadServer() {
        // Default 15000 via defaultTimeoutReadServer; a server value is narrowed to int on first
        // read.
        return getIntValue(timeoutReadServerKey);
    }
    public static int getTimeMinutesTrimMemoryTime() {
        // Default 30 via defaultTrimMemoryMinutes.
        return getIntValue(timeMinutesTrimMemoryTimeKey);
    }

    @SuppressWarnings("unused")
    public static String getUserIdBlocked() {
        return getStringValue(userIdBlockedKey);
    }
    @SuppressWarnings("unused")
    public static String getPcr() {
        return getStringValue(pcrKey);
    }
    @SuppressWarnings("unused")
    public static String getPtr() {
        return getStringValue(ptrKey);
    }
    @SuppressWarnings("unused")
    public static int getTimeoutWakeLock() {
        // Default 86400000, returned unchanged since it fits in an int.
        return getIntValue(timeoutWakeLockKey);
    }
    @SuppressWarnings("unused")
    public static boolean isWakeLockLegacyEnabled() {
        return getBooleanValue(wakeLockLegacyEnabledKey);
    }
    @SuppressWarnings("unused")
    public static boolean isWakeLockServiceEnabled() {
        return getBooleanValue(wakeLockServiceEnabledKey);
    }
    @SuppressWarnings("unused")
    public static boolean isWakeLockServiceEnabledWhenCharging() {
        return getBooleanValue(wakeLockServiceEnabledWhenChargingKey);
    }
    public static boolean isValidateApp() {
        // Default true, registered directly in setDefaultValues rather than through a named
        // constant.
        return getBooleanValue(validateAppKey);
    }
    @SuppressWarnings("unused")
    public static boolean isEnabledAdmobBanner() {
        return getBooleanValue(enabledAdmobBannerKey);
    }
    public static boolean isEnabledAdmobBannerLargeAnchoredAdaptiveBannerAdSize() { return getBooleanValue(enabledAdmobBannerLargeAnchoredKey); }
    public static boolean isEnabledAdmobBannerRectangle() {
        return getBooleanValue(enabledAdmobBannerRectangleKey);
    }
    @SuppressWarnings("unused")
    public static boolean isEnabledAdmobBannerRectangleVisibilityCheck() {
        return getBooleanValue(enabledAdmobBannerRectangleVisibilityCheckKey);
    }
    @SuppressWarnings("unused")
    public static boolean isOpenAppClientEnabled() {
        return getBooleanValue(openAppClientEnabledKey);
    }
    public static boolean getEnabledApplovin() {
        // Default true via defaultEnabledApplovin.
        return getBooleanValue(enabledApplovinKey);
    }
    public static boolean isEnabledApplovinInterstitial() {
        return getBooleanValue(enabledApplovinInterstitialKey);
    }
    @SuppressWarnings("unused")
    public static boolean isDisableInterstitialAppLovinIfIsServer() {
        return getBooleanValue(disableInterstitialAppLovinIfIsServerKey);
    }
    /**
     * Default false, unlike the AppLovin-specific flag above, whose default is true.
     */
    public static boolean isDisableInterstitialIfIsServer() { return getBooleanValue(disableInterstitialIfIsServerKey); }
    @SuppressWarnings("unused")
    public static String getBannerActivitiesEnabled() {
        // Default is the clientActivitySuffix text, registered in setDefaultValues.
        return getStringValue(bannerActivitiesEnabledKey);
    }
    public static String getBannerActiveClientActivity() {
       // No empty-value fallback here, unlike getBannerAdmobByVariant; an empty server value is
       // returned as it is.
       return getStringValue(bannerActiveClientActivityKey);
    }
    public static String getBannerCollapsibleClientActivity() {
        return getStringValue(bannerCollapsibleClientActivityKey);
    }
    public static String getBannerPassiveClientActivity() {
        return getStringValue(bannerPassiveClientActivityKey);
    }
    @SuppressWarnings("unused")
    public static String getBannerRectangleActiveClientActivity() {
        return getStringValue(bannerRectangleActiveClientActivityKey);
    }
    @SuppressWarnings("unused")
    public static String getBannerRectanglePassiveClientActivity() {
        return getStringValue(bannerRectanglePassiveClientActivityKey);
    }

    public static String getRewardedId() {
        return getStringValue(rewardedIdKey);
    }
    public static String getRewardedOfferId() { return getStringValue(rewardedOfferIdKey); }
    @SuppressWarnings("unused")
    public static String getOpenAppId() {
        return getStringValue(openAppIdKey);
    }

    @SuppressWarnings("unused")
    public static String getCloudUrl() {
        return getStringValue(cloudUrlKey);
    }
    @SuppressWarnings("unused")
    public static String getCloudIp() {
        return getStringValue(cloudIpKey);
    }
    @SuppressWarnings("unused")
    public static String getCloudDefaultNodeJsUrl() {
        return getStringValue(cloudDefaultNodeJsUrlKey);
    }
    public static int getSetMinimumFetchIntervalInSeconds() {
        // Read by applyConfigSettings on each activation to save the interval into AppPreferences;
        // default 3600.
        return getIntValue(setMinimumFetchIntervalInSecondsKey);
    }

    @SuppressWarnings("unused")
    public static String getLastVersionApp() { return getStringValue(lastVersionAppKey);
    }

    @SuppressWarnings("unused")
    public static String getLastVersionAppMandatory() {
        return getStringValue(lastVersionAppMandatoryKey);
    }

    @SuppressWarnings("unused")
    public static int getLastVersionAppSdkUpdatable() {
        // Default is the API level constant held in defaultLastVersionAppSdk.
        return getIntValue(lastVersionAppSdkUpdatableKey);
    }

    @SuppressWarnings("unused")
    public static String getInterstitialId() {
        return getStringValue(interstitialIdKey);
    }
    @SuppressWarnings("unused")
    public static String getInterstitialApplovin() {
        return getStringValue(interstitialApplovinKey);
    }
    @SuppressWarnings("unused")
    public static String getIntersticialServerActivityAdmob() {
        // Reads the private key, whose default is registered at the end of setDefaultValues.
        return getStringValue(intersticialServerActivityAdmobKey);
    }

    @SuppressWarnings("unused")
    public static String getDisableApplovinInVersion() {
        return getStringValue(disableApplovinInVersionKey);
    }
    @SuppressWarnings("unused")
    public static String getDisableAdmobInVersion() {
        return getStringValue(disableAdmobInVersionKey);
    }
    public static String getDisableAdsInVersion() {
        // Default is defaultDisableAdsInVersion; no parsing is done here, the raw string is
        // returned.
        return getStringValue(disableAdsInVersionKey);
    }

    public static int getTimeHoursElapsedToTryPremiumAgain() {
        // Default 48.
        return getIntValue(timeHoursElapsedToTryPremiumAgainKey);
    }
    public static int getTimeMinutesElapsedToShowInterstitial() { return getIntValue(timeMinutesElapsedToShowInterstitialKey); }
    public static int getTimeMinutesElapsedToShowInterstitialAppLovin() {
        return getIntValue(timeMinutesElapsedToShowInterstitialAppLovinKey);
    }
    /**
     * Default 43200 minutes.
     */
    public static int getTimeMinutesElapsedToShowRewardedOffer() { return getIntValue(timeMinutesElapsedToShowRewardedOfferKey); }
    public static int getShowRewardedOfferActivityClientOpened() {
        return getIntValue(showRewardedOfferActivityClientOpenedKey);
    }
    public static int getTimeMinutesElapsedToShowAppOpenClient() {
        return getIntValue(timeMinutesElapsedToShowAppOpenClientKey);
    }
    public static int getTimeMinutesElapsedToShowSecondAppOpenClient() {
        return getIntValue(timeMinutesElapsedToShowSecondAppOpenClientKey);
    }
    public static int getTimeElapsedToShowBannerAfterClick() {
        return getIntValue(timeElapsedToShowBannerAfterClickKey);
    }
    public static int getTimeMinutesShouldKillAppIfAppOpenedTooMuchTime() {
        // Default 1440 minutes.
        return getIntValue(timeMinutesShouldKillAppIfAppOpenedTooMuchTimeKey);
    }
    public static boolean isEnableChangePort() {
        return getBooleanValue(enableChangePortKey);
    }
    public static boolean isUseHttpsByDefault() { return getBooleanValue(useHttpsByDefaultKey); }
    public static String getUrlDownloadBlacklistIps() { return getStringValue(urlDownloadBlacklistIPsKey); }

    public static boolean isSc0() {
        return getBooleanValue(sc0Key);
    }
    public static String getSc1() {
        // Read as a string, while its neighbours sc_0 and sc_2 are read as booleans.
        return getStringValue(sc1Key);
    }
    @SuppressWarnings("unused")
    public static boolean isSc2() {
        return getBooleanValue(sc2Key);
    }

    /**
     * Default ADAPTATIVE for this key and the tablet and phone-landscape keys that follow.
     */
    public static String getBannerAdsTypePhonePortrait() { return getStringValue(bannerAdsTypePhonePortraitKey); }
    @SuppressWarnings("unused")
    public static String getBannerAdsTypeTabletPortrait() {
        return getStringValue(bannerAdsTypeTabletPortraitKey);
    }
    public static String getBannerAdsTypePhoneLandscape() {
        return getStringValue(bannerAdsTypePhoneLandscapeKey);
    }
    @SuppressWarnings("unused")
    public static String getBannerAdsTypeTabletLandscape() {
        return getStringValue(bannerAdsTypeTabletLandscapeKey);
    }
    public static String getBannerAdsTypePhonePortraitServerActivity() {
        return getStringValue(bannerAdsTypePhonePortraitServerActivityKey);
    }
    public static String getBannerAdsTypePhoneLandscapeServerActivity() {
        // Default BANNER, unlike the portrait server-activity key above, which defaults to
        // ADAPTATIVE.
        return getStringValue(bannerAdsTypePhoneLandscapeServerActivityKey);
    }
    @SuppressWarnings("unused")
    public static String getBannerAdsTypeTabletPortraitServerActivity() { return getStringValue(bannerAdsTypeTabletPortraitServerActivityKey); }
    @SuppressWarnings("unused")
    public static String getBannerAdsTypeTabletLandscapeServerActivity() { return getStringValue(bannerAdsTypeTabletLandscapeServerActivityKey); }

    public static int getBannerAdsPadding() {
        // Default 0.
        return getIntValue(bannerAdsPaddingKey);
    }
    @SuppressWarnings("unused")
    public static boolean isScreenSaverEnabledDefault() { return getBooleanValue(screenSaverEnabledDefaultKey); }

    @SuppressWarnings("unused")
    public static boolean isEnabledAdsWhenPoorConnection() { return getBooleanValue(enabledAdsWhenPoorConnectionKey); }

    @SuppressWarnings("unused")
    public static String getBannerRectangleAdsType() {
        return getStringValue(bannerRectangleAdsTypeKey);
    }

    @SuppressWarnings("unused")
    public static boolean isEnabledInterstitialOnExit() { return getBooleanValue(enabledInterstitialOnExitKey); }

    @SuppressWarnings("unused")
    public static boolean isEnabledRewardedOfferInClient() { return getBooleanValue(enabledRewardedOfferInClientKey); }
    @SuppressWarnings("unused")
    public static int getRewardMinutesRewardedOffer() { return getIntValue(rewardMinutesRewardedOfferKey); }
    @SuppressWarnings("unused")
    public static int getRewardMinutesPremiumActivity() { return getIntValue(rewardMinutesPremiumActivityKey); }

    @SuppressWarnings("unused")
    public static boolean isEnableAdsPrivacySettings() { return getBooleanValue(enableAdsPrivacySettingsKey); }
    @SuppressWarnings("unused")
    public static boolean isEnableAdsPrivacySettingsGdpr() { return getBooleanValue(enableAdsPrivacySettingsGdprKey); }
    @SuppressWarnings("unused")
    public static boolean isEnableAdsPrivacySettingsUs() { return getBooleanValue(enableAdsPrivacySettingsUsKey); }
    @SuppressWarnings("unused")
    public static int getMaximumTimeInSecondsUntilDisconnect() { return getIntValue(maximumTimeInSecondsUntilDisconnectKey); }
    @SuppressWarnings("unused")
    public static int getMinutesToRecoverAdaptativeInitial() { return getIntValue(minutesToRecoverAdaptativeInitialKey); }
    @SuppressWarnings("unused")
    public static int getMinutesToRecoverAdaptativeRefill() { return getIntValue(minutesToRecoverAdaptativeRefillKey); }
    @SuppressWarnings("unused")
    public static int getMinutesToRecoverRectangleInitial() { return getIntValue(minutesToRecoverRectangleInitialKey); }
    @SuppressWarnings("unused")
    public static int getMinutesToRecoverRectangleRefill() { return getIntValue(minutesToRecoverRectangleRefillKey); }

    public static boolean isEnabledPassiveBanner() { return getBooleanValue(enabledPassiveBannerKey); }
    public static boolean isEnabledPassiveBannerRectangle() { return getBooleanValue(enabledPassiveBannerRectangleKey); }
    public static int getTimeMinutesToShowPassiveBanner() { return getIntValue(timeMinutesToShowPassiveBannerKey); }
    public static int getTimeMinutesToShowPassiveBannerRectangle() { return getIntValue(timeMinutesToShowPassiveBannerRectangleKey); }

    /**
     * Defaults for the four banner tier getters: 3, 5, 6 and 15; the rectangle getters below share
     * the same numbers.
     */
    public static int getBannerConsecutiveFailuresThreshold1() { return getIntValue(bannerConsecutiveFailuresThreshold1Key); }
    public static int getBannerRecoveryTimeMinutes1() { return getIntValue(bannerRecoveryTimeMinutes1Key); }
    public static int getBannerConsecutiveFailuresThreshold2() { return getIntValue(bannerConsecutiveFailuresThreshold2Key); }
    public static int getBannerRecoveryTimeMinutes2() { return getIntValue(bannerRecoveryTimeMinutes2Key); }
    public static int getBannerRectangleConsecutiveFailuresThreshold1() { return getIntValue(bannerRectangleConsecutiveFailuresThreshold1Key); }
    public static int getBannerRectangleRecoveryTimeMinutes1() { return getIntValue(bannerRectangleRecoveryTimeMinutes1Key); }
    public static int getBannerRectangleConsecutiveFailuresThreshold2() { return getIntValue(bannerRectangleConsecutiveFailuresThreshold2Key); }
    public static int getBannerRectangleRecoveryTimeMinutes2() { return getIntValue(bannerRectangleRecoveryTimeMinutes2Key); }

    public static boolean isCollapsibleBannerEnabled() { return getBooleanValue(collapsibleBannerEnabledKey); }
    public static int getTimeMinutesElapsedToShowCollapsibleBanner() { return getIntValue(timeMinutesElapsedToShowCollapsibleBannerKey); }

    /**
     * Autoboxes the primitive from getBooleanValue, so the returned Boolean is never null.
     */
    public static Boolean getCallUncaughtExceptionIfNeedsRestartApp() {
        return getBooleanValue(callUncaughtExceptionIfNeedsRestartAppKey); }
    public static Boolean getCallUncaughtExceptionIfRejectedException() {
        return getBooleanValue(callUncaughtExceptionIfRejectedExceptionKey); }

    /**
     * Looks up the memoized value first, otherwise asks the instance and memoizes what it returns.
     * With no instance, on an OutOfMemoryError (dropped without recording) or on any other
     * Throwable (recorded), control falls to defaultValues. cacheValues is keyed by name only, so
     * a key read earlier through another typed getter holds a value of that type; the cast then
     * throws, the error is recorded and the default is returned. A key with no entry in
     * defaultValues yields null from this fallback.
     */
    public static String getStringValue(String key) {
        if (remoteConfigInstance != null) {
            try {
                Object value = cacheValues.get(key);
                if (value == null) {
                    value = remoteConfigInstance.getString(key);
                    // The entry stays until applyConfigSettings clears the map, even if the
                    // instance activates newer values meanwhile.
                    cacheValues.put(key,  value);
                }
                return (String)value;
            } catch (OutOfMemoryError ignored) {
            } catch (Throwable ex) {
                CrashHandler.recordError(ex);
            }
        }
        // setDefaultValues returns at once when the map is already filled, so calling it here
        // costs only a check; it also covers reads made before fetchRemoteConfig has run.
        setDefaultValues();
        return (String)defaultValues.get(key);
    }
    /**
     * Same flow as getStringValue, but the long from getLong is narrowed to int before caching: a
     * server value of 3000000000 exceeds the int range and becomes -1294967296, keeping only the
     * low 32 bits. The fallback unboxes the default, so a key needs an Integer entry in
     * defaultValues.
     */
    public static int getIntValue(String key) {
        if (remoteConfigInstance != null) {
            try {
                Object value = cacheValues.get(key);
                if (value == null) {
                    value = (int)remoteConfigInstance.getLong(key);
                    cacheValues.put(key,  value);
                }
                // Unboxes the cached Integer; a cached value of another type fails this cast and
                // takes the catch path to the default.
                return (int)value;
            } catch (OutOfMemoryError ignored) {
            } catch (Throwable ex) {
                CrashHandler.recordError(ex);
            }
        }
        setDefaultValues();
        return (int)defaultValues.get(key);
    }
    /**
     * Same cache, instance, default order as getStringValue, memoizing the Boolean from
     * getBoolean; the fallback unboxes, so the key needs a Boolean entry in defaultValues.
     */
    public static boolean getBooleanValue(String key) {
        if (remoteConfigInstance != null) {
            try {
                Object value = cacheValues.get(key);
                if (value == null) {
                    value = remoteConfigInstance.getBoolean(key);
                    cacheValues.put(key,  value);
                }
                return (boolean)value;
            } catch (OutOfMemoryError ignored) {
            } catch (Throwable ex) {
                CrashHandler.recordError(ex);
            }
        }
        setDefaultValues();
        return (boolean)defaultValues.get(key);
    }
    /**
     * Tries the key with a hyphen and the language tag appended, then the plain key when that
     * yields an empty string. With tag es the lookup is VideoBabyCamDemo-es, which
     * setDefaultValues registers; with a tag that has no entry anywhere, the plain key answers. If
     * the plain key is also empty, the empty string is returned, not the literal. These reads
     * bypass cacheValues, so each call queries the instance. The literal returned for a null
     * instance or an error equals the default registered under the plain key.
     */
    @SuppressWarnings("unused")
    public static String getVideoBabyCamDemo() {
        if (remoteConfigInstance == null) return "_v8_hwk98Ug";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoBabyCamDemo-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoBabyCamDemo");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "_v8_hwk98Ug";
        }
    }
    /**
     * Same lookup as getVideoBabyCamDemo; only the plain key has a registered default, so the
     * language-specific key yields a value only when the server supplies one.
     */
    public static String getVideoBabyCamChromecast() {
        if (remoteConfigInstance == null) return "W-2PBScRtqY";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoBabyCamChromecast-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoBabyCamChromecast");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "W-2PBScRtqY";
        }
    }
    /**
     * Same lookup; setDefaultValues registers both an es entry and the plain key, with the same
     * value.
     */
    public static String getVideoWiFiDirect() {
        if (remoteConfigInstance == null) return "ulRFxgz4Xcw";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoWiFiDirect-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoWiFiDirect");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "ulRFxgz4Xcw";
        }
    }
    /**
     * Same lookup; only the plain key has a registered default.
     */
    public static String getVideoWiFiDirectManual() {
        if (remoteConfigInstance == null) return "2O6Ei7xXC88";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoWiFiDirectManual-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoWiFiDirectManual");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "2O6Ei7xXC88";
        }
    }
    /**
     * Same lookup; an es entry and the plain key are both registered, with the same value.
     */
    public static String getVideoWiFiDirectHotspot() {
        if (remoteConfigInstance == null) return "0_RVVoKt8Vs";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoWiFiDirectHotspot-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoWiFiDirectHotspot");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "0_RVVoKt8Vs";
        }
    }
    /**
     * The keys end in upper-case QR, matching setDefaultValues; the method name's spelling has no
     * effect on the lookup.
     */
    public static String getVideoWiFiDirectHotspotQr() {
        if (remoteConfigInstance == null) return "aWzcnw009Hg";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoWiFiDirectHotspotQR-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoWiFiDirectHotspotQR");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "aWzcnw009Hg";
        }
    }
    /**
     * Same lookup; only the plain key has a registered default.
     */
    public static String getVideoBabyCamWeb() {
        if (remoteConfigInstance == null) return "oAwzYoybOK4";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoBabyCamWeb-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoBabyCamWeb");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "oAwzYoybOK4";
        }
    }
    /**
     * Same lookup; only the plain key has a registered default.
     */
    public static String getVideoUPnP() {
        if (remoteConfigInstance == null) return "yRvxv0Z3NpE";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoUPnP-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoUPnP");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "yRvxv0Z3NpE";
        }
    }
    /**
     * Same lookup; only the plain key has a registered default.
     */
    public static String getVideoOpenPortsManually() {
        if (remoteConfigInstance == null) return "BpQQSdKc5mY";
        try {
            String languageTag = AppConstants.getLanguageTag();
            String value = remoteConfigInstance.getString("VideoOpenPortsManually-" + languageTag);
            if (value.isEmpty()) value = remoteConfigInstance.getString("VideoOpenPortsManually");
            return value;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "BpQQSdKc5mY";
        }
    }

    public static String getBannerAdmob() {
        return getStringValue("bannerAdmob");
    }
    public static String getBannerAdmobDefault() {
        return getStringValue("bannerAdmobDefault");
    }
    @SuppressWarnings("unused")
    public static String getBannerAutoAdmob() {
        return getStringValue("bannerAutoAdmob");
    }
    /**
     * Appends the caller's suffix to bannerAdmob and falls back to bannerAdmobDefault when the
     * result is null or empty. With suffix MainActivity the key bannerAdmobMainActivity has its
     * own default. With QrScannerActivity the value "-" is not empty, so "-" is returned rather
     * than the default. With no instance and an unknown suffix, getStringValue returns null from
     * defaultValues, and TextUtils.isEmpty sends that to the default too.
     */
    public static String getBannerAdmobByVariant(String key) {
        String value = getStringValue("bannerAdmob" + key);
        if (TextUtils.isEmpty(value))
            value = getStringValue("bannerAdmobDefault");
        return value;
    }
    @SuppressWarnings("unused")
    public static String getBannerFullAdmob() { return getStringValue("bannerFullAdmob"); }
    @SuppressWarnings("unused")
    public static String getBannerRectangleAdmobClientActivity() {
        return getStringValue("bannerRectangleAdmobClientActivity");
    }
    /**
     * Reads bannerNoFloorAdmobKey, whose default is defaultBannerNoFloorAdmob.
     */
    public static String getBannerNoFloorAdmob() { return getStringValue(bannerNoFloorAdmobKey); }
    public static String getBannerNoFloorRectangleAdmob() { return getStringValue(bannerNoFloorRectangleAdmobKey); }
    @SuppressWarnings("unused")
    public static String getBannerHalfPageAdmobClientActivity() {
        return getStringValue("bannerHalfPageAdmobClientActivity");
    }
    @SuppressWarnings("unused")
    public static String getBannerInlineAdaptativeAdmob() { return getStringValue("bannerInlineAdaptativeAdmob"); }
    @SuppressWarnings("unused")
    public static String getBannerWideSkyscraperAdmob() {
        return getStringValue("bannerWideSkyscraperAdmob");
    }
    @SuppressWarnings("unused")
    public static String getBannerAdaptativeAdmob() {
        return getStringValue("bannerAdaptativeAdmob");
    }
    @SuppressWarnings("unused")
    public static String getBannerSmartAdmob() {
        return getStringValue("bannerSmartAdmob");
    }
    @SuppressWarnings("unused")
    public static String getBannerLargeAdmob() {
        return getStringValue("bannerLargeAdmob");
    }
    @SuppressWarnings("unused")
    public static String getBannerLeaderboardAdmob() {
        return getStringValue("bannerLeaderboardAdmob");
    }

    public static int getCallDeviceConnectivityCommandScheduler() {
        // Default 16 via defaultCommandSchedulerInterval.
        return getIntValue(callDeviceConnectivityCommandSchedulerKey);
    }

    public static boolean isReviewPlayStoreLibEnabled() {
        return getBooleanValue(reviewPlayStoreLibEnabledKey);
    }
    public static boolean isNativeReviewEnabled() {
        return getBooleanValue(nativeReviewEnabledKey);
    }
    public static int getNativeReviewDaysCooldown() {
        // Default 120.
        return getIntValue(nativeReviewDaysCooldownKey);
    }
    public static String getNoSendThisExceptionsToCrashlytics() {
        // Returns the whole "##"-joined string; by default it names nine entries.
        return getStringValue(noSendThisExceptionsToCrashlyticsKey);
    }
    public static String getUrlGetIPv6() { return getStringValue(urlGetIPv6Key); }
    /**
     * The default path keeps its {uuid} placeholder as written.
     */
    public static String getCloudServiceDeviceConnectivity() { return getStringValue(cloudServiceDeviceConnectivityKey); }
    public static String getCloudServiceDeviceName() { return getStringValue(cloudServiceDeviceNameKey); }
    public static String getBlackListAds() { return getStringValue(blackListAdsKey); }
    @SuppressWarnings("unused")
    public static boolean isEnableNotificationAppClosedInBackground() { return getBooleanValue(enableNotificationAppClosedInBackgroundKey); }
    @SuppressWarnings("unused")
    public static boolean isEnableTurnOnScreenOnForError() { return getBooleanValue(enableTurnOnScreenOnForErrorKey); }
    @SuppressWarnings("unused")
    public static boolean isEnableBannerServerActivity() { return getBooleanValue(enableBannerServerActivityKey); }
    @SuppressWarnings("unused")
    public static boolean isStartActivityWithAlarmManagerWhenMicroError() { return getBooleanValue(startActivityWithAlarmManagerWhenMicroErrorKey); }
    @SuppressWarnings("unused")
    public static boolean isZoomEnabled() {
        return getBooleanValue(zoomEnabledKey);
    }

    /**
     * Fills defaultValues once: the isEmpty check makes every later call a no-op, which lets each
     * getter fallback call it cheaply. The boxed type of every value fixes the key's type for the
     * fallback casts: Integer for int getters, Boolean for boolean getters, String for string
     * getters. fetchRemoteConfig calls it before setDefaultsAsync, so the instance receives the
     * complete map.
     */
    public static void setDefaultValues() {
        if (!defaultValues.isEmpty()) return;
        defaultValues.put(validateAppKey, true);
        defaultValues.put(pcrKey, "");
        defaultValues.put(ptrKey, "");
        defaultValues.put(userIdBlockedKey, "");
        defaultValues.put(timeoutWakeLockKey, defaultTimeoutWakeLock);
        defaultValues.put(wakeLockLegacyEnabledKey, defaultWakeLockLegacy);
        defaultValues.put(wakeLockServiceEnabledKey, defaultWakeLockService);
        defaultValues.put(wakeLockServiceEnabledWhenChargingKey, defaultWakeLockServiceWhenCharging);
        defaultValues.put(setMinimumFetchIntervalInSecondsKey, defaultFetchInterval);
        defaultValues.put(lastVersionAppKey, "");
        defaultValues.put(lastVersionAppMandatoryKey, "");
        defaultValues.put(lastVersionAppSdkUpdatableKey, defaultLastVersionAppSdk);
        // When the JVM system property is set, its value replaces the built-in cloud default;
        // otherwise the constant is stored.
        defaultValues.put(cloudUrlKey, System.getProperty("babycam.cloud.url", defaultCloudUrl));
        defaultValues.put(cloudIpKey, System.getProperty("babycam.cloud.url", defaultCloudIp));
        defaultValues.put(cloudDefaultNodeJsUrlKey, System.getProperty("babycam.cloud.url", defaultNodeJsUrl));
        // The connectivity and device-name paths are stored as given; the IPv6 lookup address
        // follows them.
        defaultValues.put(cloudServiceDeviceConnectivityKey, connectivityPathTemplate);
        defaultValues.put(cloudServiceDeviceNameKey, devicePathName);
        defaultValues.put(urlGetIPv6Key, ipv6PublicIpUrl);
        defaultValues.put(callDeviceConnectivityCommandSchedulerKey, defaultCommandSchedulerInterval);
        defaultValues.put(reviewPlayStoreLibEnabledKey, defaultReviewPlayStoreLibEnabled);
        defaultValues.put(nativeReviewEnabledKey, defaultNativeReviewEnabled);
        defaultValues.put(nativeReviewDaysCooldownKey, defaultNativeReviewDaysCooldown);
        defaultValues.put(enabledAdmobBannerKey, defaultEnabledAdmobBanner);
        defaultValues.put(enabledAdmobBannerLargeAnchoredKey, defaultEnabledAdmobBannerLargeAnchored);
        defaultValues.put(enabledAdmobBannerRectangleKey, defaultEnabledAdmobBannerRectangle);
        defaultValues.put(enabledAdmobBannerRectangleVisibilityCheckKey, defaultEnabledAdmobBannerRectangleVisibility);
        defaultValues.put(interstitialIdKey, defaultInterstitialId);
        defaultValues.put(rewardedIdKey, defaultRewardedId);
        defaultValues.put(rewardedOfferIdKey, defaultRewardedOfferId);
        defaultValues.put(openAppIdKey, defaultOpenAppId);
        defaultValues.put(openAppClientEnabledKey, defaultOpenAppClientEnabled);
        defaultValues.put(enabledApplovinKey, defaultEnabledApplovin);
        defaultValues.put(enabledApplovinInterstitialKey, defaultEnabledApplovinInterstitial);
        defaultValues.put(disableApplovinInVersionKey, defaultDisableApplovinInVersion);
        defaultValues.put(disableAdmobInVersionKey, defaultDisableAdmobInVersion);
        defaultValues.put(disableAdsInVersionKey, defaultDisableAdsInVersion);
        defaultValues.put(interstitialApplovinKey, defaultInterstitialApplovinId);
        defaultValues.put(disableInterstitialAppLovinIfIsServerKey, defaultDisableInterstitialAppLovin);
        defaultValues.put(disableInterstitialIfIsServerKey, defaultDisableInterstitialIfIsServer);
        defaultValues.put(timeHoursElapsedToTryPremiumAgainKey, defaultHoursToTryPremium);
        defaultValues.put(timeMinutesElapsedToShowInterstitialKey, defaultInterstitialMinutes);
        defaultValues.put(timeMinutesElapsedToShowInterstitialAppLovinKey, defaultInterstitialAppLovinMinutes);
        defaultValues.put(timeMinutesElapsedToShowRewardedOfferKey, defaultRewardedOfferMinutes);
        defaultValues.put(showRewardedOfferActivityClientOpenedKey, defaultShowRewardedOfferMinutes);
        defaultValues.put(timeMinutesElapsedToShowAppOpenClientKey, defaultAppOpenMinutes);
        defaultValues.put(timeMinutesElapsedToShowSecondAppOpenClientKey, defaultSecondAppOpenMinutes);
        defaultValues.put(timeElapsedToShowBannerAfterClickKey, defaultBannerAfterClickMinutes);
        defaultValues.put(enableChangePortKey, defaultEnableChangePort);
        defaultValues.put(useHttpsByDefaultKey, defaultUseHttpsByDefault);
        defaultValues.put(urlDownloadBlacklistIPsKey, defaultUrlDownloadBlacklist);
        defaultValues.put(sc0Key, defaultSc0);
        defaultValues.put(sc1Key, defaultSc1);
        defaultValues.put(sc2Key, defaultSc2);
        // Portrait and tablet banner keys default to ADAPTATIVE; the phone and tablet landscape
        // server-activity keys use the two BANNER constants.
        defaultValues.put(bannerAdsTypePhonePortraitKey, defaultAdsTypeAdaptative);
        defaultValues.put(bannerAdsTypeTabletPortraitKey, defaultAdsTypeAdaptativeTwo);
        defaultValues.put(bannerAdsTypePhoneLandscapeKey, defaultAdsTypeAdaptativeThree);
        defaultValues.put(bannerAdsTypeTabletLandscapeKey, defaultAdsTypeAdaptativeFour);
        defaultValues.put(bannerAdsTypePhonePortraitServerActivityKey, defaultAdsTypeAdaptativeFive);
        defaultValues.put(bannerAdsTypePhoneLandscapeServerActivityKey, defaultAdsTypeBanner);
        defaultValues.put(bannerAdsTypeTabletPortraitServerActivityKey, defaultAdsTypeAdaptativeSix);
        defaultValues.put(bannerAdsTypeTabletLandscapeServerActivityKey, defaultAdsTypeBanner2);
        defaultValues.put(bannerRectangleAdsTypeKey, defaultAdsTypeMediumRectangle);
        defaultValues.put(bannerAdsPaddingKey, defaultBannerAdsPadding);
        defaultValues.put(startActivityWithAlarmManagerWhenMicroErrorKey, defaultStartActivityAlarm);
        defaultValues.put(enableBannerServerActivityKey, defaultEnableBannerServerActivity);
        defaultValues.put(enableTurnOnScreenOnForErrorKey, defaultEnableTurnOnScreenOnForError);
        defaultValues.put(noSendThisExceptionsToCrashlyticsKey, defaultNoSendExceptionsList);
        defaultValues.put(needsConfigurePasswordForConnectionFromInternetWebKey, defaultNeedsConfigurePassword);
        defaultValues.put(callUncaughtExceptionIfRejectedExceptionKey, defaultCallUncaughtRejected);
        defaultValues.put(callUncaughtExceptionIfNeedsRestartAppKey, defaultCallUncaughtNeedsRestart);
        defaultValues.put(timeoutReadServerKey, defaultTimeoutReadServer);
        defaultValues.put(timeMinutesShouldKillAppIfAppOpenedTooMuchTimeKey, defaultKillAppMinutes);
        defaultValues.put(timeMinutesTrimMemoryTimeKey, defaultTrimMemoryMinutes);
        defaultValues.put(blackListAdsKey, defaultBlackListAds);
        defaultValues.put(bannerNoFloorAdmobKey, defaultBannerNoFloorAdmob);
        defaultValues.put(bannerCollapsibleClientActivityKey, defaultBannerCollapsibleClientActivity);
        defaultValues.put(bannerActiveClientActivityKey, defaultBannerActiveClientActivity);
        defaultValues.put(bannerPassiveClientActivityKey, defaultBannerPassiveClientActivity);
        defaultValues.put(bannerRectangleActiveClientActivityKey, defaultBannerRectangleActiveClientActivity);
        defaultValues.put(bannerRectanglePassiveClientActivityKey, defaultBannerRectanglePassiveClientActivity);
        defaultValues.put(bannerNoFloorRectangleAdmobKey, defaultBannerNoFloorRectangle);
        // The clientActivitySuffix text serves as the default for bannerActivitiesEnabledKey.
        defaultValues.put(bannerActivitiesEnabledKey, clientActivitySuffix);
        defaultValues.put(collapsibleBannerEnabledKey, defaultCollapsibleBannerEnabled);
        defaultValues.put(timeMinutesElapsedToShowCollapsibleBannerKey, defaultCollapsibleBannerMinutes);
        defaultValues.put(enabledPassiveBannerKey, defaultEnabledPassiveBanner);
        defaultValues.put(enabledPassiveBannerRectangleKey, defaultEnabledPassiveBannerRectangle);
        defaultValues.put(timeMinutesToShowPassiveBannerKey, defaultTimeMinutesToShowPassiveBanner);
        defaultValues.put(timeMinutesToShowPassiveBannerRectangleKey, defaultTimeMinutesToShowPassiveBannerRectangle);
        defaultValues.put(screenSaverEnabledDefaultKey, defaultScreenSaverEnabled);
        defaultValues.put(enabledAdsWhenPoorConnectionKey, defaultEnabledAdsWhenPoorConnection);
        defaultValues.put(enabledInterstitialOnExitKey, defaultEnabledInterstitialOnExit);
        defaultValues.put(enabledRewardedOfferInClientKey, defaultEnabledRewardedOfferInClient);
        defaultValues.put(rewardMinutesRewardedOfferKey, defaultRewardMinutesRewardedOffer);
        defaultValues.put(rewardMinutesPremiumActivityKey, defaultRewardMinutesPremiumActivity);
        defaultValues.put(enableAdsPrivacySettingsKey, defaultEnableAdsPrivacySettings);
        defaultValues.put(enableAdsPrivacySettingsGdprKey, defaultEnableAdsPrivacyGdpr);
        defaultValues.put(enableAdsPrivacySettingsUsKey, defaultEnableAdsPrivacyUs);
        defaultValues.put(maximumTimeInSecondsUntilDisconnectKey, defaultMaximumTimeUntilDisconnect);
        defaultValues.put(minutesToRecoverAdaptativeInitialKey, defaultMinutesToRecoverAdaptativeInitial);
        defaultValues.put(minutesToRecoverAdaptativeRefillKey, defaultMinutesToRecoverAdaptativeRefill);
        defaultValues.put(minutesToRecoverRectangleInitialKey, defaultMinutesRectangleInitial);
        defaultValues.put(minutesToRecoverRectangleRefillKey, defaultMinutesRectangleRefill);

        // The four banner tier defaults; the rectangle tier block below registers the same numbers
        // under its own keys.
        defaultValues.put(bannerConsecutiveFailuresThreshold1Key, defaultConsecutiveFailuresThreshold1);
        defaultValues.put(bannerRecoveryTimeMinutes1Key, defaultRecoveryTimeMinutes1);
        defaultValues.put(bannerConsecutiveFailuresThreshold2Key, defaultConsecutiveFailuresThreshold2);
        defaultValues.put(bannerRecoveryTimeMinutes2Key, defaultRecoveryTimeMinutes2);

        defaultValues.put(bannerRectangleConsecutiveFailuresThreshold1Key, defaultRectangleConsecutiveFailuresThreshold1);
        defaultValues.put(bannerRectangleRecoveryTimeMinutes1Key, defaultRectangleRecoveryTimeMinutes1);
        defaultValues.put(bannerRectangleConsecutiveFailuresThreshold2Key, defaultRectangleConsecutiveFailuresThreshold2);
        defaultValues.put(bannerRectangleRecoveryTimeMinutes2Key, defaultRectangleRecoveryMinutes2);
        defaultValues.put(enableNotificationAppClosedInBackgroundKey, defaultEnableNotificationAppClosed);
        defaultValues.put(zoomEnabledKey, defaultZoomEnabled);

        // Demo default
        defaultValues.put("VideoBabyCamDemo-es", "iQf-Tj2oU4I");
        // Language-specific entries are what getVideoBabyCamDemo tries first; a language with no
        // entry falls back to the plain key on the next line.
        defaultValues.put("VideoBabyCamDemo-pt", "muxRS0RkYfM");
        defaultValues.put("VideoBabyCamDemo-ru", "pzr5Ad8iEbw");
        defaultValues.put("VideoBabyCamDemo", "_v8_hwk98Ug");
        // Chromecast default
        defaultValues.put("VideoBabyCamChromecast", "W-2PBScRtqY");
        // WiFiDirect default
        defaultValues.put("VideoWiFiDirect-es", "ulRFxgz4Xcw");
        // The plain WiFiDirect key repeats the value of its es entry, so both lookups agree when
        // the server sets neither.
        defaultValues.put("VideoWiFiDirect", "ulRFxgz4Xcw");
        defaultValues.put("VideoWiFiDirectManual", "2O6Ei7xXC88");
        defaultValues.put("VideoWiFiDirectHotspotQR", "aWzcnw009Hg");
        defaultValues.put("VideoWiFiDirectHotspot-es", "0_RVVoKt8Vs");
        defaultValues.put("VideoWiFiDirectHotspot", "0_RVVoKt8Vs");
        // BabyCam Web
        defaultValues.put("VideoBabyCamWeb", "oAwzYoybOK4");
        // UPnP
        defaultValues.put("VideoUPnP", "yRvxv0Z3NpE");
        // Open manually
        defaultValues.put("VideoOpenPortsManually", "BpQQSdKc5mY");

        // ADMOB
        defaultValues.put("bannerAdmobClientActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Keys formed as bannerAdmob plus an activity-name suffix are the ones
        // getBannerAdmobByVariant builds.
        defaultValues.put("bannerAdmobClientChooseActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmobClientSearchActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmobDefault", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmobLullabyActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmobMainActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // "-" is not empty, so getBannerAdmobByVariant returns it for this suffix instead of
        // falling back to bannerAdmobDefault.
        defaultValues.put("bannerAdmobQrScannerActivity", "-");
        defaultValues.put("bannerAdmobServerActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmobWiFiDirectActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        defaultValues.put("bannerRectangleAdmobClientActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerHalfPageAdmobClientActivity", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        defaultValues.put("bannerInlineAdaptativeAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerWideSkyscraperAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        defaultValues.put("bannerAdaptativeAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerSmartAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerLargeAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerFullAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerLeaderboardAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        defaultValues.put("bannerAutoAdmob", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Registers the default for the private key read by getIntersticialServerActivityAdmob.
        defaultValues.put(intersticialServerActivityAdmobKey, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
}
