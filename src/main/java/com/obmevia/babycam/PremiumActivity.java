/*
 * Runs a screen that offers two ways to go premium: buying the one-time in-app product
 * "remove_ads" through Play Billing, or a time-limited premium earned by watching a rewarded ad,
 * or granted directly as 60 minutes when no ad can be shown. onCreate sets up the views, wires the
 * pay and trial buttons and opens a billing connection; once setup succeeds, the price and any
 * existing purchases are queried, and new purchase results arrive in onPurchasesUpdated. Rewarded
 * ads are loaded by loadRewardedAd and rewardCallback, sharing rewardedAd, adLoadFailed,
 * trialFallback and progressDialog with the trial button. Each path that grants premium writes the
 * result through PreferenceUtils and finishes the activity.
 */
package com.obmevia.babycam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obmevia.babycam.ads.AdUnitIds;
import com.obmevia.babycam.ui.MessageDialogs;
import com.obmevia.babycam.ui.PremiumHelper;
import com.obmevia.babycam.ui.RewardedAdPresenter;
import com.obmevia.babycam.utils.AppGlobals;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.AppUtils2;
import com.obmevia.babycam.utils.ErrorUtils;
import com.obmevia.babycam.utils.LayoutUtils;
import com.obmevia.babycam.utils.Messages;
import com.obmevia.babycam.utils.NetworkUtils2;
import com.obmevia.babycam.utils.PreferenceUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements PurchasesUpdatedListener {

	/**
	 * Set once a PURCHASED "remove_ads" purchase is seen in onPurchasesUpdated or
	 * queryExistingPurchases; onDestroy then leaves the billing connection open instead of ending
	 * it.
	 */
	private boolean purchased = false;
	/**
	 * Becomes true when a rewarded ad fails to load while online, no interstitial is ready and
	 * AdsManager.isTrialAvailable() holds; the trial button then grants 60 minutes directly
	 * instead of showing an ad.
	 */
	private boolean trialFallback = false;

	/**
	 * The "loading" spinner shown while the user waits for an ad; the load callbacks check
	 * isShowing() to tell whether the user tapped and the ad should be shown at once.
	 */
	private ProgressDialog progressDialog;
	private RewardedAd rewardedAd;

	private BillingClient billingClient;
	/**
	 * Details for "remove_ads" filled in by queryRemoveAdsDetails; launchPurchaseFlow cannot start
	 * a purchase while this is null.
	 */
	private SkuDetails productDetails;

	/**
	 * Both start with empty text: priceText later gets the store price, and minutesText gets how
	 * many minutes the trial offer grants.
	 */
	private TextView priceText, minutesText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppGlobals.registerActivity(this);

		// Migrates stored preferences when needed, before the theme and the premium flags below
		// are read.
		if (PreferenceUtils.shouldMigratePreferences()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			PreferenceUtils.migratePreferences(prefs);
		}
		
		// setTheme must come before setContentView so the inflated views pick up the theme.
		setTheme(AppUtils.getThemeResId(this));

		setContentView(R.layout.activity_premium);

		AppGlobals.currentActivity = this;

		TextView title = findViewById(R.id.textViewRemove_ads_title);
		TextView desc1 = findViewById(R.id.textViewRemove_ads_desc1);
		TextView desc2 = findViewById(R.id.textViewRemove_ads_desc2);
		TextView desc3 = findViewById(R.id.textViewRemove_ads_desc3);
		TextView premiumTitle = findViewById(R.id.textViewPremium2);
		TextView pay = findViewById(R.id.textViewPay);
		priceText = findViewById(R.id.textViewPrice);
		priceText.setText("");
		minutesText = findViewById(R.id.textViewPremium2Minutes);
		minutesText.setText("");
		// A failure to load the font is swallowed and the views keep their default typeface; the
		// screen still works.
		try {
			Typeface font = ResourcesCompat.getFont(this, R.font.montserrat);
			title.setTypeface(font);
			desc1.setTypeface(font);
			desc2.setTypeface(font);
			desc3.setTypeface(font);
			pay.setTypeface(font);
			priceText.setTypeface(font);
			premiumTitle.setTypeface(font);
			minutesText.setTypeface(font);
		} catch (Throwable e) {
		}

		Button button_pay = findViewById(R.id.button_pay);
		button_pay.setOnTouchListener(AppUtils.getTouchListener());
		OnClickListener payOnClickListener = v -> launchPurchaseFlow();
		button_pay.setOnClickListener(payOnClickListener);

		Button button_premium_2 = findViewById(R.id.button_premium2);
		button_premium_2.setOnTouchListener(AppUtils.getTouchListener());
		// While ads are expected (no fallback and not ad-free): if the last load failed and no
		// interstitial is ready, it reloads and shows the spinner so onRewardedAdLoaded shows the
		// ad; if a rewarded ad is ready, or an interstitial can stand in, it shows it now;
		// otherwise it starts a preload and shows the spinner. Ad-free users and the fallback case
		// get 60 minutes directly.
		OnClickListener trial60MinutesOnClickListener = v -> {
			if (!trialFallback && !AppUtils.isAdFree(PremiumActivity.this)) {
				if (adLoadFailed && (AdsManager.interstitialAd == null || !AdsManager.interstitialAd.isLoaded())) {
					loadRewardedAd();
					progressDialog = AppUtils2.showProgressDialog(PremiumActivity.this, null, getString(R.string.loading), true);
				} else if ((rewardedAd != null && rewardedAd.isLoaded()) || (adLoadFailed && AdsManager.interstitialAd != null && AdsManager.interstitialAd.isLoaded() && AdsManager.isTrialAvailable())) {
					AppUtils2.dismissDialog(PremiumActivity.this, progressDialog, false);
					RewardedAdPresenter.show(PremiumActivity.this, rewardedAd, rewardCallback());
				} else {
					// preloadRewardedAd returns early by itself when an ad is already loaded,
					// tablets or ad-free users.
					if (rewardedAd == null && AdsManager.shouldShowAds()) {
						preloadRewardedAd();
					}
					if (rewardedAd != null && adLoadFailed) {
						preloadRewardedAd();
					}
					if (AdsManager.shouldShowAds()) {
						// Without shouldShowAds() no load was started, so no spinner is shown that
						// nothing would dismiss.
						progressDialog = AppUtils2.showProgressDialog(PremiumActivity.this, null, getString(R.string.loading), true);
					}
				}
			} else {
				// trial 60 minutes
				PreferenceUtils.setLastPremiumTrialTime(System.currentTimeMillis());
				int duration = 60;
				String duration2 = AppUtils.formatDuration(duration);
				PreferenceUtils.resetPremium();
				PreferenceUtils.setPremiumActive(true);
				PreferenceUtils.setPremiumMinutes(duration);
				// Reports a marker exception through the app's exception logger to record the
				// event; nothing is thrown.
				AppGlobals.logException(new Exception("TriedPremium60Minutes"));
				Messages.showToast(PremiumActivity.this, getString(R.string.babycam_premium_activated) + " " + duration2 + " " + getString(R.string.minutes));
				ErrorUtils.showLongToast(PremiumActivity.this, getString(R.string.babycam_premium_activated) + " " + duration2 + " " + getString(R.string.minutes));
				finish();
			}
		};
		button_premium_2.setOnClickListener(trial60MinutesOnClickListener);

		if (PreferenceUtils.isTrialUsed()) {
			PremiumHelper.show(this);
		}

		// Tablets hide the rewarded offer, matching preloadRewardedAd, which never loads ads on
		// tablets.
		if (AppUtils.isTablet()) {
			hidePremiumOffer();
		}

		// Ad-free users cannot be shown ads, so the offer either advertises the 60-minute direct
		// grant (the trial button takes its else branch through isAdFree) or is hidden when no
		// trial is available.
		if (AppUtils.isAdFree(PremiumActivity.this)) {
			if (AdsManager.isTrialAvailable()) {
				int duration = 60;
				String duration2 = AppUtils.formatDuration(duration);
				minutesText.setText(duration2 + " " + getString(R.string.minutes));
			} else {
				hidePremiumOffer();
			}
		}

		// Users who have neither bought nor used the trial get a billing connection so the price
		// and purchase button work; the other branch hides the buy controls but still connects to
		// restore or confirm purchases, unless premium is pending and the trial is unused.
		if (!PreferenceUtils.isPurchased() && !PreferenceUtils.isTrialUsed()) {
			startBillingConnection();
			if (PreferenceUtils.isTrialStarted() && PreferenceUtils.isTrialExpired()) {
				int trialDays = PreferenceUtils.getTrialDays();
				// The literal "30" in the message is replaced with the formatted trialDays + 1;
				// for example trialDays 6 puts formatDuration(7) in its place.
				Messages.showLongMessage(this, getString(R.string.babycam_premium_trial_expires).replace("30", AppUtils.formatDuration(trialDays + 1)), 5000);
			}
		} else {
			button_pay.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			Messages.showToast(PremiumActivity.this, getString(R.string.babycam_premium_activated));
			if (!PreferenceUtils.isPremiumPending() || PreferenceUtils.isTrialUsed()) {
				startBillingConnection();
			}
		}

		LayoutUtils.applyEdgeToEdge(this);
	}

	/**
	 * Set in onRewardedAdFailedToLoad and cleared in onRewardedAdLoaded; while set, a later
	 * successful load shows the ad at once, since the user has already asked for it.
	 */
	private boolean adLoadFailed;

	/**
	 * Creates a new RewardedAd on each call, replacing the previous reference, and requests it;
	 * the outcome arrives in the callback below.
	 */
	private void loadRewardedAd() {
		rewardedAd = new RewardedAd(this, AdUnitIds.getRewardedAdUnitId());
		RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
				// Shows the ad's own reward amount as the minutes on offer.
				if (rewardedAd.getRewardItem() != null && rewardedAd.getRewardItem() != null) {
					int amount = rewardedAd.getRewardItem().getAmount();
					String amount2 = AppUtils.formatDuration(amount);
					minutesText.setText(amount2 + " " + getString(R.string.minutes));
				}
				// Shows the ad immediately only when a previous load failed or the spinner is up,
				// meaning the user is waiting; a preload from onStart just stays ready.
				// isFinishing() keeps it from being shown over a closing activity.
				if (adLoadFailed || (progressDialog != null && progressDialog.isShowing())) {
					adLoadFailed = false;
					if (!isFinishing()) {
						AppUtils2.dismissDialog(PremiumActivity.this, progressDialog, false);
						RewardedAdPresenter.show(PremiumActivity.this, rewardedAd, rewardCallback());
					}
				}
			}

			@Override
			public void onRewardedAdFailedToLoad(LoadAdError adError) {
				adLoadFailed = true;

				// An interstitial ad can stand in for the rewarded ad only while AdsManager
				// reports a trial available.
				boolean canShowInterstitial = AdsManager.interstitialAd != null && AdsManager.interstitialAd.isLoaded() && AdsManager.isTrialAvailable();

				if (canShowInterstitial) {
					// In this case the offer advertises 60 * 3 = 180 minutes.
					int duration = 60 * 3;
					String duration2 = AppUtils.formatDuration(duration);
					minutesText.setText(duration2 + " " + getString(R.string.minutes));

					if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
						AppUtils2.dismissDialog(PremiumActivity.this, progressDialog, false);
						RewardedAdPresenter.show(PremiumActivity.this, rewardedAd, rewardCallback());
					}
				} else {
					AppUtils2.dismissDialog(PremiumActivity.this, progressDialog, false);
					if (NetworkUtils2.isOnline(PremiumActivity.this)) {
						AppGlobals.logException(new Exception("onRewardedAdFailedToLoad " + adError.getCode() + " " + adError.getMessage()));
						if (AdsManager.isTrialAvailable()) {
							trialFallback = true;
							int duration = 60;
							String duration2 = AppUtils.formatDuration(duration);
							minutesText.setText(duration2 + " " + getString(R.string.minutes));
						} else {
							Messages.showAdUnavailable(PremiumActivity.this);
						}
					} else {
						Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
					}
				}
			}
		};

		rewardedAd.loadAd(new AdRequest.Builder().build(), callback);
	}

	/**
	 * Builds a new callback for each show; closing the ad loads another one, so the next tap has
	 * an ad ready.
	 */
	private RewardedAdCallback rewardCallback() {
		return new RewardedAdCallback() {
			@Override
			public void onRewardedAdOpened() {

			}

			@Override
			public void onRewardedAdClosed() {
				loadRewardedAd();
			}

			@Override
			public void onRewardedAdFailedToShow(AdError adError) {

				// Offline failures get the no-internet toast; any other failure shows the
				// ad-unavailable message.
				if (NetworkUtils2.isOnline(PremiumActivity.this)) {
					Messages.showAdUnavailable(PremiumActivity.this);
				} else {
					Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
				}
			}

			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				int reward = rewardItem.getAmount();
				PreferenceUtils.resetPremium();
				PreferenceUtils.setPremiumActive(true);
				PreferenceUtils.setPremiumMinutes(reward);
				AppGlobals.logException(new Exception("TriedPremium"));
				Messages.showToast(PremiumActivity.this, getString(R.string.babycam_premium_activated) + " " + reward + " " + getString(R.string.minutes));
				ErrorUtils.showLongToast(PremiumActivity.this, getString(R.string.babycam_premium_activated) + " " + reward + " " + getString(R.string.minutes));

				PremiumActivity.this.finish();
			}
		};
	}

	/**
	 * Hides the container that holds the rewarded trial offer.
	 */
	private void hidePremiumOffer() {
		RelativeLayout premium2 = findViewById(R.id.premium2);
		premium2.setVisibility(View.GONE);
	}

	/**
	 * Loads only when the user is not ad-free, ads should show, no ad is already loaded and the
	 * device is not a tablet; of those, a load starts only if the trial has neither started nor
	 * expired, and otherwise the offer is hidden.
	 */
	private void preloadRewardedAd() {
		if (!AppUtils.isAdFree(this) && AdsManager.shouldShowAds() && (rewardedAd == null || !rewardedAd.isLoaded()) && !AppUtils.isTablet()) {
			if (!PreferenceUtils.isTrialStarted() && !PreferenceUtils.isTrialExpired()) {
				loadRewardedAd();
			} else {
				hidePremiumOffer();
			}
		}
	}

	/**
	 * Ends the billing connection and drops the client unless a purchase was seen; errors there
	 * are ignored, and a failure in super.onDestroy is logged rather than thrown.
	 */
	@Override
	public void onDestroy() {
		try {
			if (billingClient != null && !purchased) {
				billingClient.endConnection();
				billingClient = null;
			}
		} catch (Throwable ex) {
		}
		try {
			super.onDestroy();
		} catch (Throwable tr) {
			AppGlobals.logException(tr);
		}
	}

	/**
	 * Marks this activity as current again and preloads an ad each time the screen becomes
	 * visible; preloadRewardedAd skips the load when one is already loaded.
	 */
	public void onStart() {
		super.onStart();
		AppGlobals.currentActivity = this;
		AppGlobals.registerActivity(this);
		preloadRewardedAd();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (list != null) {
				for (final Purchase purchase : list) {
					if ("remove_ads".equals(purchase.getSku())) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							purchased = true;

							if (!purchase.isAcknowledged()) {
								AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
								acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
								AcknowledgePurchaseParams acknowledgePurchaseParams2 = acknowledgePurchaseParams.build();
								AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult1 -> {
									if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										// purchase acknowledged
										PreferenceUtils.setPurchaseAcknowledged(true);
									} else {
										AppGlobals.logException(new Exception("acknowledgePurchaseResponseListener " + billingResult1.getResponseCode()));
									}
								};
								// The client is null after onDestroy has ended the connection; the
								// purchase is still recorded below without acknowledgement.
								if (billingClient != null) {
									billingClient.acknowledgePurchase(acknowledgePurchaseParams2, acknowledgePurchaseResponseListener);
								}
							} else {
								PreferenceUtils.setPurchaseAcknowledged(true);
							}

							AppGlobals.putString("PurchasedPremiumOrderId", purchase.getOrderId());
							AppGlobals.logException(new Exception("PurchasedPremium"));
							boolean wasPurchased = PreferenceUtils.isPurchased();
							PreferenceUtils.setPurchased(true);
							PreferenceUtils.setPurchaseOrderId(purchase.getOrderId());
							// wasPurchased is read before setPurchased, so the toast and finish
							// happen only the first time; a repeat callback for an already
							// recorded purchase just updates the stored order ID.
							if (!wasPurchased) {
								ErrorUtils.showLongToast(PremiumActivity.this, getString(R.string.babycam_premium_activated));
								finish();
							}
						} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

							AppGlobals.putString("PurchasedPremiumOrderId", purchase.getOrderId());
							AppGlobals.logException(new Exception("PurchasePending"));
							MessageDialogs.show(this, getString(R.string.purchase_pending), null);
						}
					}
				}
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			queryExistingPurchases();
		}
	}

	/**
	 * Does nothing unless the client is ready; the async result fills priceText and productDetails
	 * for "remove_ads", and a failed query shows a toast only when the device is offline.
	 */
	public void queryRemoveAdsDetails() {
		try {
			if (billingClient != null && billingClient.isReady()) {
				List<String> skuList = new ArrayList<>();
				skuList.add("remove_ads");
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
					.setSkusList(skuList)
					.setType(BillingClient.SkuType.INAPP);
				billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
					try {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
							for (SkuDetails skuDetails : skuDetailsList) {
								String sku = skuDetails.getSku();
								String price = skuDetails.getPrice();
								if ("remove_ads".equals(sku)) {
									priceText.setText(price);
									productDetails = skuDetails;
								}
							}
						} else {
							if (!NetworkUtils2.isOnline(PremiumActivity.this))
								Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
						}
					} catch (Throwable e) {
						AppGlobals.logException(e);
					}
				});
			}
		} catch (Throwable e) {
			AppGlobals.logException(e);
		}
	}

	/**
	 * Starts the purchase with the details fetched earlier. When the client is not ready, it only
	 * reconnects, and the user must tap again after setup. A result of OK, USER_CANCELED or
	 * ITEM_ALREADY_OWNED shows no message here.
	 */
	public void launchPurchaseFlow() {
		try {
			if (billingClient != null && billingClient.isReady()) {
				if (this.productDetails != null) {
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(this.productDetails)
						.build();

					final BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
					if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK && responseCode.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED && responseCode.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
						if (NetworkUtils2.isOnline(PremiumActivity.this))
							Messages.showAdUnavailable(PremiumActivity.this);
						else
							Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
					}
				} else {
					// productDetails is still null when the price query has not succeeded.
					if (NetworkUtils2.isOnline(PremiumActivity.this))
						Messages.showAdUnavailable(PremiumActivity.this);
					else
						Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
				}
			} else {
				startBillingConnection();
			}
		} catch (Throwable e) {
			AppGlobals.logException(e);
		}
	}

	/**
	 * Uses the synchronous cached purchase list first; the first "remove_ads" purchase found as
	 * PURCHASED or PENDING is handled and the method returns, skipping the history check below.
	 */
	public void queryExistingPurchases() {
		try {
			if (billingClient != null && billingClient.isReady()) {
				Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (billingClient != null && purchasesResult != null && purchasesResult.getPurchasesList() != null) {
					for (Purchase purchase : purchasesResult.getPurchasesList()) {
						if ("remove_ads".equals(purchase.getSku())) {
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								purchased = true;

								if (!purchase.isAcknowledged()) {
									AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
									acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
									AcknowledgePurchaseParams acknowledgePurchaseParams2 = acknowledgePurchaseParams.build();
									AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											// purchase acknowledged
											PreferenceUtils.setPurchaseAcknowledged(true);
										} else {
											AppGlobals.logException(new Exception("acknowledgePurchaseResponseListener " + billingResult.getResponseCode()));
										}
									};
									// billingClient was checked non-null just above, inside the
									// same call.
									billingClient.acknowledgePurchase(acknowledgePurchaseParams2, acknowledgePurchaseResponseListener);
								} else {
									PreferenceUtils.setPurchaseAcknowledged(true);
								}

								AppGlobals.putString("PurchasedPremiumOrderId", purchase.getOrderId());
								AppGlobals.logException(new Exception("PurchasedPremiumQuery"));
								boolean wasPurchased = PreferenceUtils.isPurchased();
								PreferenceUtils.setPurchased(true);
								PreferenceUtils.setPurchaseOrderId(purchase.getOrderId());
								if (!wasPurchased) {
									ErrorUtils.showLongToast(PremiumActivity.this, getString(R.string.babycam_premium_activated));
									finish();
								}
								return;
							} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

								AppGlobals.putString("PurchasedPremiumOrderId", purchase.getOrderId());
								AppGlobals.logException(new Exception("PurchasePending"));
								MessageDialogs.show(this, getString(R.string.purchase_pending), null);
								return;
							}
						}
					}
				}

				// With no current purchase and no stored purchase flag, the purchase history is
				// checked asynchronously; a "remove_ads" record that passes
				// AppUtils.isValidPurchase marks the user as purchased and closes the screen.
				if (billingClient != null && billingClient.isReady() && !PreferenceUtils.isPurchased()) {
					billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
							for (PurchaseHistoryRecord purchase : list) {
								if ("remove_ads".equals(purchase.getSku()) && AppUtils.isValidPurchase(purchase.a())) {
									AppGlobals.logException(new Exception("queryPurchaseHistoryAsync"));
									PreferenceUtils.setPurchased(true);
									ErrorUtils.showLongToast(PremiumActivity.this, getString(R.string.babycam_premium_activated));
									finish();
								}
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			AppGlobals.logException(e);
		}
	}

	/**
	 * Builds a new client when there is none or it is not ready, with this activity as the
	 * purchase listener; enablePendingPurchases is required by the billing library before PENDING
	 * purchases can be delivered.
	 */
	public void startBillingConnection() {
		try {
			if (billingClient == null || !billingClient.isReady()) {
				BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
				billingClientBuilder.setListener(this);
				billingClientBuilder.enablePendingPurchases();
				billingClient = billingClientBuilder.build();
				billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						// On successful setup, loads the price and then checks existing purchases;
						// the null check covers a client already dropped by onDestroy.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient != null) {
							queryRemoveAdsDetails();
							queryExistingPurchases();
						} else {
							if (NetworkUtils2.isOnline(PremiumActivity.this))
								Messages.showAdUnavailable(PremiumActivity.this);
							else
								Messages.showToast(PremiumActivity.this, getString(R.string.no_internet));
						}
					}

					@Override
					public void onBillingServiceDisconnected() {
						Messages.showAdUnavailable(PremiumActivity.this);
					}
				});
			}
		} catch (Throwable e) {
			AppGlobals.logException(e);
		}
	}
}
