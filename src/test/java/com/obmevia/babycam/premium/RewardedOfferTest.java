package com.obmevia.babycam.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppUtils;

/**
 * The parent's rewarded offer on the watch screen, after the app's start: the offer names its reward in hours, and
 * an ad that never fills (no ads here) says so and grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedOfferTest {

    @Test
    public void offerThatNeverFillsGrantsNothing() throws Exception {
        PremiumUnpaidTest.startMain();
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class).setup().get();
        parent.findViewById(R.id.reward_button).performClick();
        PremiumUnpaidTest.idle(1);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains(" 12 hours"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PremiumUnpaidTest.idle(2);
        assertEquals(parent.getString(R.string.rewardAdUnavailable), PremiumUnpaidTest.snackbar(parent));
        assertFalse(AppUtils.hasActivePremium());
    }
}
