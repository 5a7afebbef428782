package com.obmevia.babycam.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * The paid path: the test hands the premium screen's purchase listener a Play purchase (the only call that sets one).
 * The app stores it and its order id, says so, asks the store to acknowledge it (there is no store here, so it stays
 * unacknowledged), and the main screen shows the premium label with its ads gone; the premium screen offers no more.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPaidTest {

    @Test
    public void purchaseHandedByTheTestMakesThePremium() throws Exception {
        ActivityController<MainActivity> mainController = PremiumUnpaidTest.startMain();
        MainActivity main = mainController.get();
        PremiumActivity premium = PremiumUnpaidTest.openPremium(main);
        // The main screen is stopped, as it would be behind the premium screen. The later restart
        // takes it through start and resume again.
        mainController.pause().stop();
        assertTrue(premium.findViewById(R.id.small_premium_layout).isShown());

        // An order id in Play's "GPA." form passes the tamper check. The non-Play form in
        // PremiumUnpaidTest does not.
        premium.onPurchasesUpdated(PremiumUnpaidTest.ok(), List.of(PremiumUnpaidTest.purchase("GPA.3301-2345-6789-01234")));
        // Taken right after the call, before any other dialog can replace it.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(premium.getString(R.string.premium_purchased), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.isRemoveAdsPay());
        assertEquals("GPA.3301-2345-6789-01234", AppPreferences.getRemoveAdsPayOrderId());
        // The token comes from the purchase JSON in PremiumUnpaidTest.purchase.
        assertEquals("token-22", AppPreferences.getRemoveAdsPayTokenId());
        assertTrue(AppUtils.hasActivePremium());
        // Gives an acknowledge attempt time to finish before checking that it did not succeed.
        PremiumUnpaidTest.idle(4);
        assertFalse("no store acknowledged it", AppPreferences.isRemoveAdsPayAcknowledged());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PremiumUnpaidTest.idle(1);
        // Confirming the dialog closes the premium screen.
        assertTrue(premium.isFinishing());

        mainController.restart().resume();
        PremiumUnpaidTest.idle(2);
        assertTrue(main.premiumLabel.isShown());
        assertFalse(main.canShowAds());
        assertEquals(View.GONE, main.bannerLayout.getVisibility());
        PremiumActivity again = PremiumUnpaidTest.openPremium(main);
        // Neither the rewarded-ad offer nor the buy button is shown once premium is active.
        assertFalse(again.findViewById(R.id.small_premium_layout).isShown());
        assertFalse(again.findViewById(R.id.buy_button).isShown());
    }
}
