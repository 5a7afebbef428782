package com.obmevia.babycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-ins of stubs/ behave as the README says: no ad, no consent needed, in-app defaults. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyAdLoadEndsUnfilled() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicBoolean initialized = new AtomicBoolean();
        MobileAds.initialize(context, status -> initialized.set(true));
        AtomicReference<LoadAdError> interstitialError = new AtomicReference<>();
        AtomicReference<Object> loaded = new AtomicReference<>();
        InterstitialAd.load(context, "unit", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loaded.set(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialError.set(loadAdError);
            }
        });
        AtomicReference<LoadAdError> rewardedError = new AtomicReference<>();
        RewardedAd.load(context, "unit", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedError.set(loadAdError);
            }
        });
        AtomicReference<LoadAdError> appOpenError = new AtomicReference<>();
        AppOpenAd.load(context, "unit", new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                appOpenError.set(loadAdError);
            }
        });
        AtomicReference<LoadAdError> bannerError = new AtomicReference<>();
        AdView adView = new AdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerError.set(adError);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        // Nothing is answered before the main looper runs, as with the SDK.
        assertNull(interstitialError.get());
        idle();
        assertTrue(initialized.get());
        assertNull(loaded.get());
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, interstitialError.get().getCode());
        assertNotNull(rewardedError.get());
        assertNotNull(appOpenError.get());
        assertNotNull(bannerError.get());
        assertFalse(adView.isCollapsible());
    }

    @Test
    public void consentIsNotRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        AtomicBoolean updated = new AtomicBoolean();
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> updated.set(true), error -> { });
        idle();
        assertTrue(updated.get());
        assertTrue(info.canRequestAds());
        assertFalse(info.isConsentFormAvailable());
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, info.getConsentStatus());
        assertEquals(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED, info.getPrivacyOptionsRequirementStatus());
        AtomicReference<ConsentForm> form = new AtomicReference<>();
        AtomicReference<FormError> formError = new AtomicReference<>();
        UserMessagingPlatform.loadConsentForm(activity, form::set, formError::set);
        idle();
        assertNull(form.get());
        assertNotNull(formError.get());
    }

    @Test
    public void remoteConfigAnswersTheAppDefaults() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("text", "value");
        defaults.put("number", 42);
        defaults.put("flag", true);
        config.setDefaultsAsync(defaults);
        AtomicBoolean completed = new AtomicBoolean();
        config.fetchAndActivate().addOnCompleteListener(task -> completed.set(task.isSuccessful()));
        idle();
        assertTrue(completed.get());
        assertEquals("value", config.getString("text"));
        assertEquals(42L, config.getLong("number"));
        assertTrue(config.getBoolean("flag"));
        assertEquals("", config.getString("unknown"));
        assertEquals(0L, config.getLong("unknown"));
        assertFalse(config.getBoolean("unknown"));
    }
}
