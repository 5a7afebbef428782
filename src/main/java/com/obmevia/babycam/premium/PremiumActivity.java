/*
 * Sells and checks one one-time in-app product, "remove_ads", through Google Play Billing, and
 * keeps the result in AppPreferences. onCreate decides whether a billing connection is needed, and
 * startBillingConnection builds the client. After a successful setup it queries both the product
 * details and the existing purchases. Those callbacks move to the main thread, where they fill the
 * price view, cache productDetails and update the stored purchase flags. The buy button starts the
 * purchase flow with the cached productDetails, and its outcome arrives in onPurchasesUpdated.
 * billingClient, productDetails and the purchased flag are shared by all of these steps, and
 * purchased decides whether onDestroy closes the connection.
 */
package com.obmevia.babycam.premium;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;

import unnamed.InfoDialogHelper;
import unnamed.DialogUtils;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.PurchaseCompleteDialog;
import unnamed.CrashHandler;
import unnamed.ConfirmDialogs;
import unnamed.RemoteConfigHelper;
import unnamed.AdsManager;

/**
 * Hosts the premium screen and is also the client's PurchasesUpdatedListener, so results of every
 * launched purchase come back to onPurchasesUpdated on this instance.
 */
@SuppressLint("SetTextI18n")
public class PremiumActivity extends CustomActivity implements PurchasesUpdatedListener {

    /**
     * Set true once a PURCHASED remove_ads purchase is handled; while true, endBillingConnection
     * leaves the client open, so an acknowledge or consume call already sent is not cut off by
     * endConnection when the screen is destroyed.
     */
    public boolean purchased = false;

    /**
     * Starts with the price cached in preferences and is overwritten with Play's formatted price
     * when the details query succeeds.
     */
    public TextView priceView;
    /**
     * Hidden together with the small premium layout by hidePremiumBanner.
     */
    public TextView infoView;


    /**
     * Null until startBillingConnection builds it, and set back to null by endBillingConnection;
     * every user checks for null or isReady first.
     */
    public BillingClient billingClient;

    /**
     * Stays null until a successful details query returns remove_ads with a one-time offer;
     * launchPurchaseFlow cannot start a purchase without it and shows an error instead.
     */
    public ProductDetails productDetails;

    /**
     * Sets up the views and decides whether Play Billing must be contacted, depending on the
     * purchase flags already stored in preferences.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Clears the pending-restart flag as soon as the screen opens, before the early exit
        // below, so it is cleared even when the activity finishes at once.
        AppState.restartPending = false;

        // Once the flag set by the rejected-order branch is on, the screen closes right away,
        // before any listener or billing connection is set up.
        if(AppPreferences.isRappEnabled()) {
            finish();
            return;
        }

        // Back navigation opens the main screen through goToMainScreen instead of just finishing
        // this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goToMainScreen();
            }
        });

        this.infoView = findViewById(R.id.premium_info_text);

        Button buyButton = findViewById(R.id.buy_button);
        TextView priceLabel = findViewById(R.id.price_label);
        this.priceView = findViewById(R.id.price_text);
        // Shows the price cached from the last successful details query, so a price appears before
        // the new query answers or when it fails.
        priceView.setText(AppPreferences.getPremiumPrice());
        TextView bottomInfo = findViewById(R.id.bottom_info_text);
        Button helpButton = findViewById(R.id.help_button);

        buyButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
        buyButton.setOnClickListener(this::onBuyClick);

        helpButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
        helpButton.setOnClickListener(this::onHelpClick);

        boolean hasCurrentPurchases = false;

        if(AppPreferences.isRemoveAdsPayOtherDevice()) {
            InfoDialogHelper.showInfoDialog(this);
        }

        // The reward banner is shown only when all five conditions hold; the remote minutes are
        // divided by 60 with integer division, so 90 minutes shows as 1 and 59 shows as 0.
        if (!AppState.alarmScheduled && !AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium() && AdsManager.getMobileAdsInitialized() && (AppState.isRefreshDue())) {
            bottomInfo.setText(getString(R.string.rewardDialogMessage, AppUtils.formatCount(RemoteConfigHelper.getRewardMinutesPremiumActivity() / 60)));
        } else {
            hidePremiumBanner();
        }

        // A purchase on this device or on another device hides the buy controls but still allows
        // the billing connection below.
        if (AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice()) {
            hasCurrentPurchases = true;
            buyButton.setVisibility(View.GONE);
            priceLabel.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);

            showTimedSnackbar(AppUtils.getStringSafe(R.string.premium_purchased), 10000);

        }

        // Billing is skipped only for a purchase on this device that is already acknowledged; a
        // purchase from another device, or one not yet acknowledged, still connects so that
        // queryPurchases can confirm it or finish the acknowledgement.
        if(hasCurrentPurchases && AppPreferences.isRemoveAdsPayAcknowledged() && !AppPreferences.isRemoveAdsPayOtherDevice()) {
            // Acknowledgment is already handled, no need to reconnect.
        } else {
            startBillingConnection();
        }

    }

    /**
     * Hides the small premium layout and the info text; nothing in this class makes them visible
     * again.
     */
    public final void hidePremiumBanner() {
        RelativeLayout smallPremiumLayout = findViewById(R.id.small_premium_layout);
        smallPremiumLayout.setVisibility(View.GONE);
        this.infoView.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The negation of the show condition in onCreate, checked again on every resume so the
        // banner is hidden if any condition changed while the screen was paused; it never shows
        // the banner again.
        if(AppState.alarmScheduled || AppUtils.isLowRamDevice2() || AppUtils.hasActivePremium() || !AdsManager.getMobileAdsInitialized() || (!AppState.isRefreshDue())) {
            hidePremiumBanner();
        }

        // Counts remaining minutes and hours up by one: 45 minutes left shows 46 minutes, and 150
        // minutes gives 150 / 60 = 2, shown as 3 hours.
        if (AppPreferences.isRemoveAdsTemp() && AppPreferences.isRemoveAdsTempActive()) {
            int minutes = AppPreferences.getRemoveAdsTempMinutesLeft();
            if(minutes <= 60) {
                showTimedSnackbar(AppUtils.formatString(R.string.remove_ads_minutes_left, AppUtils.formatCount(minutes + 1)), 10000);
            } else {
                int hours = minutes / 60;
                showTimedSnackbar(AppUtils.formatString(R.string.remove_ads_hours_left, AppUtils.formatCount(hours + 1)), 10000);
            }
        }

    }


    private void onBuyClick(@NonNull View view) {
        launchPurchaseFlow();
    }

    /**
     * The confirm dialog opens only with a network connection; without one a no-internet snackbar
     * is shown instead.
     */
    private void onHelpClick(@NonNull View view) {
        if (WifiHelper.isNetworkConnected()) {
            ConfirmDialogs.showConfirmDialog(this);
        } else {
            showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
        }
    }

    /**
     * Closes billing through endBillingConnection, which keeps the client alive after a purchase,
     * and dismisses any progress dialog still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        endBillingConnection();

        hideProgressDialog();
    }

    /**
     * Ends the connection and drops the reference only when no purchase has been handled; any
     * error is recorded instead of thrown, so onDestroy always finishes.
     */
    public final void endBillingConnection() {
        try {
            if (billingClient != null && !this.purchased) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Needs a ready client and cached productDetails; when the client is not ready it only starts
     * a connection, so the user must tap again after setup and the details query finish. Every
     * error is recorded instead of thrown.
     */
    public void launchPurchaseFlow() {
        try {

            try {
                // A rooted device stops the purchase with a message; if the root check itself
                // throws, the error is recorded and the purchase goes on.
                if (AppUtils.isRooted()) {
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.rooted_device), 10000);
                    return;
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }

            // On versions below API 23 a default message is shown, but the purchase flow still
            // goes on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showDefaultSnackbar();
            }

            if (WifiHelper.isNetworkConnected()) {
                if (billingClient != null && billingClient.isReady()) {
                    if (productDetails != null) {

                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // Purchase results are not returned here; they arrive in
                        // onPurchasesUpdated through the listener set on the client.
                        BillingResult billingResult = billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);

                        // OK, USER_CANCELED and ITEM_ALREADY_OWNED are not treated as launch
                        // errors; ITEM_ALREADY_OWNED is handled in onPurchasesUpdated, which
                        // queries purchases again.
                        if (billingResult.getResponseCode() != BillingResponseCode.OK
                                && billingResult.getResponseCode() != BillingResponseCode.USER_CANCELED
                                && billingResult.getResponseCode() != BillingResponseCode.ITEM_ALREADY_OWNED) {
                            if (WifiHelper.isNetworkConnected()) {
                                showDefaultSnackbar();
                                BillingResult result = billingClient.isFeatureSupported("fff");
                                if(result.getResponseCode() !=  BillingResponseCode.OK) {
                                    AppUtils.checkPlayServicesForPurchase(PremiumActivity.this);

                                    UtilsFirebaseEvent.errorBillingClient(billingResult.toString());
                                }
                            } else {
                                showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
                            }
                        }
                    } else {
                        // The client is ready but no product details have arrived, because the
                        // query failed or returned no usable offer, so only an error is shown.
                        if (WifiHelper.isNetworkConnected()) {
                            showDefaultSnackbar();
                            if(AppUtils.checkPlayServicesForPurchase(PremiumActivity.this)) {
                                showTimedSnackbar(AppUtils.getStringSafe(R.string.billing_error), 10000);
                            }


                        } else {
                            showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
                        }
                    }
                } else {
                    // Checks Play services and reconnects; startBillingConnection returns early if
                    // a ready client already exists.
                    AppUtils.checkPlayServicesForPurchase(PremiumActivity.this);
                    startBillingConnection();
                }

            } else {
                showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Builds a new client and connects it unless the device is rooted or a ready client exists;
     * setup success triggers the product and purchase queries. Every failure is recorded rather
     * than thrown.
     */
    public void startBillingConnection() {
        try {

            try {
                // A rooted device stays without a connection and gets no message here;
                // launchPurchaseFlow shows the message when the user taps buy.
                if (AppUtils.isRooted()) {
                    return;
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }


            if (billingClient != null && billingClient.isReady()) {
                return;
            }

            // The client is built on the application context with this activity as purchase
            // listener. Pending one-time purchases are enabled, so a PENDING state can reach the
            // handlers below, and automatic service reconnection is turned on.
            billingClient = BillingClient.newBuilder(this.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(
                                    PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                    )
                    .enableAutoServiceReconnection()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    try {
                        // The client may already be null here if onDestroy ended the connection
                        // while setup was running; in that case it is treated as a setup failure.
                        // The two queries run at the same time, and their callbacks can return in
                        // any order.
                        if (billingResult.getResponseCode() ==  BillingResponseCode.OK && PremiumActivity.getBillingClient(PremiumActivity.this) != null) {
                            // The billing client is ready. You can query purchases here.
                            queryProductDetails();
                            queryPurchases();
                        } else {
                            // Moved to the main thread because the error handling shows snackbars.
                            runOnMainThread(() -> {
                                handleSetupError(billingResult);

                            });
                        }
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }
                }

                private void handleSetupError(BillingResult billingResult) {
                    if (WifiHelper.isNetworkConnected()) {

                        // An unsupported feature, or billing unavailable with a debug message
                        // containing "is less than", gets a snackbar with a more-info action that
                        // opens the Play help page; any other failure is checked against Play
                        // services first.
                        if( billingResult.getResponseCode() ==  BillingResponseCode.FEATURE_NOT_SUPPORTED ||
                                (billingResult.getResponseCode() ==  BillingResponseCode.BILLING_UNAVAILABLE && billingResult.getDebugMessage().contains("is less than"))) {
                            showActionSnackbarTimed(AppUtils.getStringSafe(R.string.billing_unavailable),
                                    AppUtils.getStringSafe(R.string.more_info),
                                    10000,
                                    view -> openHelpPage(view));
                        } else {
                            if(AppUtils.checkPlayServicesForPurchase(PremiumActivity.this)) {
                                showTimedSnackbar(AppUtils.getStringSafe(R.string.billing_error), 10000);
                            } else {
                                showDefaultSnackbar();
                            }

                        }
                        // False only when setup returned OK but the client had been dropped, so
                        // that case is not logged as a billing error.
                        if (billingResult.getResponseCode() != BillingResponseCode.OK ) {
                            AppUtils.checkPlayServicesForPurchase(PremiumActivity.this);
                            UtilsFirebaseEvent.errorBillingClient(billingResult.toString());

                        }
                    } else {
                        showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    showDefaultSnackbar();
                }
            });

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Adds the device's language code, such as "de", as the language parameter of the help page
     * URL.
     */
    private void openHelpPage(View view) {
        AppUtils.openLink("https://support.google.com/googleplay/answer/113412?hl=" + Locale.getDefault().getLanguage(), this);
    }
    
    /**
     * Asks only for in-app purchases; it does nothing when the client is missing or not ready, and
     * the results go to onPurchasesQueried.
     */
    public void queryPurchases() {
        try {

            if (billingClient != null && billingClient.isReady()) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        this::onPurchasesQueried);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Requests details for the single in-app product remove_ads; it does nothing when the client
     * is not ready, and the results go to onProductDetailsQueried.
     */
    public void queryProductDetails() {
        try {

            if (billingClient != null && billingClient.isReady()) {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("remove_ads").setProductType(BillingClient.ProductType.INAPP)
                        .build());

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                billingClient.queryProductDetailsAsync(params, this::onProductDetailsQueried);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }


    /**
     * Passes the query result to the main thread, because handling it touches views, dialogs and
     * the activity's lifecycle.
     */
    public final void onPurchasesQueried(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
        runOnMainThread(() -> onPurchasesResult(billingResult, purchaseList));
    }

    /**
     * Handles the first remove_ads purchase that is PURCHASED or PENDING, then returns; purchases
     * in other states are skipped. A failed query is logged only while online, and an OK result
     * that arrives after the client was dropped is ignored.
     */
    public final void onPurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
        if (this.billingClient != null && billingResult.getResponseCode() ==  BillingResponseCode.OK) {

            for (Purchase purchase : purchaseList) {
                for (String productId : purchase.getProducts()) {
                    if ("remove_ads".equals(productId)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // An order id that is not null and does not start with "GPA" takes
                            // this branch: every paid flag is cleared, the flag that makes
                            // onCreate finish at once is set, and the purchase is consumed with
                            // its result ignored. A null order id goes on as a valid purchase.
                            if (purchase.getOrderId() != null && !purchase.getOrderId().startsWith("GPA")) {
                                AppPreferences.setRemoveAdsPay(false);
                                AppPreferences.setRemoveAdsPayOtherDevice(false);
                                AppPreferences.setRemoveAdsPayAcknowledged(false);
                                AppPreferences.setRemoveAdsTemp(false);
                                AppPreferences.setRapp(true);
                                AppPreferences.setRemoveAdsPayOrderId(purchase.getOrderId());
                                AppPreferences.setRemoveAdsPayTokenId(purchase.getPurchaseToken());
                                CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                                CrashHandler.setCustomValue("PurchasedPremiumTokenId", purchase.getPurchaseToken());
                                UtilsFirebaseEvent.babyCamPremiumHacked();

                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                billingClient.consumeAsync(consumeParams, (billingResult2, outToken) -> {});

                                finish();
                                return;
                            }
                            // Set before acknowledging, so that onDestroy leaves the client open
                            // while the acknowledgement is running.
                            this.purchased = true;

                            // An unacknowledged purchase is acknowledged here;
                            // onAcknowledgeFinished finishes the activity on success, and
                            // otherwise the stored acknowledged flag stays false, so the next
                            // onCreate reconnects and tries again.
                            if(!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = this::onAcknowledgeFinished;
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            } else {
                                AppPreferences.setRemoveAdsPayAcknowledged(true);
                            }

                            CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                            CrashHandler.setCustomValue("PurchasedPremiumTokenId", purchase.getPurchaseToken());
                            UtilsFirebaseEvent.purchasedBabyCamPremiumQuery();

                            // Read before the flag is written, so the toast and the completion
                            // dialog appear only the first time this device sees the purchase; on
                            // later queries the purchase is saved again without any message.
                            boolean alreadyPurchased = AppPreferences.isRemoveAdsPay();

                            AppPreferences.setRemoveAdsPay(true);
                            AppPreferences.setRemoveAdsPayOrderId(purchase.getOrderId());
                            AppPreferences.setRemoveAdsPayTokenId(purchase.getPurchaseToken());

                            if(!alreadyPurchased) {
                                showToast(AppUtils.getStringSafe(R.string.premium_purchased));
                                PurchaseCompleteDialog.show(PremiumActivity.this, PremiumActivity.this::finish, false);
                            }
                            return;
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                            CrashHandler.recordError(new Exception("PurchasePending " + purchase.getOrderId()));

                            DialogUtils.showMessageDialog(this, AppUtils.getStringSafe(R.string.purchase_pending), null);
                            return;
                        }
                    }
                }
            }
        } else {
            if(billingResult.getResponseCode() !=  BillingResponseCode.OK) {
                if(WifiHelper.isNetworkConnected()) {
                    AppUtils.checkPlayServicesForPurchase(PremiumActivity.this);

                    UtilsFirebaseEvent.errorBillingClient(billingResult.toString());
                }
            }
        }
    }

    /**
     * Passes the details result to the main thread, because handling it updates the price view.
     */
    public final void onProductDetailsQueried(@NonNull final BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
        runOnMainThread(() -> onProductDetailsResult(billingResult, queryProductDetailsResult));
    }



    /**
     * For a remove_ads entry with a one-time offer, the formatted price is cached in preferences,
     * shown, and its details kept for launchPurchaseFlow. An OK result without such an entry
     * leaves productDetails null, so a later buy tap shows the billing error.
     */
    public final void onProductDetailsResult(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult detailsResult) {
        if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
            for (ProductDetails details : detailsResult.getProductDetailsList()) {
                if("remove_ads".equals(details.getProductId())) {
                    if(details.getOneTimePurchaseOfferDetails() != null) {
                        String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        AppPreferences.setPremiumPrice(price);

                        priceView.setText(price);

                        this.productDetails = details;
                    }
                }
            }
        } else {
            if(WifiHelper.isNetworkConnected()) {
                showDefaultSnackbar();

                AppUtils.checkPlayServicesForPurchase(PremiumActivity.this);

                UtilsFirebaseEvent.errorBillingClient(billingResult.toString());

            } else {
                showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
            }
        }
    }

    /**
     * Acknowledgement callback for purchases found by queryPurchases: success stores the flag and
     * closes the screen, and failure is recorded and leaves the flag false so a later visit
     * retries.
     */
    public final void onAcknowledgeFinished(@NonNull BillingResult billingResult) {
        if(billingResult.getResponseCode() ==  BillingResponseCode.OK) {
            AppPreferences.setRemoveAdsPayAcknowledged(true);
            finish();
        } else {
            CrashHandler.recordError(new Exception("acknowledgePurchaseResponseListener " + billingResult.getResponseCode()));
            AppPreferences.setRemoveAdsPayAcknowledged(false);
        }
    }

    /**
     * Opens the main screen through the base activity's transition helper; used by the back
     * callback.
     */
    public void goToMainScreen() {
        startActivityWithTransition(MainActivity.class);
    }

    /**
     * Unlike onPurchasesResult, this sets purchased before checking the order id and does not
     * return after a match, so it goes on through every product of every purchase in the list.
     * ITEM_ALREADY_OWNED triggers queryPurchases so that the owned item is restored through
     * onPurchasesResult; every other non-OK code, user cancellation included, is ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        if (billingResult.getResponseCode() ==  BillingResponseCode.OK && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                for (String productId : purchase.getProducts()) {
                    if ("remove_ads".equals(productId)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            this.purchased = true;

                            // The same order id rule as in onPurchasesResult: the purchase is
                            // consumed, the paid flags are cleared, the flag checked in onCreate
                            // is set, and the screen closes.
                            if (purchase.getOrderId() != null && !purchase.getOrderId().startsWith("GPA")) {
                                AppPreferences.setRemoveAdsPay(false);
                                AppPreferences.setRemoveAdsPayOtherDevice(false);
                                AppPreferences.setRemoveAdsPayAcknowledged(false);
                                AppPreferences.setRemoveAdsTemp(false);
                                AppPreferences.setRapp(true);
                                AppPreferences.setRemoveAdsPayOrderId(purchase.getOrderId());
                                AppPreferences.setRemoveAdsPayTokenId(purchase.getPurchaseToken());
                                CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                                CrashHandler.setCustomValue("PurchasedPremiumTokenId", purchase.getPurchaseToken());
                                UtilsFirebaseEvent.babyCamPremiumHacked();

                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                billingClient.consumeAsync(consumeParams, (billingResult2, outToken) -> {});

                                finish();
                                return;
                            }

                            // Acknowledged through onAcknowledgeResult, which shows the completion
                            // dialog instead of finishing at once; the call is skipped if the
                            // client was already dropped.
                            if(!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = this::onAcknowledgeResult;
                                if(billingClient != null) {
                                    // Acknowledge the purchase to complete the transaction
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                }
                            } else {
                                AppPreferences.setRemoveAdsPayAcknowledged(true);
                            }

                            CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                            CrashHandler.setCustomValue("PurchasedPremiumTokenId", purchase.getPurchaseToken());
                            UtilsFirebaseEvent.purchasedBabyCamPremium();

                            // Read before the flag is written, so the first-purchase toast and
                            // dialog appear only when this device had not stored the purchase
                            // before.
                            boolean alreadyPurchased = AppPreferences.isRemoveAdsPay();

                            AppPreferences.setRemoveAdsPay(true);
                            AppPreferences.setRemoveAdsPayOrderId(purchase.getOrderId());
                            AppPreferences.setRemoveAdsPayTokenId(purchase.getPurchaseToken());

                            if(!alreadyPurchased) {
                                showToast(AppUtils.getStringSafe(R.string.premium_purchased));
                                PurchaseCompleteDialog.show(PremiumActivity.this, PremiumActivity.this::finish, false);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            CrashHandler.setCustomValue("PurchasedPremiumOrderId", purchase.getOrderId());
                            CrashHandler.recordError(new Exception("PurchasePending " + purchase.getOrderId()));

                            DialogUtils.showMessageDialog(this, AppUtils.getStringSafe(R.string.purchase_pending), null);
                        }
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The user has already purchased this product
            queryPurchases();
        }
    }

    /**
     * Acknowledgement callback for purchases completed on this screen: success stores the flag and
     * shows the completion dialog with finish as its callback; failure is recorded and the flag
     * stays false.
     */
    public final void onAcknowledgeResult(@NonNull BillingResult billingResult) {
        if(billingResult.getResponseCode() ==  BillingResponseCode.OK) {
            AppPreferences.setRemoveAdsPayAcknowledged(true);
            PurchaseCompleteDialog.show(PremiumActivity.this, PremiumActivity.this::finish, false);
        } else {
            CrashHandler.recordError(new Exception("acknowledgePurchaseResponseListener " + billingResult.getResponseCode()));
            AppPreferences.setRemoveAdsPayAcknowledged(false);
        }
    }

    /**
     * Static accessor used from the setup listener to check whether the activity still holds a
     * client.
     */
    public static BillingClient getBillingClient(PremiumActivity premiumActivity) {
        return premiumActivity.billingClient;
    }
}
