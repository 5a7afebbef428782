package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.premium.PremiumRequest;
import com.obmevia.babycam.domain.premium.PremiumResponse;

/**
 * Sends the stored purchase state either through the cloud client or straight to the paired device
 * over HTTP.
 */
public class PremiumSync {

    // Paths.
    public static final String PREMIUM_PATH = "/api/v1/premium";


    // SEND PREMIUM STATUS.
    public static void sendPremiumStatus() {
        String message = AppUtils.toJson(PremiumRequest.builder()
                .status(Preferences.getPremiumStatus())
                .time(Preferences.getPremiumTime())
                .orderId(Preferences.getOrderId())
                .purchaseToken(Preferences.getPurchaseToken())
                .build());
        CloudClient.sendRequest(PREMIUM_PATH, message, "");
    }


    // VERIFY PREMIUM.
    public static void verifyPremium() {
        try {
            // Runs only when there is both an order id and a purchase token, or premium is set and
            // verified.
            boolean hasOrderData = !TextUtils.isEmpty(Preferences.getOrderId()) && !TextUtils.isEmpty(Preferences.getPurchaseToken());
            boolean hasTemporaryPremium = Preferences.isPremium() && Preferences.isPremiumVerified();
            if (!hasOrderData && !hasTemporaryPremium) {
                return;
            }
            // In cloud mode the device name holds this marker instead of a host, so the direct URL
            // below cannot be built.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPremiumStatus();
            }
            else {
                new PremiumTask().executeOnExecutor(ThreadPoolHelper.getCachedThreadPool(), new Void[0]);
            }
        } catch (Throwable e) {
            AppLog.logException(e);
        }
    }


    // PREMIUM TASK.
    public static class PremiumTask extends AsyncTask<Void, Integer, PremiumResponse> {

        // DO IN BACKGROUND.
        @Override
        public PremiumResponse doInBackground(Void... voids) {
            AppLog.log("actionBackend", "setPremiumOtherDevice");
            // Here the device name is used as the host in the URL.
            String url = AppUtils.getUrlScheme() + AppState.getDeviceName() + ":" + AppUtils.getServerPort() + PREMIUM_PATH;
            PremiumRequest request = PremiumRequest.builder()
                    .status(Preferences.getPremiumStatus())
                    .time(Preferences.getPremiumTime())
                    .orderId(Preferences.getOrderId())
                    .purchaseToken(Preferences.getPurchaseToken())
                    .build();
            String response = AppUtils.postJson(url, request);
            // Runs on a cached pool thread; the response is parsed without a null check here.
            return AppUtils.fromJson(response, PremiumResponse.class);
        }
    }
}
