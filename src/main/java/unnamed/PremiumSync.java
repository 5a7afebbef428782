/*
 * Reports this device's premium state to the paired device. verifyPremium gates on stored purchase
 * data or active temporary premium, then sends the same PremiumRequest, built from AppPreferences,
 * either through SocketController when the device name is the cloud marker or as an HTTP POST in a
 * background AsyncTask.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.premium.PremiumRequest;
import com.obmevia.babycam.domain.premium.PremiumResponse;

public class PremiumSync {

    // Paths.
    public static final String PREMIUM_PATH = "/api/v1/premium";


    // SEND PREMIUM STATUS.
    public static void sendPremiumStatus() {
        // Serialized with toJson2 and sent on PREMIUM_PATH with an empty third argument.
        String message = AppUtils.toJson2(PremiumRequest.builder()
                .status(AppPreferences.getPremiumStatus())
                .time(AppPreferences.getRemoveAdsTempMinutesLeft())
                .orderId(AppPreferences.getRemoveAdsPayOrderId())
                .purchaseToken(AppPreferences.getPurchaseToken())
                .build());
        SocketController.sendRequest(PREMIUM_PATH, message, "");
    }


    // VERIFY PREMIUM.
    public static void verifyPremium() {
        try {
            // Purchase data counts only when both order id and purchase token are non-empty.
            boolean hasOrderData = !TextUtils.isEmpty(AppPreferences.getRemoveAdsPayOrderId()) && !TextUtils.isEmpty(AppPreferences.getPurchaseToken());
            boolean hasTemporaryPremium = AppPreferences.isRemoveAdsTemp() && AppPreferences.isRemoveAdsTempActive();
            // Nothing is sent when there is neither purchase data nor active temporary premium.
            if (!hasOrderData && !hasTemporaryPremium) {
                return;
            }
            // The device name doubles as the connection mode; calling equals on the literal means
            // a null name takes the HTTP branch.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPremiumStatus();
            }
            else {
                // Runs on ThreadPoolHelper's executor; the task's result is not consumed here.
                new PremiumTask().executeOnExecutor(ThreadPoolHelper.getExecutor(), new Void[0]);
            }
        } catch (Throwable e) {
            // Any failure is recorded and swallowed, so callers never see an exception.
            CrashHandler.recordError(e);
        }
    }


    // PREMIUM TASK.
    public static class PremiumTask extends AsyncTask<Void, Integer, PremiumResponse> {

        // DO IN BACKGROUND.
        @Override
        public PremiumResponse doInBackground(Void... voids) {
            CrashHandler.setCustomValue("actionBackend", "setPremiumOtherDevice");
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + PREMIUM_PATH;
            PremiumRequest request = PremiumRequest.builder()
                    .status(AppPreferences.getPremiumStatus())
                    .time(AppPreferences.getRemoveAdsTempMinutesLeft())
                    .orderId(AppPreferences.getRemoveAdsPayOrderId())
                    .purchaseToken(AppPreferences.getPurchaseToken())
                    .build();
            String response = AppUtils.postJson(url, request);
            // The response body is parsed with fromJson2 and returned as the task result.
            return AppUtils.fromJson2(response, PremiumResponse.class);
        }
    }
}
