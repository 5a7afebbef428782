/*
 * Applies a premium request on the server device and always answers with status OK, whichever
 * branch runs, or none. A positive time when no premium is active starts temporary ad removal.
 * Otherwise a valid order ID from another device is stored, but only when no paid, other-device or
 * Rapp flag is set. Either branch updates preferences first and then posts an info dialog and an
 * ad refresh to the main thread.
 */
package unnamed;

import android.text.TextUtils;

import com.obmevia.babycam.domain.premium.PremiumRequest;
import com.obmevia.babycam.domain.premium.PremiumResponse;
import com.obmevia.babycam.domain.premium.PremiumStatus;
import com.obmevia.babycam.server.ServerActivity;

public class PremiumActivator {

    public static PremiumResponse activatePremium(ServerActivity serverActivity, PremiumRequest request) {
        // request must not be null. The time branch takes priority: a request with both a time and
        // an order ID, sent while no premium is active, only starts the temporary removal.
        if(request.getTime() > 0 && !AppUtils.hasActivePremium()){
            AppPreferences.setRemoveAdsTemp(true);
            AppPreferences.setRemoveAdsTempTime(request.getTime());
            serverActivity.runOnMainThread(() -> {
                InfoDialogHelper.showInfoDialog(serverActivity);
                serverActivity.refreshAds();
            });
        } else if(!AppPreferences.isRemoveAdsPay() && !AppPreferences.isRemoveAdsPayOtherDevice() && !AppPreferences.isRappEnabled()
                && !TextUtils.isEmpty(request.getOrderId())
                && BillingPurchaseGuard.checkPurchaseOrderId(request.getOrderId())){
            AppPreferences.setRemoveAdsPayOtherDevice(true);
            AppPreferences.setRemoveAdsPayOrderId(request.getOrderId());
            AppPreferences.setRemoveAdsPayTokenId(request.getPurchaseToken());
            serverActivity.runOnMainThread(() -> {
                InfoDialogHelper.showInfoDialog(serverActivity);
                serverActivity.refreshAds();
            });
        }
        return PremiumResponse.builder().status(PremiumStatus.OK).build();
    }
}
