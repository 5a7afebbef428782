/*
 * Shows two AdMob ads per screen: a banner inside bannerLayout and a secondary rectangle inside
 * rectangleLayout. Both load only while their layout is non-null. The lifecycle drives loading:
 * onStart asks for consent, onResume goes through resumeAds and refreshAds into loadBanner and
 * loadRectangle, and onPause and onDestroy pause or tear them down. A banner that loads and is not
 * collapsible, or a banner that fails, posts loadRectangle, so the rectangle usually follows the
 * banner. scheduleRefresh rebuilds each ad after a remote-configured number of minutes, and static
 * failure counters shared by every instance lengthen that wait.
 */
package com.obmevia.babycam.ads;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEventAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import unnamed.ScreenControls;
import unnamed.AppPreferences;
import unnamed.ConsentManager;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.InterstitialAds;
import unnamed.RewardedAdManager;
import unnamed.CrashHandler;
import unnamed.AdSizeType;
import unnamed.RemoteConfigHelper;
import unnamed.AdsManager;
import unnamed.AdConfig;
import unnamed.AppOpenAdManager;
import unnamed.ScreenUtils;

/**
 * Behaviour branches on whether the concrete activity is a ClientActivity or a ServerActivity, so
 * subclasses inherit different gating, size keys and teardown rules.
 */
public class BannerAdsActivity extends CustomActivity {

    /**
     * Static, so failures on one screen also lengthen refresh intervals on the others; each
     * counter is reset to 0 by a successful load of its ad type and compared to thresholds in
     * scheduleRefresh.
     */
    public static int bannerFailCount = 0;
    public static int rectangleFailCount = 0;
    /**
     * Zero means no failure since the last success or since process start; the failure listener
     * uses this to send only one analytics error event per streak of failures.
     */
    public static long lastBannerFailTime = 0;
    public static long lastRectangleFailTime = 0;
    /**
     * Main-looper handlers that hold the delayed reloads scheduled in onConfigurationChanged, kept
     * as fields so onPause, onResume and onDestroy can cancel exactly those runnables.
     */
    public final Handler bannerHandler = new Handler(Looper.getMainLooper());
    public final Handler rectangleHandler = new Handler(Looper.getMainLooper());
    public Runnable bannerRunnable;
    public Runnable rectangleRunnable;
    /**
     * Only the first banner request after onCreate may ask for the collapsible/anchored variant;
     * it is cleared only when a request is actually sent.
     */
    public boolean firstBannerLoad = true;
    /**
     * These timestamps start at construction, so refresh intervals in scheduleRefresh are counted
     * from activity creation until the first load or refresh resets them.
     */
    public long lastBannerTime = System.currentTimeMillis();
    public long lastRectangleTime = System.currentTimeMillis();
    /**
     * Updated in onResume; scheduleRefresh skips its first 60 seconds and the passive
     * ClientActivity refreshes measure their delay from it.
     */
    public long lastResumeTime = System.currentTimeMillis();
    public AdView bannerView;
    public AdView rectangleView;
    /**
     * Set true on the first successful banner load and cleared only in onCreate; scheduleRefresh
     * uses it to choose the refill interval over the initial one.
     */
    public boolean bannerLoaded = false;
    /**
     * The rectangle counterpart of bannerLoaded: true after any rectangle load in this instance,
     * switching scheduleRefresh to the rectangle refill interval.
     */
    public boolean useAltRefresh = false;

    /**
     * One-shot markers for the passive ClientActivity refresh; onPause clears them and destroys
     * the matching ad so the refresh can fire again after the next resume.
     */
    public boolean clientBannerShown = false;
    public boolean clientRectangleShown = false;

    /**
     * True while the current banner reports itself collapsible; loadRectangle refuses to run while
     * it is set, so a collapsible banner never shares the screen with a rectangle.
     */
    public boolean bannerCollapsible = false;
    /**
     * Checked by loadRectangle as a hard switch; nothing in this class sets it, so subclasses
     * decide.
     */
    public boolean rectangleDisabled = false;
    /**
     * Container for the banner; while it is null, loadBanner and resumeAds do nothing.
     */
    @Getter
    public FrameLayout bannerLayout;
    @Getter
    public FrameLayout rectangleLayout;
    /**
     * Records whether the screen was portrait at onStart, at each banner load and at each
     * configuration change outside the background.
     */
    public boolean useAltBannerUnit;

    /**
     * Takes the first entry; getBannerSizes never returns an empty list because it falls back to
     * the anchored adaptive size.
     */
    public final AdSize getBannerSize() {
        return getBannerSizes().get(0);
    }

    /**
     * Takes the first configured rectangle size; getRectangleSizes falls back to MEDIUM_RECTANGLE,
     * so the list always has an element.
     */
    public final AdSize getRectangleSize() {
        return getRectangleSizes().get(0);
    }

    /**
     * The gates run in order and the first match decides. The remote value -1 forces ads on and -2
     * forces them off, but only after the auto-record, low-RAM, premium and first-session gates
     * have passed. For example, with a remote value of 300, ads stay hidden until
     * isOlderThanSeconds reports the stored first record time as older than 300 seconds.
     */
    public boolean canShowAds() {
        // 1) Grabación automática
        if (AppState.autoRecordEnabled) return false;

        // 2) Dispositivo de baja gama actual
        if (AppUtils.isLowRamDevice2()) return false;

        // 3) Premium activo
        if (AppUtils.hasActivePremium()) return false;

        // 4) Bloqueo en los primeros 90s de la primera sesión en ClientActivity / ServerActivity
        if (this instanceof ClientActivity) {
            // A launch count of exactly 1 marks the first session of that screen; later launches
            // skip the 90-second block.
            if (AppPreferences.getClientLaunchCount() == 1) {
                if (AppUtils.isWithinSeconds(CrashHandler.screenStartTime, 90)) return false;
            }
        }
        if (this instanceof ServerActivity) {
            if (AppPreferences.getServerLaunchCount() == 1) {
                if (AppUtils.isWithinSeconds(CrashHandler.screenStartTime, 90)) return false;
            }
        }

        // 5) Control global en segundos (puede forzar visible / oculto / usar firstRecordTime)
        int value = RemoteConfigHelper.getTimeElapsedToShowBannerAfterClick();
        // Negative values are sentinels, not durations, so they must be handled before the time
        // comparison below.
        if (value == -1) return true;
        if (value == -2) return false;

        // Comportamiento normal basado en firstRecordTime
        long firstRecord = AppPreferences.getFirstRecordTime();
        return AppUtils.isOlderThanSeconds(firstRecord, value);
    }

    /**
     * Overridable hook used by loadAds, refreshAds and reloadAds, while loadBanner and
     * loadRectangle call canShowAds directly, so an override affects only those three entry
     * points.
     */
    public boolean adsAllowed() {
        return canShowAds();
    }

    /**
     * The listener is detached before destroy so a late callback cannot touch a destroyed view.
     * Nulling bannerView makes isBannerLoaded false, which lets loadBanner build a new one. The
     * layout goes GONE, collapsing its space until the next onAdLoaded shows it again.
     */
    public final void destroyBannerAd() {
        try {
            if (bannerView != null) {
                bannerView.setAdListener(null);
                bannerView.destroy();
                bannerView = null;
            }
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
                bannerLayout.removeAllViews();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }




    /**
     * Unlike the banner, the rectangle layout becomes INVISIBLE, keeping its space. The 15 dp top
     * padding added in onAdLoaded is removed so the next load starts from zero.
     */
    public void destroyRectangleAd() {
        try {
            if (rectangleView != null) {
                rectangleView.setAdListener(null);
                rectangleView.destroy();
                rectangleView = null;
            }
            if (rectangleLayout != null) {
                rectangleLayout.setVisibility(View.INVISIBLE);
                rectangleLayout.removeAllViews();
                rectangleLayout.setPadding(0, 0, 0, 0);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Banner first, then rectangle; each part catches its own errors, so a failure in one does not
     * stop the other.
     */
    public void destroyAds() {

        destroyBannerAd();
        destroyRectangleAd();

    }

    /**
     * Reads a ';'-separated remote list, keeping empty trailing entries because of the -1 limit,
     * and maps each parsed type to an AdSize. Types without a case here, such as AUTO, add
     * nothing. For example, if parsing yields MEDIUM_RECTANGLE then LARGE, the result is
     * [MEDIUM_RECTANGLE, LARGE_BANNER], and getRectangleSize uses only the first.
     */
    public List<AdSize> getRectangleSizes() {
        List<AdSize> sizes = new ArrayList<>();
        String configuredList = RemoteConfigHelper.getBannerRectangleAdsType();
        List<AdSizeType> types = AdSizeType.parseList(configuredList.split(";", -1));

        for (AdSizeType type : types) {
            switch (type) {
                case ADAPTATIVE:
                    sizes.add(AdConfig.getAnchoredBannerSize(this));
                    break;
                case INLINE_ADAPTATIVE:
                    sizes.add(AdConfig.getInlineBannerSize(this));
                    break;
                case MEDIUM_RECTANGLE:
                    sizes.add(AdSize.MEDIUM_RECTANGLE);
                    break;
                case LARGE:
                    sizes.add(AdSize.LARGE_BANNER);
                    break;
                case BANNER:
                    sizes.add(AdSize.BANNER);
                    break;
                case FULL_BANNER:
                    sizes.add(AdSize.FULL_BANNER);
                    break;
                case HALF_PAGE:
                    sizes.add(AdConfig.HALF_PAGE_SIZE);
                    break;
                case WIDE_SKYSCRAPER:
                    sizes.add(AdSize.WIDE_SKYSCRAPER);
                    break;
                case LEADERBOARD:
                    sizes.add(AdSize.LEADERBOARD);
                    break;
                case SMART:
                    sizes.add(AdSize.SMART_BANNER);
                    break;
            }
        }

        // An empty or fully unrecognised config still yields one size, so the get(0) in
        // getRectangleSize cannot fail.
        if (sizes.isEmpty()) {
            sizes.add(AdSize.MEDIUM_RECTANGLE); //HARDCODEADO
        }

        return sizes;
    }

    /**
     * Builds the banner size list from a remote key chosen by three inputs: activity type,
     * orientationLocked and ScreenUtils.isPortrait(). For example, in a ServerActivity with
     * orientationLocked false and a portrait screen, the TabletPortraitServerActivity key is read.
     * Entries are mapped in order and only the first is used by getBannerSize.
     */
    public List<AdSize> getBannerSizes() {
        List<AdSize> sizes = new ArrayList<>();
        String configuredList;

        configuredList = this instanceof ServerActivity ?
                (!orientationLocked ?
                        (ScreenUtils.isPortrait() ? RemoteConfigHelper.getBannerAdsTypeTabletPortraitServerActivity() : RemoteConfigHelper.getBannerAdsTypePhonePortraitServerActivity()) :
                        (ScreenUtils.isPortrait() ? RemoteConfigHelper.getBannerAdsTypeTabletLandscapeServerActivity() : RemoteConfigHelper.getBannerAdsTypePhoneLandscapeServerActivity())
                ) :
                (!orientationLocked ?
                        (ScreenUtils.isPortrait() ? RemoteConfigHelper.getBannerAdsTypeTabletPortrait() : RemoteConfigHelper.getBannerAdsTypePhonePortrait()) :
                        (ScreenUtils.isPortrait() ? RemoteConfigHelper.getBannerAdsTypeTabletLandscape() : RemoteConfigHelper.getBannerAdsTypePhoneLandscape())
                );

        // The same ';' parsing as the rectangle list; INLINE_ADAPTATIVE, MEDIUM_RECTANGLE and the
        // other tall types have no case here and are skipped for banners.
        List<AdSizeType> types = AdSizeType.parseList(configuredList.split(";", -1));

        for (AdSizeType type : types) {
            switch (type) {
                case ADAPTATIVE:
                    sizes.add(AdConfig.getAnchoredBannerSize(this));
                    break;
                case LARGE:
                    // ClientActivity on a phone drops LARGE; if LARGE was the only entry, the list
                    // ends up empty and the anchored fallback below applies.
                    if (!(this instanceof ClientActivity) || ScreenUtils.isTablet()) {
                        sizes.add(AdSize.LARGE_BANNER);
                    }
                    break;
                case BANNER:
                    sizes.add(AdSize.BANNER);
                    break;
                case FULL_BANNER:
                    sizes.add(AdSize.FULL_BANNER);
                    break;
                case LEADERBOARD:
                    sizes.add(AdSize.LEADERBOARD);
                    break;
                case SMART:
                    sizes.add(AdSize.SMART_BANNER);
                    break;
                case AUTO:
                    // Full width with automatic height, matching what getAdSizeType maps back to
                    // AUTO only when it equals AdConfig.ADAPTIVE_BANNER_SIZE.
                    sizes.add(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
                    break;
            }
        }

        if (sizes.isEmpty()) {
            sizes.add(AdConfig.getAnchoredBannerSize(this));
        }

        return sizes;
    }

    /**
     * Maps a size back to its type so the ad unit lookup can pick a unit per format. Fixed
     * constants are tested first, then ADAPTIVE_BANNER_SIZE for AUTO, then any height of 0 as
     * INLINE_ADAPTATIVE, and everything else counts as ADAPTATIVE. value must be non-null, because
     * the final checks call getHeight on it.
     */
    public final AdSizeType getAdSizeType(AdSize value) {
        if (AdSize.SMART_BANNER.equals(value)) return AdSizeType.SMART;
        if (AdSize.LARGE_BANNER.equals(value)) return AdSizeType.LARGE;
        if (AdSize.BANNER.equals(value)) return AdSizeType.BANNER;
        if (AdSize.MEDIUM_RECTANGLE.equals(value)) return AdSizeType.MEDIUM_RECTANGLE;
        if (AdConfig.HALF_PAGE_SIZE.equals(value)) return AdSizeType.HALF_PAGE;
        if (AdSize.WIDE_SKYSCRAPER.equals(value)) return AdSizeType.WIDE_SKYSCRAPER;
        if (AdSize.FULL_BANNER.equals(value)) return AdSizeType.FULL_BANNER;
        if (AdSize.LEADERBOARD.equals(value)) return AdSizeType.LEADERBOARD;
        if (AdConfig.ADAPTIVE_BANNER_SIZE.equals(value)) return AdSizeType.AUTO;
        if (value.getHeight() == 0) return AdSizeType.INLINE_ADAPTATIVE;
        return AdSizeType.ADAPTATIVE;
    }

    /**
     * Runs only before mobile ads are initialized. A ServerActivity without a banner unit (empty
     * or "-") returns without asking for consent. Under auto-record, expired ad-free state is
     * cleared instead and consent is not requested.
     */
    public final void initAdsConsent() {
        if (!AdsManager.getMobileAdsInitialized()) {

            //CONTROL DE SERVER
            if (this instanceof ServerActivity) {
                String idAdUnit = AdConfig.getAdUnitIdForScreen(this, getClass().getSimpleName(), AdSizeType.BANNER, false);
                if (TextUtils.isEmpty(idAdUnit) || TextUtils.equals(idAdUnit, "-"))
                    return;
            }

            if (AppState.autoRecordEnabled) {
                AdsManager.clearExpiredAdFree(this);
                return;
            }

            ConsentManager.requestConsent(this, null);
        }
    }

    /**
     * Reports that a view exists, not that an ad was delivered; a request still in flight counts
     * as loaded, which keeps loadBanner from stacking a second AdView.
     */
    public boolean isBannerLoaded() {
        return bannerView != null;
    }

    public boolean isRectangleLoaded() {
        return rectangleView != null;
    }

    /**
     * Checks only the view's top edge: it must be below y=0 and inside the window's visible
     * display frame, so a view cut off at the bottom still counts as visible. Any exception
     * returns true, so the check can only block a load when it succeeds in measuring.
     */
    public final boolean isViewVisible(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return false;
        }

        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int top = location[1];

            Rect visibleRect = new Rect();
            view.getWindowVisibleDisplayFrame(visibleRect);

            // 1) Estar por debajo del borde superior de la pantalla
            if (top <= 0) return false;

            // 2) Estar dentro de los límites visibles
            return top >= visibleRect.top && top <= visibleRect.bottom;

        } catch (Throwable e) {
            return true;  // En caso de error, asumimos que está visible
        }
    }

    /**
     * A chain of gates where any failure returns silently with bannerView still null, so a later
     * resume or refresh retries from scratch. On success it creates the AdView, attaches the
     * listener, adds it to the layout and sends the request.
     */
    public void loadBanner() {
        try {
            if (getBannerLayout() != null && !skipRestart && !inBackground && !isBannerLoaded() && !isFinishing() && !isDestroyed()) {
                if (AdsManager.getMobileAdsInitialized() &&
                        RemoteConfigHelper.isEnabledAdmobBanner()) {

                    if (canShowAds()) {
                        boolean arrayActivitiesExists = false;
                        // An empty remote value allows every screen. Otherwise the activity's
                        // simple class name must appear exactly in the comma list, for example
                        // "ClientActivity,MainActivity".
                        String activities = RemoteConfigHelper.getBannerActivitiesEnabled();
                        List<String> list = null;
                        if (!TextUtils.isEmpty(activities))
                            list = Arrays.asList(activities.split(",", -1));
                        if (list == null || list.contains(getClass().getSimpleName()))
                            arrayActivitiesExists = true;

                        if (arrayActivitiesExists) {
                            // A ServerActivity needs its own remote switch and both screen panels
                            // hidden; every other activity passes straight through.
                            if (!(this instanceof ServerActivity) || (RemoteConfigHelper.isEnableBannerServerActivity() && !ScreenControls.isPanelVisible() && !ScreenControls.isControlsVisible())) {

                                AdSize bannerSize = getBannerSize();
                                // The anchored/collapsible request needs all of the following: it
                                // is the first load of this instance, the configured minutes have
                                // passed since the stored anchored-banner time, the remote switch
                                // is on, the screen is a ClientActivity with at least 3 launches,
                                // and the screen is locked or portrait. The flag selects both the
                                // ad unit and the request options.
                                boolean isTimeToRecoverAdaptative = AppUtils.isOlderThanMinutes(AppPreferences.getLastAnchoredBannerTime(), RemoteConfigHelper.getTimeMinutesElapsedToShowCollapsibleBanner());
                                boolean canUseAnchored = firstBannerLoad
                                        && isTimeToRecoverAdaptative
                                        && RemoteConfigHelper.isCollapsibleBannerEnabled()
                                        && AppPreferences.getClientLaunchCount() >= 3
                                        && (this instanceof ClientActivity)
                                        && (orientationLocked || ScreenUtils.isPortrait());
                                String idAdUnit = AdConfig.getAdUnitIdForScreen(this, getClass().getSimpleName(), getAdSizeType(bannerSize), canUseAnchored);
                                // "-" is treated like an empty id, meaning no ad unit is
                                // configured for this screen and format.
                                if (!TextUtils.isEmpty(idAdUnit) && !TextUtils.equals(idAdUnit, "-")) {
                                    // Non-client screens on a low-bandwidth connection load only when
                                    // RemoteConfigHelper.isEnabledAdsWhenPoorConnection() is true.
                                    if ((this instanceof ClientActivity) || RemoteConfigHelper.isEnabledAdsWhenPoorConnection() || !WifiHelper.isLowBandwidth()) {
                                        if (WifiHelper.isNetworkConnected()) {
                                            // FOCUS_BLOCK_DESCENDANTS stops the ad's inner views
                                            // from taking keyboard or D-pad focus away from the
                                            // screen's own controls.
                                            bannerView = new AdView(BannerAdsActivity.this);
                                            bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                            bannerView.setAdSize(bannerSize);
                                            bannerView.setAdUnitId(idAdUnit);
                                            bannerView.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClicked() {
                                                    recordBannerClick();
                                                }

                                                @Override
                                                public void onAdLoaded() {
                                                    try {
                                                        super.onAdLoaded();

                                                        // The layout is left GONE by destroyBannerAd, so it
                                                        // is revealed only once an ad is actually delivered.
                                                        if (getBannerLayout() != null && getBannerLayout().getVisibility() != View.VISIBLE) {
                                                            getBannerLayout().setVisibility(View.VISIBLE);
                                                        }

                                                        // Resetting both fields ends the failure streak: the
                                                        // next failure sends a new analytics event, and
                                                        // scheduleRefresh drops back below its backoff
                                                        // thresholds.
                                                        lastBannerFailTime = 0;
                                                        bannerFailCount = 0;
                                                        CrashHandler.setCustomValue("aaa_ads_bannerAdmobLoad", "load");
                                                        bannerLoaded = true;
                                                        lastBannerTime = System.currentTimeMillis();
                                                        // Rechecked here because panels or controls may have
                                                        // appeared while the request was in flight; in that
                                                        // case both ads are removed.
                                                        if (BannerAdsActivity.this instanceof ServerActivity) {
                                                            if (ScreenControls.isPanelVisible() || ScreenControls.isControlsVisible()) {
                                                                destroyAds();
                                                                return;
                                                            }
                                                        }

                                                        useAltBannerUnit = ScreenUtils.isPortrait();

                                                        // A collapsible banner stores its time and
                                                        // suppresses the rectangle. Otherwise loadRectangle
                                                        // is posted to the main handler, so it runs after
                                                        // this callback returns, and only if no rectangle
                                                        // view exists yet.
                                                        bannerCollapsible = bannerView != null && bannerView.isCollapsible();

                                                        if (bannerCollapsible) {
                                                            AppPreferences.setCollapsibleBannerTime(System.currentTimeMillis());
                                                        } else {
                                                            if (!isRectangleLoaded()) {
                                                                AppUtils.getMainHandler().post(BannerAdsActivity.this::loadRectangle);
                                                            }
                                                        }

                                                    } catch (Throwable e) {
                                                        CrashHandler.recordError(e);
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                                    try {
                                                        super.onAdFailedToLoad(adError);

                                                        CrashHandler.setCustomValue("aaa_ads_bannerAdmobLoadError", adError.getCode() + " " + adError.getMessage());
                                                        // Every failure counts toward the backoff, but the
                                                        // analytics event fires only when lastBannerFailTime
                                                        // is still 0, which happens on the first failure
                                                        // after a success or after start.
                                                        bannerFailCount++;
                                                        if (lastBannerFailTime == 0)
                                                            UtilsFirebaseEventAds.bannerAdmobLoadError(adError);
                                                        lastBannerFailTime = System.currentTimeMillis();

                                                        // A failed banner cannot be collapsible, so the flag
                                                        // is cleared and the rectangle is tried as a
                                                        // fallback.
                                                        bannerCollapsible = false;
                                                        if (!isRectangleLoaded()) {
                                                            AppUtils.getMainHandler().post(BannerAdsActivity.this::loadRectangle);
                                                        }
                                                    } catch (Throwable e) {
                                                        CrashHandler.recordError(e);
                                                    }
                                                }
                                            });
                                            // The view is added before loadAd so it has a parent
                                            // when the ad arrives; the layout's visibility is left
                                            // alone until onAdLoaded.
                                            getBannerLayout().addView(bannerView);
                                            bannerView.loadAd(AdConfig.createAdRequestWithOptions(canUseAnchored));

                                            // Cleared only after a request is sent, so calls that
                                            // stop at an earlier gate keep the chance of an
                                            // anchored first load.
                                            firstBannerLoad = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Has the same kind of silent gates as loadBanner, plus rectangleDisabled, the
     * collapsible-banner block and an optional on-screen check. The unit comes from
     * getFallbackAdUnitId by format alone; unlike the banner, there is no "-" check and no
     * activity allowlist.
     */
    public void loadRectangle() {
        try {

            if (getRectangleLayout() != null && !skipRestart && !rectangleDisabled && !inBackground && !isRectangleLoaded() && !isFinishing() && !isDestroyed() && !bannerCollapsible) {
                // When the remote visibility check is off, the rectangle loads even if its layout
                // is scrolled off screen.
                if (!RemoteConfigHelper.isEnabledAdmobBannerRectangleVisibilityCheck() || isViewVisible(getRectangleLayout())) {

                    if (AdsManager.getMobileAdsInitialized() &&
                            RemoteConfigHelper.isEnabledAdmobBannerRectangle()) {

                        if (canShowAds()) {
                            AdSize rectangleSize = getRectangleSize();
                            String idAdUnit = AdConfig.getFallbackAdUnitId(this, getAdSizeType(rectangleSize));
                            if (WifiHelper.isNetworkConnected()) {
                                rectangleView = new AdView(BannerAdsActivity.this);
                                rectangleView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                rectangleView.setAdSize(rectangleSize);
                                rectangleView.setAdUnitId(idAdUnit);
                                rectangleView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        recordRectangleClick();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        try {
                                            super.onAdLoaded();

                                            if (getRectangleLayout() != null && getRectangleLayout().getVisibility() != View.VISIBLE) {
                                                // 15 dp converted to pixels and truncated; for
                                                // example, a density of 2.0 gives 30 px and 2.75
                                                // gives 41 px. It is applied only when the layout
                                                // was not yet visible.
                                                int padding = (int) (getResources().getDisplayMetrics().density * 15);
                                                getRectangleLayout().setPadding(0, padding, 0, 0);

                                                getRectangleLayout().setVisibility(View.VISIBLE);
                                            }
                                            lastRectangleFailTime = 0;
                                            rectangleFailCount = 0;
                                            CrashHandler.setCustomValue("aaa_ads_bannerRectangleAdmobLoad", "load");

                                            // Switches scheduleRefresh to the rectangle refill
                                            // interval for the rest of this instance.
                                            useAltRefresh = true;
                                            lastRectangleTime = System.currentTimeMillis();
                                        } catch (Throwable e) {
                                            CrashHandler.recordError(e);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                        try {
                                            super.onAdFailedToLoad(adError);

                                            CrashHandler.setCustomValue("aaa_ads_bannerRectangleAdmobLoadError", adError.getCode() + " " + adError.getMessage());
                                            rectangleFailCount++;
                                            if (lastRectangleFailTime == 0)
                                                UtilsFirebaseEventAds.bannerRectangleAdmobLoadError(adError);
                                            lastRectangleFailTime = System.currentTimeMillis();
                                        } catch (Throwable e) {
                                            CrashHandler.recordError(e);
                                        }
                                    }
                                });
                                // Added and then hidden so no empty box is shown while the request
                                // runs; onAdLoaded reveals it with padding.
                                getRectangleLayout().addView(rectangleView);
                                getRectangleLayout().setVisibility(View.GONE);
                                rectangleView.loadAd(AdConfig.createDefaultAdRequest());
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Unlike refreshAds, this loads both ads immediately, with no delay for the rectangle.
     */
    public void loadAds() {
        if (adsAllowed()) {
            loadBanner();
            loadRectangle();
        } else {
            destroyAds();
        }
    }

    /**
     * Existing views are resumed and missing ones requested. The rectangle waits 10 seconds,
     * giving the banner time to load and possibly post its own loadRectangle. Because
     * loadRectangle returns when a rectangle view exists, the second call is then a no-op.
     */
    public void refreshAds() {
        if (!adsAllowed()) {
            destroyAds();
            return;
        }

        if (isBannerLoaded()) {
            resumeBanner();
        } else {
            loadBanner();
        }

        if (isRectangleLoaded()) {
            resumeRectangle();
        } else {
            AppUtils.getMainHandler().postDelayed(this::loadRectangle, 10000); // espera 10 segundos antes de intentar cargar
        }
    }


    /**
     * Both click paths raise the same shared click counter but send format-specific analytics
     * events.
     */
    public final void recordBannerClick() {
        AppPreferences.incrementAdClicks();
        UtilsFirebaseEventAds.bannerAdmobClick();
    }

    public final void recordRectangleClick() {
        AppPreferences.incrementAdClicks();
        UtilsFirebaseEventAds.bannerRectangleAdmobClick();
    }

    /**
     * Pausing keeps the view and its ad; resumeBanner restarts it, and destroyBannerAd is needed
     * to drop it.
     */
    public void pauseBanner() {
        try {
            if (bannerView != null) {
                bannerView.pause();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public void pauseRectangle() {
        try {
            if (rectangleView != null) {
                rectangleView.pause();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Called from onPause before any ServerActivity or passive-ad teardown, so views that survive
     * onPause are paused.
     */
    public void pauseAds() {
        pauseBanner();
        pauseRectangle();
    }

    /**
     * Skips the whole pass under auto-record, on low-RAM or premium, in background, while
     * finishing or gone, or within 60 seconds of a resume. Intervals are in minutes. For example,
     * with an initial interval of 1, a threshold1 of 3 with 5 minutes and a threshold2 of 6 with
     * 15 minutes, 4 banner failures give max(1,5)=5 and 7 failures give 15.
     */
    public void scheduleRefresh() {
        try {

            if (AppState.autoRecordEnabled
                    || AppUtils.isLowRamDevice2()
                    || AppUtils.hasActivePremium()
                    || inBackground
                    || isFinishing()
                    || isGone()
                    || AppUtils.isWithinSeconds(lastResumeTime, 60)) {
                return;
            }

            int bannerInterval = bannerLoaded
                    ? RemoteConfigHelper.getMinutesToRecoverAdaptativeRefill()
                    : RemoteConfigHelper.getMinutesToRecoverAdaptativeInitial();

            int rectangleInterval = useAltRefresh
                    ? RemoteConfigHelper.getMinutesToRecoverRectangleRefill()
                    : RemoteConfigHelper.getMinutesToRecoverRectangleInitial();

            // Math.max means backoff can only lengthen the interval; threshold2 is tested after
            // threshold1, so it wins when its recovery time is the longer one.
            if (bannerFailCount >= RemoteConfigHelper.getBannerConsecutiveFailuresThreshold1()) {
                bannerInterval = Math.max(bannerInterval, RemoteConfigHelper.getBannerRecoveryTimeMinutes1());
            }

            if (bannerFailCount >= RemoteConfigHelper.getBannerConsecutiveFailuresThreshold2()) {
                bannerInterval = Math.max(bannerInterval, RemoteConfigHelper.getBannerRecoveryTimeMinutes2());
            }

            if (rectangleFailCount >= RemoteConfigHelper.getBannerRectangleConsecutiveFailuresThreshold1()) {
                rectangleInterval = Math.max(rectangleInterval, RemoteConfigHelper.getBannerRectangleRecoveryTimeMinutes1());
            }

            if (rectangleFailCount >= RemoteConfigHelper.getBannerRectangleConsecutiveFailuresThreshold2()) {
                rectangleInterval = Math.max(rectangleInterval, RemoteConfigHelper.getBannerRectangleRecoveryTimeMinutes2());
            }

            // These flags stop the regular timer below from rebuilding an ad that the passive
            // refresh just rebuilt in this same pass.
            boolean clientBannerRefreshed = false;
            boolean clientRectangleRefreshed = false;

            if (this instanceof ClientActivity) {
                // A one-shot refresh per resume for ClientActivity, done after the configured
                // minutes since lastResumeTime, and only when the passive remote value is
                // non-empty; onPause re-arms it.
                if (RemoteConfigHelper.isEnabledPassiveBanner() &&
                        !clientBannerShown &&
                        AppUtils.isOlderThanMinutes(lastResumeTime, RemoteConfigHelper.getTimeMinutesToShowPassiveBanner()) &&
                        !TextUtils.isEmpty(RemoteConfigHelper.getBannerPassiveClientActivity())) {
                    clientBannerShown = true;
                    destroyBannerAd();
                    loadBanner();
                    lastBannerTime = System.currentTimeMillis();
                    clientBannerRefreshed = true;
                }

                if (RemoteConfigHelper.isEnabledPassiveBannerRectangle() &&
                        !clientRectangleShown &&
                        AppUtils.isOlderThanMinutes(lastResumeTime, RemoteConfigHelper.getTimeMinutesToShowPassiveBannerRectangle()) &&
                        !TextUtils.isEmpty(RemoteConfigHelper.getBannerRectanglePassiveClientActivity())) {
                    clientRectangleShown = true;
                    destroyRectangleAd();
                    // The rectangle reload is delayed 2 seconds after the destroy, while the
                    // banner reloads at once.
                    AppUtils.getMainHandler().postDelayed(this::loadRectangle, 2000);
                    lastRectangleTime = System.currentTimeMillis();
                    clientRectangleRefreshed = true;
                }
            }

            // lastBannerTime is reset even when loadBanner's gates block the request, so the next
            // attempt waits a full interval instead of retrying on every call.
            if (!clientBannerRefreshed && AppUtils.isOlderThanMinutes(lastBannerTime, bannerInterval)) {
                destroyBannerAd();
                loadBanner();
                lastBannerTime = System.currentTimeMillis();
            }

            if (!clientRectangleRefreshed && AppUtils.isOlderThanMinutes(lastRectangleTime, rectangleInterval)) {
                destroyRectangleAd();
                AppUtils.getMainHandler().postDelayed(this::loadRectangle, 2000);
                lastRectangleTime = System.currentTimeMillis();
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * destroyAds always runs first, so a screen that has stopped allowing ads ends with both ads
     * removed; loadAds checks adsAllowed again.
     */
    public void reloadAds() {
        destroyAds();
        if (adsAllowed()) {
            loadAds();
        }
    }

    public void resumeBanner() {
        try {
            if (bannerView != null) {
                bannerView.resume();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public void resumeRectangle() {
        try {
            if (rectangleView != null) {
                rectangleView.resume();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Nothing is loaded while an interstitial is on screen or the activity is stopping. Otherwise
     * it defers to refreshAds, which resumes existing views and loads missing ones.
     */
    public void resumeAds() {
        try {
            if (getBannerLayout() == null || isFinishing() || isDestroyed() || skipRestart || inBackground || InterstitialAds.isShowing())
                return;

            refreshAds();

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * In picture-in-picture mode, both ads are destroyed before super runs. Otherwise the banner
     * is destroyed and rebuilt 2 seconds later so its size and config key follow the new
     * orientation. A ClientActivity without a rectangle retries that after 10 seconds. Pending
     * runnables are replaced, so repeated rotations leave one pending load of each kind.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        boolean inPip = false;
        // isInPictureInPictureMode needs API 24 (N); on older versions inPip stays false and the
        // rebuild path is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inPip = isInPictureInPictureMode();
        }

        if (inPip) {
            destroyAds();
        }

        super.onConfigurationChanged(newConfig);

        if (!inPip) {
            try {

                if (this instanceof ClientActivity && !isRectangleLoaded()) {
                    if (rectangleRunnable != null) {
                        rectangleHandler.removeCallbacks(rectangleRunnable);
                    }
                    rectangleRunnable = this::loadRectangle;
                    rectangleHandler.postDelayed(rectangleRunnable, 10000);
                }

                destroyBannerAd();
                if (bannerRunnable != null) {
                    bannerHandler.removeCallbacks(bannerRunnable);
                }
                bannerRunnable = this::loadBanner;
                bannerHandler.postDelayed(bannerRunnable, 2000);

                if (!inBackground) {
                    useAltBannerUnit = ScreenUtils.isPortrait();
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
    }

    /**
     * Resets per-instance flags so a recreated activity gets a fresh first load and one-shot
     * passive refreshes; the static failure counters survive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstBannerLoad = true;
        clientBannerShown = false;
        clientRectangleShown = false;
        bannerLoaded = false;
        useAltRefresh = false;
    }

    /**
     * Cancels the delayed loads scheduled by onConfigurationChanged before destroying the views,
     * so no runnable builds a new AdView for this activity after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
        if (rectangleRunnable != null) {
            rectangleHandler.removeCallbacks(rectangleRunnable);
        }
        destroyAds();
    }

    /**
     * Pending delayed loads are cancelled and the views paused. ServerActivity then drops both ads
     * entirely. Any passive ad shown in this resume is destroyed and its flag cleared, so the next
     * resume starts its passive timer again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
        if (rectangleRunnable != null) {
            rectangleHandler.removeCallbacks(rectangleRunnable);
        }

        pauseAds();

        if (this instanceof ServerActivity) {
            destroyAds();
        }

        if (clientBannerShown) {
            clientBannerShown = false;
            destroyBannerAd();
        }
        if (clientRectangleShown) {
            clientRectangleShown = false;
            destroyRectangleAd();
        }
    }

    /**
     * Stamping lastResumeTime opens the 60-second quiet window in scheduleRefresh and restarts the
     * passive timers. Consent is re-checked here only for screens that are neither ClientActivity
     * nor ServerActivity. Pending delayed loads are dropped because resumeAds decides what to
     * load.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        if (!(this instanceof ClientActivity) &&
                !(this instanceof ServerActivity)) {
            ConsentManager.maybeRequestConsent(this);
        }
        if (rectangleRunnable != null) {
            rectangleHandler.removeCallbacks(rectangleRunnable);
        }
        if (bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
        resumeAds();
    }

    /**
     * initAdsConsent runs on every start; the interstitial preload runs only when AppState holds
     * neither a client nor a server activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        initAdsConsent();
        if (AppState.clientActivity == null && AppState.serverActivity == null) {
            InterstitialAds.setLoading(false);
            InterstitialAds.loadAdmob(false);
        }

        useAltBannerUnit = ScreenUtils.isPortrait();
    }

    /**
     * ServerActivity releases ads and the other ad managers at every trim level. Other screens
     * react only to the four listed levels, and only ClientActivity also clears the interstitial,
     * rewarded and app-open ads.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (this instanceof ServerActivity) {
            // En Server: siempre liberar todo lo posible
            destroyAds();
            InterstitialAds.destroyAdmob();
            InterstitialAds.destroyApplovin();
            RewardedAdManager.clearRewardedAd();
            AppOpenAdManager.resetAd();
        } else {
            // Resto de actividades: solo liberar con niveles altos de presión de memoria
            if (level == TRIM_MEMORY_RUNNING_CRITICAL ||
                    level == TRIM_MEMORY_BACKGROUND ||
                    level == TRIM_MEMORY_MODERATE ||
                    level == TRIM_MEMORY_COMPLETE) {

                destroyAds();

                if (this instanceof ClientActivity) {
                    InterstitialAds.destroyAdmob();
                    InterstitialAds.destroyApplovin();
                    RewardedAdManager.clearRewardedAd();
                    AppOpenAdManager.resetAd();
                }
            }
        }
    }

}
