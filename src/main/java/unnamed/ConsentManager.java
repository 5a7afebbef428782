/*
 * Coordinates ad consent through Google's User Messaging Platform and the IAB consent strings it
 * stores in default shared preferences, then starts ads and releases waiting work. The state lives
 * in static fields shared by every activity. requestConsent queues callbacks and moves IDLE to
 * REQUESTING_UPDATE, requestConsentInfo fetches the update, showConsentForm moves to SHOWING_FORM,
 * and flushPending ends in READY, where it starts ads and submits the queued callbacks. A delayed
 * main-thread check releases callbacks early if the update stalls. After the form closes,
 * handleConsentResult judges the choice, and a decline leads to showRetryDialog, which can start
 * the cycle again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.SplashScreenActivity;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.premium.PremiumActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.settings.SettingsActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

public class ConsentManager {

    /**
     * How long the timeout check waits before releasing queued callbacks without an update, and
     * how long the progress dialog stays up meanwhile.
     */
    public static final long SHORT_DELAY_MS = 5000;
    /**
     * Minimum gap of 30 000 ms between requests started by maybeRequestConsent, measured from
     * lastRequestTime.
     */
    public static final long REQUEST_INTERVAL_MS = 30 * 1000;

    public enum ConsentState {
        IDLE,
        REQUESTING_UPDATE,
        SHOWING_FORM,
        READY
    }

    /**
     * Moves from IDLE through REQUESTING_UPDATE and SHOWING_FORM to READY; only
     * maybeRequestConsent and the retry button set it back to IDLE, which is what lets a new
     * update start.
     */
    public static ConsentState state = ConsentState.IDLE;
    /**
     * Work waiting for consent; flushPending and the timeout check each submit a copy of it to the
     * thread pool and then clear it.
     */
    public static final List<Runnable> pendingCallbacks = new ArrayList<>();
    /**
     * Once true, maybeRequestConsent stops asking again; it is set when no form is needed, after
     * timeouts, and once the form closes.
     */
    public static boolean consentSkipped = false;
    /**
     * Remembers a decline, so a later acceptance logs the after-decline event and shows a toast.
     */
    public static boolean consentDeclined = false;
    /**
     * True after a successful update; a failed update that did not time out clears it, so
     * maybeRequestConsent retries once the device is online.
     */
    public static boolean consentInfoReady = false;
    /**
     * After any failed update, later calls to requestConsent use a zero delay.
     */
    public static boolean updateFailed = false;
    /**
     * Set by the retry button so that requestConsentInfo shows the form even when no client or
     * server UUID is stored.
     */
    public static boolean resetPending = false;
    public static long lastRequestTime = 0;
    /**
     * Set by the timeout check while the update is still pending; until flushPending clears it,
     * requestConsent runs callbacks at once.
     */
    @Getter
    public static boolean timedOut = false;

    /**
     * Finishes a cycle. The READY check turns repeat calls from the several completion paths into
     * no-ops, so ads start and callbacks are submitted once per cycle. With a null activity only
     * the state, the flag and the callbacks are handled. Errors are recorded and not passed to the
     * caller.
     */
    public static void flushPending(CustomActivity activity) {
        try {
            if (state == ConsentState.READY) return;
            if (activity != null) {
                activity.hideProgressDialog();
            }
            state = ConsentState.READY;
            timedOut = false;
            if (activity != null) {
                AdsManager.initAds(activity.getApplicationContext());
            }
            // Callbacks run on the thread pool, not on this thread.
            for (Runnable r : new ArrayList<>(pendingCallbacks)) {
                ThreadPoolHelper.submitTask(r);
            }
            pendingCallbacks.clear();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * False when neither the GDPR nor a US-state regime applies according to the stored IAB
     * values; otherwise true unless hasConsent finds consent.
     */
    public static boolean requiresConsent(Context context) {
        if (!isGdprApplies(context) && !isUsStateApplies(context)) {
            return false;
        }
        return !hasConsent(context);
    }

    /**
     * Offers to retry consent or go premium after a decline. When fromSettings is false, both
     * cancelling the dialog and failing to build it end in flushPending, so queued work is
     * released.
     */
    public static void showRetryDialog(CustomActivity activity, boolean fromSettings) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.consent_dialog_title)
                    .setMessage(R.string.consent_dialog_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.consent_dialog_retry, (dialog, which) -> {
                        try {
                            // Resetting the UMP data, setting IDLE and setting resetPending lets
                            // requestConsent start a new update, unless timedOut is set, and makes
                            // requestConsentInfo show the form again.
                            UserMessagingPlatform.getConsentInformation(activity).reset();
                            consentSkipped = false;
                            state = ConsentState.IDLE;
                            resetPending = true;
                            requestConsent(activity, null);
                        } catch (Throwable t) {
                            CrashHandler.recordError(t);
                        }
                    })
                    .setNegativeButton(R.string.consent_dialog_premium, (dialog, which) -> {
                        try {
                            UserMessagingPlatform.getConsentInformation(activity).reset();
                            // On the splash screen the premium choice sets AppState.restartPending
                            // and releases the queue instead of opening PremiumActivity.
                            if (activity instanceof SplashScreenActivity) {
                                AppState.restartPending = true;
                                flushPending(activity);
                            } else {
                                Intent intent = new Intent(activity, PremiumActivity.class);
                                activity.startActivity(intent);
                            }
                        } catch (Throwable t) {
                            CrashHandler.recordError(t);
                        }
                    })
                    .setOnCancelListener(dialog -> {
                        if (!fromSettings) {
                            flushPending(activity);
                        }
                    })
                    .show();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            if (!fromSettings) flushPending(activity);
        }
    }

    public static void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // On an error whose message mentions loading or a timeout, the stored UMP data is reset
        // and any failure to reset is ignored; the listener then gets the error, which is null on
        // success.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                String msg = formError.getMessage().toLowerCase();
                if (msg.contains("loading") || msg.contains("timed out")) {
                    try {
                        UserMessagingPlatform.getConsentInformation(activity).reset();
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (listener != null) {
                listener.onConsentFormDismissed(formError);
            }
        });
    }

    /**
     * Missing keys read as empty strings, so every flag check on them is false. Under GDPR the
     * result comes only from the TCF strings. Under a US-state regime, an opt-out signal returns
     * false before falling back to canRequestAds, which also decides when neither regime applies.
     */
    public static boolean hasConsent(Context context) {
        if (isGdprApplies(context)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String pc = prefs.getString("IABTCF_PurposeConsents", "");
            String vc = prefs.getString("IABTCF_VendorConsents", "");
            String vl = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            String pl = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
            boolean hasVendorConsent = hasFlagAt(vc, 755);
            boolean hasVendorLI = hasFlagAt(vl, 755);
            // Needs position 1 of the purpose consents together with vendor 755's consent, and for
            // each of positions 2, 7, 9 and 10 either legitimate interest or consent. Example: pc
            // "1111111111", pl empty, vc with '1' at 755: position 1 passes, and each later
            // position falls back to pc, so the result is true.
            return hasAllPurposes(Collections.singletonList(1), pc, hasVendorConsent) && hasAllVendors(Arrays.asList(2, 7, 9, 10), pc, pl, hasVendorConsent, hasVendorLI);
        } else if (isUsStateApplies(context)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String gppStr = prefs.getString("IABGPP_HDR_GppString", "");
            // A BVQV substring in either the GPP header string or the section 7 string counts as
            // no consent.
            if (!TextUtils.isEmpty(gppStr) && gppStr.contains("BVQV")) {
                return false;
            }
            String usStr = prefs.getString("IABGPP_7_String", "");
            if (!TextUtils.isEmpty(usStr) && usStr.contains("BVQV")) {
                return false;
            }
            String usPrivacyStr = prefs.getString("IABUSPrivacy_String", "");
            // A third character of 'Y' in the US privacy string also means no consent; strings
            // shorter than three characters are skipped.
            if (!TextUtils.isEmpty(usPrivacyStr) && usPrivacyStr.length() >= 3 && usPrivacyStr.charAt(2) == 'Y') {
                return false;
            }
        }
        return UserMessagingPlatform.getConsentInformation(context).canRequestAds();
    }

    /**
     * Fetches the UMP consent update; each outcome, errors included, ends in either
     * showConsentForm or flushPending.
     */
    public static void requestConsentInfo(CustomActivity activity) {
        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            // A decline recorded more than 5 days ago resets the UMP data so consent can be asked
            // again; -1 means no decline is recorded.
            if (AppPreferences.getUserNotAcceptedGdprConsentTime() != -1L && AppUtils.isOlderThanDays(AppPreferences.getUserNotAcceptedGdprConsentTime(), 5)) {
                consentInformation.reset();
            }

            long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        consentInfoReady = true;
                        // Clears the stored timeout flag, one of the two conditions that make
                        // requestConsent skip its delay.
                        AppPreferences.setUmpTimedOut(false);
                        try {
                            if (consentInformation.isConsentFormAvailable()) {
                                boolean noUuid = TextUtils.isEmpty(AppPreferences.getUuidClient()) && TextUtils.isEmpty(AppPreferences.getUuidServer());
                                // The form is shown only when the status is REQUIRED and either a
                                // UUID is stored or resetPending is set. Example: REQUIRED, no
                                // UUIDs, resetPending false leads to a flush without
                                // consentSkipped, so maybeRequestConsent may ask again once a UUID
                                // exists.
                                if ((noUuid && !resetPending) || consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                                    if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                                        consentSkipped = true;
                                    }
                                    flushPending(activity);
                                    return;
                                }
                                // Cleared here so that the retry override covers a single form
                                // display.
                                resetPending = false;
                                showConsentForm(activity);
                                return;
                            }
                            // With no form available there is nothing to ask, so later
                            // maybeRequestConsent calls stop.
                            consentSkipped = true;
                            flushPending(activity);
                        } catch (Throwable t) {
                            CrashHandler.recordError(t);
                            flushPending(activity);
                        }
                    },
                    formError -> {
                        // A timed-out update counts as skipped, is stored and resets the UMP data;
                        // other errors clear consentInfoReady instead. Both cases end the cycle.
                        updateFailed = true;
                        String msg = formError.getMessage().toLowerCase();
                        if (msg.contains("timed out")) {
                            consentSkipped = true;
                            AppPreferences.setUmpTimedOut(true);
                            try {
                                UserMessagingPlatform.getConsentInformation(activity).reset();
                            } catch (Throwable ignored) {
                            }
                        } else {
                            consentInfoReady = false;
                        }
                        flushPending(activity);
                    }
            );
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            flushPending(activity);
        }
    }

    /**
     * Asks again from a finished cycle, no more than once per REQUEST_INTERVAL_MS, and only when a
     * client or server UUID exists or an earlier update failed and the network is now up. Example:
     * READY, no UUIDs, consentInfoReady false and online leads to IDLE and then requestConsent.
     */
    public static void maybeRequestConsent(CustomActivity activity) {
        if (consentSkipped || AppUtils.hasActivePremium() || AppUtils.isLowRamDevice2() || AppState.alarmScheduled) {
            return;
        }
        // For example, a request 12 000 ms ago gives 12 000 < 30 000, so nothing happens.
        if (System.currentTimeMillis() - lastRequestTime < REQUEST_INTERVAL_MS) {
            return;
        }
        if (state != ConsentState.READY) {
            return;
        }
        boolean hasUuid = !TextUtils.isEmpty(AppPreferences.getUuidClient()) || !TextUtils.isEmpty(AppPreferences.getUuidServer());
        boolean needRetry = WifiHelper.isNetworkConnected() && !consentInfoReady;
        if (!hasUuid && !needRetry) {
            return;
        }
        if (WifiHelper.isNetworkConnected()) {
            state = ConsentState.IDLE;
            requestConsent(activity, null);
        }
    }

    /**
     * Entry point for work that must wait for consent; callback may be null. Premium, low RAM, a
     * scheduled alarm or test mode skip consent, and a finished or timed-out cycle runs the
     * callback at once. Otherwise the callback is queued, and a new update starts only from IDLE;
     * calls made during REQUESTING_UPDATE or SHOWING_FORM only queue.
     */
    public static void requestConsent(CustomActivity activity, Runnable callback) {
        try {
            if (AppUtils.hasActivePremium() || AppUtils.isLowRamDevice2() || AppState.alarmScheduled || AppUtils.isTestMode()) {
                consentSkipped = true;
                state = ConsentState.READY;
                if (callback != null) {
                    ThreadPoolHelper.submitTask(callback);
                }
                // Test mode starts ads here because this path never reaches flushPending.
                if (AppUtils.isTestMode()) {
                    AdsManager.initAds(activity.getApplicationContext());
                }
                return;
            }
            if (state == ConsentState.READY || timedOut) {
                if (callback != null) {
                    ThreadPoolHelper.submitTask(callback);
                }
                return;
            }
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            if (state != ConsentState.IDLE) {
                return;
            }
            lastRequestTime = System.currentTimeMillis();
            state = ConsentState.REQUESTING_UPDATE;
            // After a stored timeout or any failed update the delay is 0, so no progress dialog is
            // shown and the timeout check is posted without waiting; otherwise the delay is 5000
            // ms.
            long delay = (AppPreferences.isUmpTimedOut() || updateFailed) ? 0 : getShortDelayMs();
            // The progress dialog appears only outside the splash, client and server activities,
            // only when no dialog is already showing, and closes after the same delay.
            if (delay > 0 && !(activity instanceof SplashScreenActivity) && !(activity instanceof ClientActivity) && !(activity instanceof ServerActivity)) {
                if (activity.dialog == null) {
                    activity.hideProgressDialog();
                    AlertDialog dialog = activity.showProgressDialog(null, "", false);
                    AppUtils.getMainHandler().postDelayed(() -> DialogUtils2.dismissDialog(activity, dialog, false), delay);
                }
            }
            // If the update is still pending when the delay ends, queued callbacks run without
            // consent and timedOut is set; a later flushPending still starts ads and clears the
            // flag. The failure event is logged only when the delay is not zero.
            AppUtils.getMainHandler().postDelayed(() -> {
                if (state == ConsentState.REQUESTING_UPDATE) {
                    timedOut = true;
                    if (delay != 0) {
                        UtilsFirebaseEventAds.onConsentInfoUpdateFailure("Timeout reached");
                    }
                    activity.hideProgressDialog();
                    for (Runnable r : new ArrayList<>(pendingCallbacks)) {
                        ThreadPoolHelper.submitTask(r);
                    }
                    pendingCallbacks.clear();
                }
            }, delay);
            requestConsentInfo(activity);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public static long getShortDelayMs() {
        return SHORT_DELAY_MS;
    }

    /**
     * Runs when the consent form closes and sets consentSkipped so that maybeRequestConsent stops.
     * It counts as a decline only when a regime applies and hasConsent is false. A GDPR decline is
     * timestamped for the five-day reset in requestConsentInfo, an event is logged (none for a US
     * decline outside settings) and the retry dialog is shown.
     */
    public static void handleConsentResult(CustomActivity activity, boolean fromSettings) {
        consentSkipped = true;
        AppPreferences.setUmpTimedOut(false);
        boolean isGdpr = isGdprApplies(activity);
        boolean isUs = isUsStateApplies(activity);
        if (!hasConsent(activity) && (isGdpr || isUs)) {
            consentDeclined = true;
            if (isGdpr) {
                AppPreferences.setUserNotAcceptedGdprConsentTime(System.currentTimeMillis());
            }
            if (fromSettings) {
                if (isGdpr) {
                    UtilsFirebaseEventAds.consentKOSettings();
                } else {
                    UtilsFirebaseEventAds.consentKOUSSettings();
                }
            } else if (isGdpr) {
                UtilsFirebaseEventAds.consentKO();
            }
            showRetryDialog(activity, fromSettings);
        } else {
            // On acceptance, or when no regime applies, the decline time is cleared. A US
            // acceptance always recreates the activity, and outside settings the queue is
            // released.
            AppPreferences.setUserNotAcceptedGdprConsentTime(-1L);
            if (isUs) {
                UtilsFirebaseEventAds.consentOKUSSettings();
                activity.recreate();
            } else if (fromSettings) {
                if (consentDeclined) {
                    UtilsFirebaseEventAds.consentOKAfterKOSettings();
                    CrashHandler.currentActivity.showToast(AppUtils.getStringSafe(R.string.consent_accepted_message));
                } else {
                    UtilsFirebaseEventAds.consentOKSettings();
                }
                activity.recreate();
            } else {
                if (consentDeclined) {
                    UtilsFirebaseEventAds.consentOKAfterKO();
                    CrashHandler.currentActivity.showToast(AppUtils.getStringSafe(R.string.consent_accepted_message));
                } else {
                    UtilsFirebaseEventAds.consentOK();
                }
            }
            if (!fromSettings) {
                flushPending(activity);
            }
            // Clears ad load failure times and counts recorded before consent.
            BannerAdsActivity.lastBannerFailTime = 0;
            BannerAdsActivity.lastRectangleFailTime = 0;
            BannerAdsActivity.bannerFailCount = 0;
            BannerAdsActivity.rectangleFailCount = 0;
            InterstitialAds.admobFailTime = 0;
            InterstitialAds.applovinFailTime = 0;
            // Only a BannerAdsActivity that is not in the background reloads banner, interstitial
            // and app-open ads at once, on its UI thread.
            if (CrashHandler.currentActivity instanceof BannerAdsActivity) {
                BannerAdsActivity bannerActivity = (BannerAdsActivity) CrashHandler.currentActivity;
                if (!CrashHandler.currentActivity.inBackground) {
                    bannerActivity.runOnUiThread(() -> bannerActivity.reloadAds());
                    bannerActivity.runOnUiThread(() -> InterstitialAds.loadAdmob(false));
                    bannerActivity.runOnUiThread(InterstitialAds::loadApplovin);
                                        bannerActivity.runOnUiThread(AppOpenAdManager::resetAd);
                }
            }
        }
    }

    /**
     * Positions start at 1: "0110" at index 2 reads charAt(1), which is '1', so the result is
     * true; index 5 is past length 4 and gives false; null gives false.
     */
    public static boolean hasFlagAt(String consent, int index) {
        return consent != null && consent.length() >= index && consent.charAt(index - 1) == '1';
    }

    /**
     * True when every listed position is '1' in pc and hasVendor holds; an empty list returns
     * hasVendor.
     */
    public static boolean hasAllPurposes(List<Integer> purposes, String pc, boolean hasVendor) {
        for (int p : purposes) {
            if (!hasFlagAt(pc, p)) {
                return false;
            }
        }
        return hasVendor;
    }

    /**
     * Each position passes through legitimate interest (its flag in pl with hasVl) or through
     * consent (its flag in pc with hasVc). Example: pl "0100000000", hasVl true, pc empty: 2
     * passes, 7 fails on both, so the result is false.
     */
    public static boolean hasAllVendors(List<Integer> vendors, String pc, String pl, boolean hasVc, boolean hasVl) {
        for (int v : vendors) {
            if (!hasFlagAt(pl, v) || !hasVl) {
                if (!hasFlagAt(pc, v) || !hasVc) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isGdprApplies(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so GDPR applies only when the stored value is 1.
        return prefs.getInt("IABTCF_gdprApplies", 0) == 1;
    }

    public static boolean isPrivacyOptionsRequired(Activity activity) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        return info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static boolean isUsStateApplies(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String gppSid = prefs.getString("IABGPP_GppSID", "");
        // True when the stored GPP section ID text contains any of 7 to 12 as a substring; empty
        // or missing text gives false.
        return !TextUtils.isEmpty(gppSid) && (gppSid.contains("7") || gppSid.contains("8") || gppSid.contains("9") || gppSid.contains("10") || gppSid.contains("11") || gppSid.contains("12"));
    }

    /**
     * Client and server activities never show the form and end the cycle as skipped. Closing the
     * form goes to handleConsentResult, with fromSettings true when the current activity is a
     * SettingsActivity. A timed-out load is handled like a timed-out update, and every load error
     * is recorded and releases the queue.
     */
    public static void showConsentForm(CustomActivity activity) {
        state = ConsentState.SHOWING_FORM;
        if (activity instanceof ClientActivity || activity instanceof ServerActivity) {
            consentSkipped = true;
            flushPending(activity);
            return;
        }
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    activity.hideProgressDialog();
                    AppPreferences.setUmpTimedOut(false);
                    consentForm.show(
                            activity,
                            formError -> handleConsentResult(activity, CrashHandler.currentActivity instanceof SettingsActivity)
                    );
                },
                formError -> {
                    if (formError.getMessage().toLowerCase().contains("timed out")) {
                        consentSkipped = true;
                        AppPreferences.setUmpTimedOut(true);
                        try {
                            UserMessagingPlatform.getConsentInformation(activity).reset();
                        } catch (Throwable ignored) {
                        }
                    }
                    CrashHandler.recordError(new Exception("Form Load Error: " + formError.getMessage()));
                    flushPending(activity);
                }
        );
    }
}
