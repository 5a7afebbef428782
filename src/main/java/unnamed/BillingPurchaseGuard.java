/*
 * Guards the remove-ads premium state and the app package using lists from remote config.
 * checkBillingState runs two refund checks while premium is active, first by stored order id and
 * then by stored purchase token, and recreates the activity if premium is gone afterwards. The
 * order-id check opens a billing connection and consumes the matching purchase asynchronously; the
 * token check clears preferences directly. The two kill methods finish the activity and kill the
 * process ten seconds later. Each method catches Throwable and only records it.
 */
package unnamed;

import android.app.Activity;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;

import java.nio.charset.Charset;

public class BillingPurchaseGuard {
  public static void checkBillingState(Activity activity) {
    try {
      // Both refund checks run only while premium is active, and each one tests this again itself.
      if (AppUtils.hasActivePremium()) {
        checkPurchaseRefunds(activity);
        revokeRefundedToken();
        // Checked again because the two calls above can clear the premium preferences; recreate
        // reloads the activity under the changed state.
        if (!AppUtils.hasActivePremium()) {
          activity.recreate();
        }
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
  }

  public static void killIfModified(final Activity activity) {
    Exception packErr;
    try {
      String uid = AppPreferences.getUid();
      // Acts only when a user id is stored and remote config has been fetched, so before the first
      // fetch the blocked list is never consulted.
      if (!uid.isEmpty() && RemoteConfigHelper.isConfigFetched() && RemoteConfigHelper.getUserIdBlocked().contains(uid)) {
        packErr = new Exception(new String(Base64.decode("SXQgaXMgbm90IGFsbG93ZWQgdG8gbW9kaWZ5IHRoZSBhcHA=", 0), Charset.defaultCharset()));
        CrashHandler.recordError(packErr);
        activity.finish();
        // The kill is posted to the main handler and runs 10000 ms after finish() has been
        // requested.
        AppUtils.getMainHandler().postDelayed((Runnable) () -> Process.killProcess(Process.myPid()), 10000L);
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
  }

  public static void killIfRepackaged(final Activity activity) {
    Exception packErr;
    try {
      // Uses the package of the activity's own class; when getPackage() returns null the check is
      // skipped.
      if (activity.getClass().getPackage() != null) {
        String packageName = activity.getClass().getPackage().getName();
        // Any package name other than the expected one takes the same finish-and-kill path as
        // killIfModified, with the name appended to the recorded error.
        if (!"com.obmevia.babycam".equals(packageName) || !activity.getClass().getPackage().getName().contains("com.obmevia.babycam")) {
          packErr = new Exception(new String(Base64.decode("SXQgaXMgbm90IGFsbG93ZWQgdG8gbW9kaWZ5IHRoZSBhcHA=", 0), Charset.defaultCharset()) + " " + packageName);
          CrashHandler.recordError(packErr);
          activity.finish();
          AppUtils.getMainHandler().postDelayed((Runnable) () -> Process.killProcess(Process.myPid()), 10000L);
        }
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
  }

  public static void checkPurchaseRefunds(Activity activity) {
    try {
      String removeAdsPayOrderId = AppPreferences.getRemoveAdsPayOrderId();
      // Runs only when an order id is stored, premium is active, remote config is fetched and its
      // refunded-order list contains that id.
      if (!removeAdsPayOrderId.isEmpty() && AppUtils.hasActivePremium() && RemoteConfigHelper.isConfigFetched() && RemoteConfigHelper.getPcr().contains(removeAdsPayOrderId)) {
        // The purchases-updated listener is empty; this client is used only to query and consume
        // purchases the account already owns.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener((PurchasesUpdatedListener) (billingResult, list) -> {
        }).enablePendingPurchases((PendingPurchasesParams) PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection((BillingClientStateListener) new BillingClientStateListener() {
          @Override
          public void onBillingServiceDisconnected() {
          }

          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            // Response code 0 is BillingResponseCode.OK; any other setup result ends the check
            // with nothing recorded.
            if (billingResult.getResponseCode() == 0) {
              try {
                if (billingClient.isReady()) {
                  // Queries one-time purchases, product type "inapp".
                  QueryPurchasesParams params = (QueryPurchasesParams) ((QueryPurchasesParams.Builder) QueryPurchasesParams.newBuilder().setProductType("inapp")).build();
                  billingClient.queryPurchasesAsync(params, (billingResult2, list) -> {
                    if (billingResult2.getResponseCode() == 0) {
                      for (Purchase purchase : list) {
                        for (String productId : purchase.getProducts()) {
                          // Only a remove_ads purchase whose order id equals the stored one is
                          // consumed; the stored id is read when the query callback runs.
                          if ("remove_ads".equals(productId) && AppPreferences.getRemoveAdsPayOrderId().equals(purchase.getOrderId())) {
                            ConsumeParams consumeParams = (ConsumeParams) ((ConsumeParams.Builder) ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())).build();
                            // In the consume callback, records the refund and clears every
                            // purchase preference, including the stored order and token ids.
                            billingClient.consumeAsync(consumeParams, (consumeResult, str) -> {
                              try {
                                Exception refund = new Exception("Consume refunded purchase " + removeAdsPayOrderId);
                                CrashHandler.recordError(refund);
                                AppPreferences.setRemoveAdsPay(false);
                                AppPreferences.setRemoveAdsPayOtherDevice(false);
                                AppPreferences.setRemoveAdsPayAcknowledged(false);
                                AppPreferences.setRemoveAdsTemp(false);
                                AppPreferences.setRemoveAdsPayOrderId(null);
                                AppPreferences.setRemoveAdsPayTokenId(null);
                              } catch (Throwable throwable) {
                                CrashHandler.recordError(throwable);
                              }
                            });
                          }
                        }
                      }
                    }
                  });
                }
              } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
              }
            }
          }
        });
        // These four flags are cleared as soon as startConnection returns, without waiting for the
        // billing callbacks. The order and token ids stay stored, so the query callback above can
        // still match the purchase by order id.
        AppPreferences.setRemoveAdsPay(false);
        AppPreferences.setRemoveAdsPayOtherDevice(false);
        AppPreferences.setRemoveAdsPayAcknowledged(false);
        AppPreferences.setRemoveAdsTemp(false);
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
  }

  /**
   * Returns false for an empty id, when the rapp flag is already set, or when the id does not
   * start with "GPA". Only the last case clears the premium flags, sets rapp, stores the id as a
   * crash value and reports an event. Example: "GPA.1" returns true, while "12345" returns false
   * and sets rapp. An exception falls through to true.
   */
  public static boolean checkPurchaseOrderId(String orderId) {
    try {
      if (TextUtils.isEmpty(orderId)) {
        return false;
      }
      if (AppPreferences.isRappEnabled()) {
        return false;
      }
      if (!orderId.startsWith("GPA")) {
        AppPreferences.setRemoveAdsPay(false);
        AppPreferences.setRemoveAdsPayOtherDevice(false);
        AppPreferences.setRemoveAdsPayAcknowledged(false);
        AppPreferences.setRemoveAdsTemp(false);
        AppPreferences.setRapp(true);
        CrashHandler.setCustomValue("PurchasedPremiumOrderId", orderId);
        UtilsFirebaseEvent.babyCamPremiumHacked();
        return false;
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
    return true;
  }

  public static void revokeRefundedToken() {
    try {
      String removeAdsPayTokenId = AppPreferences.getRemoveAdsPayTokenId();
      // Same gating as checkPurchaseRefunds, but against the refunded-token list; the preferences
      // are cleared at once, with no billing connection.
      if (!removeAdsPayTokenId.isEmpty() && AppUtils.hasActivePremium() && RemoteConfigHelper.isConfigFetched() && RemoteConfigHelper.getPtr().contains(removeAdsPayTokenId)) {
        Exception refund = new Exception("Consume refunded purchase tokenId".concat(removeAdsPayTokenId));
        CrashHandler.recordError(refund);
        AppPreferences.setRemoveAdsPay(false);
        AppPreferences.setRemoveAdsPayOtherDevice(false);
        AppPreferences.setRemoveAdsPayAcknowledged(false);
        AppPreferences.setRemoveAdsTemp(false);
        AppPreferences.setRemoveAdsPayOrderId(null);
        AppPreferences.setRemoveAdsPayTokenId(null);
      }
    } catch (Throwable throwable) {
      CrashHandler.recordError(throwable);
    }
  }
}
