/*
 * Reports ad consent outcomes and ad lifecycle events to CrashHandler through static methods that
 * share no state of their own. Most methods pass CrashHandler.recordError a new Exception whose
 * message starts with the event name, often followed by AppConstants.getStoredKey(), and also log
 * an analytics event under that same name. Load methods instead set a custom value under an
 * "aaa_ads_" key and log an event. Every load-error method records an Exception only when the
 * failure text matches none of a list of connectivity and TLS phrases, which keeps such failures
 * out of recorded errors.
 */
package com.obmevia.babycam.utils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import unnamed.AppConstants;
import unnamed.CrashHandler;

public class UtilsFirebaseEventAds {
    /**
     * The stored key is appended after a space, so the recorded message reads "consentKO <key>",
     * while the analytics event carries only the name.
     */
    public static void consentKO() {
        CrashHandler.recordError(new Exception("consentKO " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentKO");
    }

    public static void consentOKAfterKO() {
        CrashHandler.recordError(new Exception("consentOKAfterKO " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentOKAfterKO");
    }

    public static void consentOK() {
        CrashHandler.recordError(new Exception("consentOK " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentOK");
    }

    /**
     * The Settings and US Settings variants repeat the same two calls, and only the reported name
     * differs, so a new variant needs the same string in both the exception text and the event
     * name.
     */
    public static void consentKOSettings() {
        CrashHandler.recordError(new Exception("consentKOSettings " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentKOSettings");
    }

    public static void consentOKAfterKOSettings() {
        CrashHandler.recordError(new Exception("consentOKAfterKOSettings " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentOKAfterKOSettings");
    }

    public static void consentOKSettings() {
        CrashHandler.recordError(new Exception("consentOKSettings " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentOKSettings");
    }

    public static void consentKOUSSettings() {
        CrashHandler.recordError(new Exception("consentKOUSSettings " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentKOUSSettings");
    }

    public static void consentOKUSSettings() {
        CrashHandler.recordError(new Exception("consentOKUSSettings " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("consentOKUSSettings");
    }

    /**
     * The error text sits between the name and the stored key. For example, error "timeout" gives
     * "onConsentInfoUpdateFailure timeout <key>", and the analytics event omits both.
     */
    public static void onConsentInfoUpdateFailure(String error) {
        CrashHandler.recordError(new Exception("onConsentInfoUpdateFailure " + error + " " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("onConsentInfoUpdateFailure");
    }

    //Admob
    public static void bannerAdmobLoadError(LoadAdError adError) {
        // The event is logged before the filter, so every banner load failure is counted even when
        // no error is recorded.
        CrashHandler.logAnalyticsEvent("bannerAdmobLoadError");
        // Only the first two phrases are matched after toLowerCase(). The rest are case-sensitive,
        // so "connection refused" in lower case is not filtered and gets recorded, while "Unable
        // To Resolve Host x" is filtered. adError and its message must be non-null, since
        // getMessage() is dereferenced in each check.
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
            && !adError.getMessage().toLowerCase().contains("failed to connect")
            && !adError.getMessage().contains("SSL handshake aborted")
            && !adError.getMessage().contains("Handshake failed")
            && !adError.getMessage().contains("Failure in SSL library")
            && !adError.getMessage().contains("Trust anchor for certification path not found")
            && !adError.getMessage().contains("Connection refused")
            && !adError.getMessage().contains("Connection closed by peer")
            && !adError.getMessage().contains("unexpected end of stream")
            && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
            && !adError.getMessage().contains("Network error")) {
            // Worked example: code 3 with message "No fill." passes every check and is recorded as
            // "bannerAdmobLoadError 3 No fill.", and no stored key is added here.
            CrashHandler.recordError(new Exception("bannerAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
        }
    }

    public static void bannerAdmobClick() {
        CrashHandler.recordError(new Exception("bannerAdmobClick " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("bannerAdmobClick");
    }

    public static void bannerRectangleAdmobLoadError(LoadAdError adError) {
        CrashHandler.logAnalyticsEvent("bannerRectangleAdmobLoadError");
        // This phrase list duplicates the one in bannerAdmobLoadError, so a phrase added to one is
        // not applied to the other.
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
        && !adError.getMessage().toLowerCase().contains("failed to connect")
        && !adError.getMessage().contains("SSL handshake aborted")
        && !adError.getMessage().contains("Handshake failed")
        && !adError.getMessage().contains("Failure in SSL library")
        && !adError.getMessage().contains("Trust anchor for certification path not found")
        && !adError.getMessage().contains("Connection refused")
        && !adError.getMessage().contains("Connection closed by peer")
        && !adError.getMessage().contains("unexpected end of stream")
        && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
        && !adError.getMessage().contains("Network error")) {
            CrashHandler.recordError(new Exception("bannerRectangleAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
        }
    }

    public static void bannerRectangleAdmobClick() {
        // Unlike bannerAdmobClick, the message carries only the name and no stored key.
        CrashHandler.recordError(new Exception("bannerRectangleAdmobClick"));
        CrashHandler.logAnalyticsEvent("bannerRectangleAdmobClick");
    }

    public static void interstitialAdmobLoad() {
        // Sets the key's value to the fixed text "load" to mark that a load started, and no error
        // is recorded for a load.
        CrashHandler.setCustomValue("aaa_ads_interstitialAdmobLoad", "load");
        CrashHandler.logAnalyticsEvent("interstitialAdmobLoad");
    }

    public static void interstitialAdmobLoadError(LoadAdError adError) {
        // The custom value holds "<code> <message>" for every failure, including those the filter
        // below skips, so the error text is stored even when no Exception is recorded.
        CrashHandler.setCustomValue("aaa_ads_interstitialAdmobLoadError", adError.getCode() + " " + adError.getMessage());
        CrashHandler.logAnalyticsEvent("interstitialAdmobLoadError");
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
                && !adError.getMessage().toLowerCase().contains("failed to connect")
                && !adError.getMessage().contains("SSL handshake aborted")
                && !adError.getMessage().contains("Handshake failed")
                && !adError.getMessage().contains("Failure in SSL library")
                && !adError.getMessage().contains("Trust anchor for certification path not found")
                && !adError.getMessage().contains("Connection refused")
                && !adError.getMessage().contains("Connection closed by peer")
                && !adError.getMessage().contains("unexpected end of stream")
                && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
                && !adError.getMessage().contains("Network error")) {
            CrashHandler.recordError(new Exception("interstitialAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
        }
    }

    public static void interstitialAdmobDisplayFailed(AdError adError) {
        // Display failures are not filtered. getCause() is concatenated as is, and when it is
        // null, string concatenation writes "null", giving for example
        // "interstitialAdmobDisplayFailed 1 msg domain null".
        CrashHandler.recordError(new Exception("interstitialAdmobDisplayFailed " + adError.getCode() + " " + adError.getMessage() + " " + adError.getDomain() + " " + adError.getCause()));
        CrashHandler.logAnalyticsEvent("interstitialAdmobDisplayFailed");
    }

    public static void interstitialAdmobClick() {
        CrashHandler.recordError(new Exception("interstitialAdmobClick " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("interstitialAdmobClick");
    }

    public static void rewardedAdmobLoad() {
        CrashHandler.setCustomValue("aaa_ads_rewardedAdmobLoad", "load");
        CrashHandler.logAnalyticsEvent("rewardedAdmobLoad");
    }

    public static void rewardedAdmobLoadError(LoadAdError adError) {
        // Same store, log, then filter sequence as interstitialAdmobLoadError, with keys and names
        // for rewarded ads.
        CrashHandler.setCustomValue("aaa_ads_rewardedAdmobLoadError",adError.getCode() + " " + adError.getMessage());
        CrashHandler.logAnalyticsEvent("rewardedAdmobLoadError");
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
                && !adError.getMessage().toLowerCase().contains("failed to connect")
                && !adError.getMessage().contains("SSL handshake aborted")
                && !adError.getMessage().contains("Handshake failed")
                && !adError.getMessage().contains("Failure in SSL library")
                && !adError.getMessage().contains("Trust anchor for certification path not found")
                && !adError.getMessage().contains("Connection refused")
                && !adError.getMessage().contains("Connection closed by peer")
                && !adError.getMessage().contains("unexpected end of stream")
                && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
                && !adError.getMessage().contains("Network error")) {
            CrashHandler.recordError(new Exception("rewardedAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
        }
    }

    public static void rewardedAdmobClick() {
        CrashHandler.recordError(new Exception("rewardedAdmobClick " + AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("rewardedAdmobClick");
    }

    public static void openAppAdmobLoad() {
        CrashHandler.setCustomValue("aaa_ads_openAppAdmobLoad", "load");
        CrashHandler.logAnalyticsEvent("openAppAdmobLoad");
    }

    public static void openAppAdmobLoadError(LoadAdError adError) {
        CrashHandler.setCustomValue("aaa_ads_openAppAdmobLoadError", adError.getCode() + " " + adError.getMessage());
        CrashHandler.logAnalyticsEvent("openAppAdmobLoadError");
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
                && !adError.getMessage().toLowerCase().contains("failed to connect")
                && !adError.getMessage().contains("SSL handshake aborted")
                && !adError.getMessage().contains("Handshake failed")
                && !adError.getMessage().contains("Failure in SSL library")
                && !adError.getMessage().contains("Trust anchor for certification path not found")
                && !adError.getMessage().contains("Connection refused")
                && !adError.getMessage().contains("Connection closed by peer")
                && !adError.getMessage().contains("unexpected end of stream")
                && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
                && !adError.getMessage().contains("Network error")) {
            CrashHandler.recordError(new Exception("openAppAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
        }
    }

    /**
     * Records the display failure but logs no analytics event, unlike
     * interstitialAdmobDisplayFailed.
     */
    public static void openAppAdmobDisplayFailed(AdError adError) {
        CrashHandler.recordError(new Exception("openAppAdmobDisplayFailed " + adError.getCode() + " " + adError.getMessage() + " " + adError.getDomain() + " " + adError.getCause()));
    }

    public static void openAppAdmobShowClient() {
        // Only logs an analytics event; no error is recorded and the stored key is not read.
        CrashHandler.logAnalyticsEvent("openAppAdmobShowClient");
    }

    public static void openAppAdmobClickClient() {
        CrashHandler.recordError(new Exception("openAppAdmobClickClient"));
        CrashHandler.logAnalyticsEvent("openAppAdmobClickClient");
    }

    public static void rewardedOfferAdmobYes() {
        // The name reported here is "rewardedOffer", not the method name, for both the recorded
        // error and the analytics event.
        CrashHandler.recordError(new Exception("rewardedOffer"));
        CrashHandler.logAnalyticsEvent("rewardedOffer");
    }

    public static void rewardedOfferAdmobNo() {
        CrashHandler.recordError(new Exception("rewardedOfferAdmobNo"));
        CrashHandler.logAnalyticsEvent("rewardedOfferAdmobNo");
    }

    public static void rewardedOfferTriedPremium() {
        CrashHandler.recordError(new Exception("rewardedOfferTriedPremium"));
        CrashHandler.logAnalyticsEvent("rewardedOfferTriedPremium");
    }

    public static void rewardedOfferAdmobLoadAdmobLoadError(LoadAdError adError) {
        // No event is logged before the filter. The analytics event is logged only together with
        // the recorded error, so a filtered network failure leaves just this custom value.
        CrashHandler.setCustomValue("aaa_ads_rewardedOfferAdmobLoadAdmobLoadError", adError.getCode() + " " + adError.getMessage());
        if (!adError.getMessage().toLowerCase().contains("unable to resolve host")
                && !adError.getMessage().toLowerCase().contains("failed to connect")
                && !adError.getMessage().contains("SSL handshake aborted")
                && !adError.getMessage().contains("Handshake failed")
                && !adError.getMessage().contains("Failure in SSL library")
                && !adError.getMessage().contains("Trust anchor for certification path not found")
                && !adError.getMessage().contains("Connection refused")
                && !adError.getMessage().contains("Connection closed by peer")
                && !adError.getMessage().contains("unexpected end of stream")
                && !adError.getMessage().contains("Unable to obtain a JavascriptEngine")
                && !adError.getMessage().contains("Network error")) {
            CrashHandler.recordError(new Exception("rewardedOfferAdmobLoadAdmobLoadError " + adError.getCode() + " " + adError.getMessage()));
            CrashHandler.logAnalyticsEvent("rewardedOfferAdmobLoadAdmobLoadError");
        }
    }

    public static void rewardedOfferAdmobLoad() {
        CrashHandler.setCustomValue("aaa_ads_rewardedOfferAdmobLoad", "load");
        CrashHandler.logAnalyticsEvent("rewardedOfferAdmobLoad");
    }

    //Applovin
    public static void interstitialApplovinLoad() {
        CrashHandler.setCustomValue("aaa_ads_interstitialApplovinLoad", "load");
        CrashHandler.logAnalyticsEvent("interstitialApplovinLoad");
    }

    public static void interstitialApplovinLoadError(String code) {
        CrashHandler.setCustomValue("aaa_ads_interstitialApplovinLoadError", code);
        // Applovin failures arrive as a String, and code must be non-null. Only "failed to connect
        // to" is matched after lowercasing, and no analytics event is logged. For example, "Read
        // timed out" matches "timed out" and is skipped, while "TIMEOUT" matches neither "timeout"
        // nor "timed out" and is recorded as "interstitialApplovinLoadError TIMEOUT".
        if (!code.contains("MAX returned")
                && !code.toLowerCase().contains("failed to connect to")
                && !code.contains("Unable to resolve host")
                && !code.contains("Trust anchor for certification path not found")
                && !code.contains("timed out")
                && !code.contains("timeout")
                && !code.contains("Connection refused")
                && !code.contains("Connection reset")
                && !code.contains("connection closed")
                && !code.contains("Software caused connection abort")
                && !code.contains("No route to host")
                && !code.contains("SSL handshake")
                && !code.contains("Handshake failed")
                && !code.contains("not verified")
                && !code.contains("unexpected end of stream")
                && !code.contains("Connection closed by peer")) {
            CrashHandler.recordError(new Exception("interstitialApplovinLoadError " + code));
        }
    }

    public static void interstitialApplovinClick() {
        CrashHandler.recordError(new Exception("interstitialApplovinClick "+ AppConstants.getStoredKey()));
        CrashHandler.logAnalyticsEvent("interstitialApplovinClick");
    }

    public static void interstitialApplovinDisplayFailed(String code) {
        // Recorded without filtering, with the failure text appended after the name.
        CrashHandler.recordError(new Exception("interstitialApplovinDisplayFailed " + code));
        CrashHandler.logAnalyticsEvent("interstitialApplovinDisplayFailed");
    }
}
