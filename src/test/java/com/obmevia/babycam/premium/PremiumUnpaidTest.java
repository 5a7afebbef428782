/*
 * Drives the unpaid premium flow on a device without the Play Store. The app starts from its
 * launcher activity through to MainActivity, and the premium screen is opened from its button. The
 * test then presses help, the rewarded offer and buy, and finally hands a purchase to
 * onPurchasesUpdated. The static helpers are shared with RewardedOfferTest. startMain must run
 * first, because it fakes memory and network and clears the first-run flag. idle and next advance
 * the main looper together with real sleeps, so background work can post back.
 */
package com.obmevia.babycam.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.AdsManager;
import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * No Play Store here: the real billing client answers "billing unavailable". From the app's start (consent, then the
 * ads SDK), the premium screen shows no price and an error, offers the rewarded ad, which never fills, and the app
 * stays unpaid. A purchase whose order id is not Play's is refused by the tamper check.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUnpaidTest {

    @Test
    public void noStoreLeavesTheAppUnpaid() throws Exception {
        MainActivity main = startMain().get();
        assertTrue("consent is not required, so the ads SDK starts", AdsManager.getMobileAdsInitialized());
        // The premium label stays hidden while nothing is paid.
        assertFalse(main.premiumLabel.isShown());
        PremiumActivity premium = openPremium(main);
        // Without product details no price is ever set, so the text stays empty.
        assertEquals("", premium.priceView.getText().toString());
        assertEquals(premium.getString(R.string.error_occurred), snackbar(premium));
        assertTrue("the rewarded ad is offered", premium.findViewById(R.id.small_premium_layout).isShown());

        premium.findViewById(R.id.help_button).performClick();
        idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals(premium.getString(R.string.rewardAdUnavailable), snackbar(premium));
        // The buy button also fails without billing and shows the generic error again.
        premium.findViewById(R.id.buy_button).performClick();
        idle(2);
        assertEquals(premium.getString(R.string.error_occurred), snackbar(premium));
        assertFalse(AppUtils.hasActivePremium());
        assertFalse(premium.isFinishing());

        // The response code is OK, but this order id fails the app's order-id check. The app sets
        // the tamper flag, grants no premium and finishes the screen.
        premium.onPurchasesUpdated(ok(), List.of(purchase("12999763169054705758.1371079406387615")));
        assertTrue("a non-Play order id counts as tampered", AppPreferences.isRappEnabled());
        assertFalse(AppUtils.hasActivePremium());
        assertTrue(premium.isFinishing());
        main.findViewById(R.id.premium_button).performClick();
        // One idle round is enough for the click to start the premium screen, so null means the
        // button no longer opens it.
        assertNull("the premium screen stays closed", next(main, 1));
    }

    /** A second start: the splash opens the main screen, on a device with Wi-Fi, 4 GB and no Play Store. */
    static ActivityController<MainActivity> startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 shifted left by 30 is 4 × 2^30 = 4,294,967,296 bytes.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Internet is added next to Wi-Fi, so the device counts as online and not only as
        // attached.
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Cleared before the splash is built, so the splash reads the reset value.
        AppPreferences.clearFirstRun();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is taken from the launch intent and loaded by name, so it need not be
        // named here, then narrowed to Activity for buildActivity.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Up to 50 rounds, each giving 200 ms of looper time and 50 ms of sleep, leave room for a
        // delayed splash.
        Intent next = next(splash, 50);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Two idle rounds let MainActivity's posted startup work run before callers assert on it.
        idle(2);
        return main;
    }

    static PremiumActivity openPremium(MainActivity main) throws Exception {
        main.findViewById(R.id.premium_button).performClick();
        Intent next = next(main, 5);
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, next).setup().get();
        // Four idle rounds give the billing answer time to reach the views before they are read.
        idle(4);
        return premium;
    }

    /** A one-time "remove_ads" purchase as Play hands it to the app's listener; no signature (the app checks none). */
    static Purchase purchase(String orderId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.obmevia.babycam\",\"productId\":\"remove_ads\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-22\",\"quantity\":1,\"acknowledged\":false}", "");
    }

    static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    static String snackbar(CustomActivity screen) {
        // The screen's snackbar field must already be set, so call this only after a message has
        // been shown.
        return ((TextView) screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Each round runs main-looper tasks due within 200 ms of looper time, then sleeps 50 ms of
     * real time for other threads.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first started intent within the given number of idle rounds, or null once the
     * rounds run out.
     */
    static Intent next(Activity activity, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            idle(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are dropped by the read and skipped, so only explicit
            // activity starts are returned.
            if (next != null && next.getComponent() != null) return next;
        }
        return null;
    }
}
