/*
 * Supplies banner sizes, ad requests and ad unit ids for the app's ads. Most choices read values
 * from RemoteConfigHelper and consent from ConsentManager. Screen-specific banner ids go through a
 * fixed order of checks. Absent ids or those set to "-" fall through to the next candidate, ending
 * at a size-based lookup. The version checks split comma-separated remote lists and look for an
 * exact token.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obmevia.babycam.ads.BannerAdsActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.List;

public class AdConfig {

    /**
     * Fixed 300 x 600 dp size.
     */
    public static final AdSize HALF_PAGE_SIZE = new AdSize(300, 600);
    /**
     * Uses the library's full-width and automatic-height markers, not fixed dp values.
     */
    public static final AdSize ADAPTIVE_BANNER_SIZE = new AdSize(
            AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);

    public static final String TEST_BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String TEST_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    public static final String APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static final String TEST_REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    public static final String TEST_NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
    public static final String SETTINGS_AD_UNIT_ID = "YOUR_SETTINGS_AD_UNIT_ID";
    public static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Compile-time constants, so code reading them has the value inlined and must be recompiled if
     * one changes.
     */
    public static final boolean FEATURE_FLAG_A3 = false;
    public static final boolean FEATURE_FLAG_B = false;
    public static final boolean FEATURE_FLAG_C = false;
    public static final boolean FEATURE_FLAG_D = false;
    public static final boolean FEATURE_FLAG_E = false;
    public static final boolean FEATURE_FLAG_F = false;
    public static final boolean FEATURE_FLAG_G = false;
    public static final boolean FEATURE_FLAG_H = false;
    public static final boolean FEATURE_FLAG_I = false;
    public static final boolean FEATURE_FLAG_J = false;
    public static final boolean FEATURE_FLAG_K = false;
    public static final boolean FEATURE_FLAG_L = false;
    public static final boolean FEATURE_FLAG_M = false;
    public static final boolean FEATURE_FLAG_N = false;

    /**
     * Returns the usable width in dp as the smaller of the window-based width and the
     * configuration's screenWidthDp; for example, 1080 px at density 2.625 gives 411 dp after
     * truncation, and if the configuration says 400, 400 is returned.
     */
    public static int getScreenWidthDp(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int widthPixels;
        // From API 30 the current window bounds are used, so a split-screen window gives its own
        // width rather than the whole display's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = (int) (activity.getWindowManager().getCurrentWindowMetrics().getBounds().width() / displayMetrics.density);
        } else {
            widthPixels = (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        int configWidthDp = activity.getResources().getConfiguration().screenWidthDp;
        return Math.min(widthPixels, configWidthDp);
    }

    public static AdRequest createDefaultAdRequest() {
        return createAdRequestWithOptions(false);
    }

    /**
     * Builds a plain request unless collapsible is asked for, in which case AdMob network extras
     * ask for the banner to collapse toward the bottom.
     */
    public static AdRequest createAdRequestWithOptions(boolean isCollapsible) {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (isCollapsible) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    /**
     * Prefers the large anchored adaptive size when remote config enables it, otherwise the
     * standard anchored adaptive size for the current orientation.
     */
    public static AdSize getAnchoredBannerSize(Activity activity) {
        if (RemoteConfigHelper.isEnabledAdmobBannerLargeAnchoredAdaptiveBannerAdSize()) {
            AdSize largeAdaptiveSize = AdSize.getLargeAnchoredAdaptiveBannerAdSize(
                    activity, getScreenWidthDp(activity));
            // A large size equal to INVALID is not used; the code falls back to the standard
            // anchored size.
            if (!AdSize.INVALID.equals(largeAdaptiveSize)) {
                return largeAdaptiveSize;
            }
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, getScreenWidthDp(activity));
    }

    public static AdSize getInlineBannerSize(Activity activity) {
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, getScreenWidthDp(activity));
    }

    /**
     * Order of choice: without consent the no-floor id; on ClientActivity a collapsible id, then a
     * passive id once the last resume is older than the configured minutes, then an active id;
     * other screens get their variant id; a ClientActivity that found none uses the size-based id.
     */
    public static String getAdUnitIdForScreen(BannerAdsActivity activity, String screenType, AdSizeType currentAdSize, boolean showCollapsibleBanner) {
        if (!ConsentManager.hasConsent(activity)) {
            return RemoteConfigHelper.getBannerNoFloorAdmob();
        }
        if ("ClientActivity".equals(screenType)) {
            if (showCollapsibleBanner) {
                String collapsibleClientActivity = RemoteConfigHelper.getBannerCollapsibleClientActivity();
                // An empty value or "-" counts as unset and lets the next candidate be tried.
                if (!TextUtils.isEmpty(collapsibleClientActivity) && !"-".equals(collapsibleClientActivity)) {
                    return collapsibleClientActivity;
                }
            }
            // With passive banners disabled, neither the passive nor the active id is checked.
            if (RemoteConfigHelper.isEnabledPassiveBanner()) {
                if (AppUtils.isOlderThanMinutes(activity.lastResumeTime, RemoteConfigHelper.getTimeMinutesToShowPassiveBanner())) {
                    String defaultLastVersionAppSdk = RemoteConfigHelper.getBannerPassiveClientActivity();
                    if (!TextUtils.isEmpty(defaultLastVersionAppSdk) && !"-".equals(defaultLastVersionAppSdk)) {
                        return defaultLastVersionAppSdk;
                    }
                }
                String bannerActiveClientActivity = RemoteConfigHelper.getBannerActiveClientActivity();
                if (!TextUtils.isEmpty(bannerActiveClientActivity) && !"-".equals(bannerActiveClientActivity)) {
                    return bannerActiveClientActivity;
                }
            }
        }
        if (!"ClientActivity".equals(screenType)) {
            return RemoteConfigHelper.getBannerAdmobByVariant(screenType);
        }
        // Reached only for ClientActivity when no remote id above was usable.
        return getAdUnitIdForSize(currentAdSize);
    }

    public static boolean isVersionAllowedA() {
        // The -1 limit keeps trailing empty entries; matching is on whole tokens, so "2.55,2.56"
        // blocks but " 2.56" with a space does not.
        List<String> disabledVersions = Arrays.asList(RemoteConfigHelper.getDisableAdmobInVersion().split(",", -1));
        return !disabledVersions.contains("2.56");
    }

    public static boolean isVersionAllowedB() {
        // The user's uid in the blacklist blocks ads before the version list is checked.
        List<String> blockedVersions = Arrays.asList(RemoteConfigHelper.getBlackListAds().split(",", -1));
        if (blockedVersions.contains(AppPreferences.getUid()))
            return false;
        else {

            List<String> disabledVersions = Arrays.asList(RemoteConfigHelper.getDisableAdsInVersion().split(",", -1));
            return !disabledVersions.contains("2.56");
        }
    }

    public static boolean isVersionAllowedC() {
        List<String> temporaryDisabledVersions = Arrays.asList(RemoteConfigHelper.getDisableApplovinInVersion().split(",", -1));
        // Even when the version is not listed, the result still depends on the remote enabled
        // flag.
        if (temporaryDisabledVersions.contains("2.56"))
            return false;
        else
            return RemoteConfigHelper.getEnabledApplovin();
    }

    /**
     * Maps each size type to its remote id; a size type with no case gets the default id, and a
     * null size throws NullPointerException from the switch.
     */
    public static String getAdUnitIdForSize(AdSizeType size) {
        switch (size) {
            case MEDIUM_RECTANGLE:
                return RemoteConfigHelper.getBannerRectangleAdmobClientActivity();
            case HALF_PAGE:
                return RemoteConfigHelper.getBannerHalfPageAdmobClientActivity();
            case WIDE_SKYSCRAPER:
                return RemoteConfigHelper.getBannerWideSkyscraperAdmob();
            case LEADERBOARD:
                return RemoteConfigHelper.getBannerLeaderboardAdmob();
            case BANNER:
                return RemoteConfigHelper.getBannerAdmob();
            case LARGE:
                return RemoteConfigHelper.getBannerLargeAdmob();
            case FULL_BANNER:
                return RemoteConfigHelper.getBannerFullAdmob();
            case ADAPTATIVE:
                return RemoteConfigHelper.getBannerAdaptativeAdmob();
            case SMART:
                return RemoteConfigHelper.getBannerSmartAdmob();
            case INLINE_ADAPTATIVE:
                return RemoteConfigHelper.getBannerInlineAdaptativeAdmob();
            case AUTO:
                return RemoteConfigHelper.getBannerAutoAdmob();
            default:
                return RemoteConfigHelper.getBannerAdmobDefault();

        }
    }

    /**
     * Same consent, passive and active order as the ClientActivity path, but with the rectangle
     * ids, ending with the size-based id.
     */
    public static String getFallbackAdUnitId(BannerAdsActivity activity, AdSizeType size) {
        if (!ConsentManager.hasConsent(activity)) {
            return RemoteConfigHelper.getBannerNoFloorRectangleAdmob();
        }

        // When the passive rectangle banner is off, neither rectangle id is checked.
        if (RemoteConfigHelper.isEnabledPassiveBannerRectangle()) {
            if (AppUtils.isOlderThanMinutes(activity.lastResumeTime, RemoteConfigHelper.getTimeMinutesToShowPassiveBannerRectangle())) {
                String fallbackClient = RemoteConfigHelper.getBannerRectanglePassiveClientActivity();
                if (!TextUtils.isEmpty(fallbackClient) && !"-".equals(fallbackClient)) {
                    return fallbackClient;
                }
            }

            String fallbackBackground = RemoteConfigHelper.getBannerRectangleActiveClientActivity();
            if (!TextUtils.isEmpty(fallbackBackground) && !"-".equals(fallbackBackground)) {
                return fallbackBackground;
            }
        }

        return getAdUnitIdForSize(size);
    }

    /**
     * Licensed installs get the interstitial id; others get the server activity interstitial id.
     */
    public static String getConsentAdUnitId() {
        if (AppUtils.isLicensed()) {
            return RemoteConfigHelper.getInterstitialId();
        } else {
            return RemoteConfigHelper.getIntersticialServerActivityAdmob();
        }
    }

    public static String getDefaultAdUnitKey() {
        return RemoteConfigHelper.getOpenAppId();
    }

    public static String getAltAdUnitKey() {
        return RemoteConfigHelper.getRewardedId();
    }

    public static String getSecondaryAdUnitKey() {
        return RemoteConfigHelper.getRewardedOfferId();
    }

    public static String getBackupAdUnitKey() {
        return RemoteConfigHelper.getInterstitialApplovin();
    }
}
