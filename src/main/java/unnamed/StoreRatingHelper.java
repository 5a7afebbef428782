package unnamed;

import android.app.Activity;

public class StoreRatingHelper {
    public static final String MARKET_PREFIX
            = "appmarket://details?id=";
    public static final String SAMSUNG_STORE_PREFIX
            = "http://www.samsungapps.com/appquery/AppRating.as?appId=";
    public static final String AMAZON_STORE_PREFIX
            = "amzn://apps/android?p=";

    /**
     * Opens the default store page for this package.
     */
    public static void openAppPage(Activity activity) {
        DialogUtils2.openPlayStore(activity, "com.obmevia.babycam");
    }

    /**
     * Open the Amazon store to rate this app, falling back to the default store page
     */
    public static void rateOnAmazon(Activity activity) {
        // Each rate method first tries a store-specific link with the package appended. If openUrl
        // reports failure, it falls back to the default store page. So the user always gets some
        // store page, as long as the fallback itself opens.
        if (!AppUtils.openUrl(activity, AMAZON_STORE_PREFIX + "com.obmevia.babycam")) {
            DialogUtils2.openPlayStore(activity, "com.obmevia.babycam");
        }
    }

    /**
     * Open the Market to rate this app, falling back to the default store page
     */
    public static void rateOnMarket(Activity activity) {
        if (!AppUtils.openUrl(activity, MARKET_PREFIX + "com.obmevia.babycam")) {
            DialogUtils2.openPlayStore(activity, "com.obmevia.babycam");
        }
    }

    /**
     * Open the Samsung store to rate this app, falling back to the default store page
     */
    public static void rateOnSamsung(Activity activity) {
        if (!AppUtils.openUrl(activity, SAMSUNG_STORE_PREFIX + "com.obmevia.babycam")) {
            DialogUtils2.openPlayStore(activity, "com.obmevia.babycam");
        }
    }
}
