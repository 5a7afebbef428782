/*
 * Reports named app events: most methods record a new Exception whose message is the event name
 * through CrashHandler.recordError, then log an analytics event of the same name through
 * CrashHandler.logAnalyticsEvent. A few differ: babycamPremium only logs the event,
 * wifiDirectNotAvailableIfWiFiConnected only records the exception, several put a detail in the
 * exception message but not the event name, and serverOffline also updates stored counters and
 * interstitial timestamps. Every method is static and the class holds no state of its own.
 */
package com.obmevia.babycam.utils;

import unnamed.AppPreferences;
import unnamed.CrashHandler;

public class UtilsFirebaseEvent {

    /**
     * The Exception is built here, so its recorded stack trace starts in this method with the
     * caller one frame below; the same holds for every reporting method in this class.
     */
    public static void reviewManager() {

        CrashHandler.recordError(new Exception("reviewManager"));
        CrashHandler.logAnalyticsEvent("reviewManager");
    }

    /**
     * Rating outcomes use three methods, so positive, neutral and negative appear as distinct
     * event names rather than one event with a parameter.
     */
    public static void ratePositive() {

        CrashHandler.recordError(new Exception("ratePositive"));
        CrashHandler.logAnalyticsEvent("ratePositive");
    }

    public static void rateNeutral() {

        CrashHandler.recordError(new Exception("rateNeutral"));
        CrashHandler.logAnalyticsEvent("rateNeutral");
    }

    public static void rateNegative() {

        CrashHandler.recordError(new Exception("rateNegative"));
        CrashHandler.logAnalyticsEvent("rateNegative");
    }

    public static void qrConnectionNotFound() {
        CrashHandler.recordError(new Exception("qrConnectionNotFound"));
        CrashHandler.logAnalyticsEvent("qrConnectionNotFound");
    }

    public static void qrConnectionNotFoundNever() {
        CrashHandler.recordError(new Exception("qrConnectionNotFoundNever"));
        CrashHandler.logAnalyticsEvent("qrConnectionNotFoundNever");
    }

    public static void triedBabyCamPremium() {
        CrashHandler.recordError(new Exception("triedBabyCamPremium"));
        CrashHandler.logAnalyticsEvent("triedBabyCamPremium");
    }

    public static void purchasedBabyCamPremium() {
        CrashHandler.recordError(new Exception("purchasedBabyCamPremium"));
        CrashHandler.logAnalyticsEvent("purchasedBabyCamPremium");
    }

    public static void cantConnectAWS() {
        CrashHandler.recordError(new Exception("cantConnectAWS"));
        CrashHandler.logAnalyticsEvent("cantConnectAWS");
    }

    /**
     * The exception message appends whatever AppPreferences.getVersionAppInstalled returns at call
     * time, while the event name stays fixed, so the earlier version is visible only in the
     * recorded error.
     */
    public static void appUpdated() {
        CrashHandler.recordError(new Exception("APP updated to 2.56 from " +
                AppPreferences.getVersionAppInstalled()));
        CrashHandler.logAnalyticsEvent("APP updated to 2.56");
    }

    public static void appInstalled() {
        CrashHandler.recordError(new Exception("APP installed 2.56"));
        CrashHandler.logAnalyticsEvent("APP installed 2.56");
    }

    public static void updateAppNotFoundGooglePlaySDK() {

        CrashHandler.recordError(new Exception("updateAppNotFoundGooglePlaySDK"));
        CrashHandler.logAnalyticsEvent("updateAppNotFoundGooglePlaySDK");
    }

    public static void pushSoundNotReceivedOldVersionServer() {
        CrashHandler.recordError(new Exception("pushSoundNotReceivedOldVersionServer"));
        CrashHandler.logAnalyticsEvent("pushSoundNotReceivedOldVersionServer");
    }

    public static void pushSoundNotReceived() {
        CrashHandler.recordError(new Exception("pushSoundNotReceived"));
        CrashHandler.logAnalyticsEvent("pushSoundNotReceived");
    }

    /**
     * The error text goes into the exception message only: errorBillingClient("5") records
     * "errorBillingClient 5" but logs the event "errorBillingClient", so analytics groups all
     * billing errors together.
     */
    public static void errorBillingClient(String error) {
        CrashHandler.recordError(new Exception("errorBillingClient " + error));
        CrashHandler.logAnalyticsEvent("errorBillingClient");
    }

    public static void purchasedBabyCamPremiumQuery() {

        CrashHandler.recordError(new Exception("purchasedBabyCamPremiumQuery"));
        CrashHandler.logAnalyticsEvent("purchasedBabyCamPremiumQuery");
    }

    /**
     * Unlike its neighbours it logs only the analytics event and records no exception.
     */
    public static void babycamPremium() {
        CrashHandler.logAnalyticsEvent("babycamPremium");
    }

    public static void babyCamPremiumHacked() {
        CrashHandler.recordError(new Exception("babyCamPremiumHacked"));
        CrashHandler.logAnalyticsEvent("babyCamPremiumHacked");

    }

    /**
     * Example: portChanged(8081) records "portChanged 8081" and logs the event "portChanged"; the
     * port number appears only in the recorded error.
     */
    public static void portChanged(int newServerPort) {
        CrashHandler.recordError(new Exception("portChanged " + newServerPort));
        CrashHandler.logAnalyticsEvent("portChanged");
    }

    /**
     * The Parent and Baby recorder variants differ only in name, giving each side its own event.
     */
    public static void isBufferZeroCounterParentRecorder() {
        CrashHandler.recordError(new Exception("isBufferZeroCounterParentRecorder"));
        CrashHandler.logAnalyticsEvent("isBufferZeroCounterParentRecorder");
    }

    public static void isBufferZeroCounterBabyRecorder() {
        CrashHandler.recordError(new Exception("isBufferZeroCounterBabyRecorder"));
        CrashHandler.logAnalyticsEvent("isBufferZeroCounterBabyRecorder");
    }

    /**
     * Records the exception only; no analytics event is logged here.
     */
    public static void wifiDirectNotAvailableIfWiFiConnected() {
        CrashHandler.recordError(new Exception("wifiDirectNotAvailableIfWiFiConnected"));
    }

    public static void openCloud() {
        CrashHandler.recordError(new Exception("openCloud"));
        CrashHandler.logAnalyticsEvent("openCloud");
    }

    public static void closeCloud() {
        CrashHandler.recordError(new Exception("closeCloud"));
        CrashHandler.logAnalyticsEvent("closeCloud");
    }

    public static void initChromecast() {
        CrashHandler.recordError(new Exception("initChromecast"));
        CrashHandler.logAnalyticsEvent("initChromecast");
    }

    /**
     * Upper-case names are passed through unchanged as both the message and the event name.
     */
    public static void STOP_AUDIO_PARENT_ERROR_SERVER() {
        CrashHandler.recordError(new Exception("STOP_AUDIO_PARENT_ERROR_SERVER"));
        CrashHandler.logAnalyticsEvent("STOP_AUDIO_PARENT_ERROR_SERVER");
    }

    public static void dialogTurnOffAndOnWiFiYes() {
        CrashHandler.recordError(new Exception("dialogTurnOffAndOnWiFiYes"));
        CrashHandler.logAnalyticsEvent("dialogTurnOffAndOnWiFiYes");
    }


    /**
     * Each init method maps one way of starting a client or server screen to its own event name,
     * so the path taken can be read from the name alone.
     */
    public static void initClientActivityWiFiDirectHotspot() {
        CrashHandler.recordError(new Exception("initClientActivityWiFiDirectHotspot"));
        CrashHandler.logAnalyticsEvent("initClientActivityWiFiDirectHotspot");
    }

    public static void initServerActivityWiFiDirect() {
        CrashHandler.recordError(new Exception("initServerActivityWiFiDirect"));
        CrashHandler.logAnalyticsEvent("initServerActivityWiFiDirect");
    }

    public static void initClientActivityWiFiDirect() {
        CrashHandler.recordError(new Exception("initClientActivityWiFiDirect"));
        CrashHandler.logAnalyticsEvent("initClientActivityWiFiDirect");
    }

    public static void initClientActivityFromIPv6() {
        CrashHandler.recordError(new Exception("initClientActivityFromIPv6"));
        CrashHandler.logAnalyticsEvent("initClientActivityFromIPv6");
    }

    public static void initClientActivityFromCloud() {
        CrashHandler.recordError(new Exception("initClientActivityFromCloud"));
        CrashHandler.logAnalyticsEvent("initClientActivityFromCloud");
    }

    public static void initClientActivityFrom4GIPv6() {
        CrashHandler.recordError(new Exception("initClientActivityFrom4GIPv6"));
        CrashHandler.logAnalyticsEvent("initClientActivityFrom4GIPv6");
    }

    public static void initClientActivityFrom4G() {
        CrashHandler.recordError(new Exception("initClientActivityFrom4G"));
        CrashHandler.logAnalyticsEvent("initClientActivityFrom4G");
    }

    public static void initClientActivity() {
        CrashHandler.recordError(new Exception("initClientActivity"));
        CrashHandler.logAnalyticsEvent("initClientActivity");
    }

    public static void initClientActivityAfterTryKOs() {
        CrashHandler.recordError(new Exception("initClientActivityAfterTryKOs"));
        CrashHandler.logAnalyticsEvent("initClientActivityAfterTryKOs");
    }

    public static void initClientActivityServiceWithoutActivity() {
        CrashHandler.recordError(new Exception("initClientActivityServiceWithoutActivity"));
        CrashHandler.logAnalyticsEvent("initClientActivityServiceWithoutActivity");
    }

    public static void initServerActivity() {
        CrashHandler.recordError(new Exception("initServerActivity"));
        CrashHandler.logAnalyticsEvent("initServerActivity");
    }

    public static void initServerActivityServiceWithoutActivity() {
        CrashHandler.recordError(new Exception("initServerActivityServiceWithoutActivity"));
        CrashHandler.logAnalyticsEvent("initServerActivityServiceWithoutActivity");
    }

    public static void userHasChangedToPublicIp4GIPv6() {
        CrashHandler.recordError(new Exception("userHasChangedToPublicIp4GIPv6"));
        CrashHandler.logAnalyticsEvent("userHasChangedToPublicIp4GIPv6");
    }

    public static void userHasChangedToPublicIp4G() {
        CrashHandler.recordError(new Exception("userHasChangedToPublicIp4G"));
        CrashHandler.logAnalyticsEvent("userHasChangedToPublicIp4G");
    }

    public static void userHasChangedToCloud() {
        CrashHandler.recordError(new Exception("userHasChangedToCloud"));
        CrashHandler.logAnalyticsEvent("userHasChangedToCloud");
    }

    /**
     * Writes the same timestamp to both interstitial preferences; serverOffline is its only caller
     * in this class.
     */
    private static void setTimeInterstitialShowed(long timeInterstitialApplovinShowed) {
        AppPreferences.setTimeInterstitialShowed(timeInterstitialApplovinShowed);
        AppPreferences.setTimeInterstitialApplovinShowed(timeInterstitialApplovinShowed);
    }

    public static void STOP_AUDIO_ERROR_CLIENT() {
        CrashHandler.recordError(new Exception("STOP_AUDIO_ERROR_CLIENT"));
        CrashHandler.logAnalyticsEvent("STOP_AUDIO_ERROR_CLIENT");
    }

    public static void closeClientActivity() {
        CrashHandler.recordError(new Exception("closeClientActivity"));
        CrashHandler.logAnalyticsEvent("closeClientActivity");
    }

    public static void closeServerActivity() {
        CrashHandler.recordError(new Exception("closeServerActivity"));
        CrashHandler.logAnalyticsEvent("closeServerActivity");
    }


    public static void STOP_AUDIO_PARENT_ERROR_CLIENT() {
        CrashHandler.recordError(new Exception("STOP_AUDIO_PARENT_ERROR_CLIENT"));
        CrashHandler.logAnalyticsEvent("STOP_AUDIO_PARENT_ERROR_CLIENT");
    }

    public static void automaticConnectionNotFound() {
        CrashHandler.recordError(new Exception("automaticConnectionNotFound"));
        CrashHandler.logAnalyticsEvent("automaticConnectionNotFound");
    }

    public static void manualConnectionNotFound() {
        CrashHandler.recordError(new Exception("manualConnectionNotFound"));
        CrashHandler.logAnalyticsEvent("manualConnectionNotFound");
    }

    public static void ipv6ConnectionError() {
        CrashHandler.recordError(new Exception("ipv6ConnectionError"));
        CrashHandler.logAnalyticsEvent("ipv6ConnectionError");
    }

    public static void ipv6InternetProviderDontSupport() {
        CrashHandler.recordError(new Exception("ipv6InternetProviderDontSupport"));
        CrashHandler.logAnalyticsEvent("ipv6InternetProviderDontSupport");
    }


    /**
     * The ServerActivity and ClientActivity variants keep background closures of the two screens
     * apart.
     */
    public static void appClosedInBackgroundServerActivity() {
        CrashHandler.recordError(new Exception("appClosedInBackgroundServerActivity"));
        CrashHandler.logAnalyticsEvent("appClosedInBackgroundServerActivity");
    }

    public static void appClosedInBackgroundClientActivity() {
        CrashHandler.recordError(new Exception("appClosedInBackgroundClientActivity"));
        CrashHandler.logAnalyticsEvent("appClosedInBackgroundClientActivity");
    }

    /**
     * Each call increments the stored offline-error counter and logs activity history, even with a
     * null throwable; the exception and analytics event are sent only when e is non-null.
     */
    public static void serverOffline(Throwable e) {
        AppPreferences.incrementNumErrorsServerOffline();

        CrashHandler.logActivityHistory();
        if (e != null) {
            // The throwable is chained as the cause, so its stack trace travels with the
            // serverOffline record.
            CrashHandler.recordError(new Exception("serverOffline", e));
            CrashHandler.logAnalyticsEvent("serverOffline");
        }
        // Runs on every call, null or not, stamping both interstitial times with the current epoch
        // milliseconds.
        setTimeInterstitialShowed(System.currentTimeMillis());
    }

}
