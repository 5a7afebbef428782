/*
 * Reports this client as online over one of two paths chosen by AppState.getDeviceName(): the
 * socket path through SocketController, or an HTTP POST from an AsyncTask run on the shared
 * ThreadPoolHelper executor. Both send a ClientOnlineRequest to ONLINE_PATH carrying the local
 * address as deviceName and the stored uid as uuidClient.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.client.ClientOnlineRequest;
import com.obmevia.babycam.domain.client.ClientOnlineResponse;

public class OnlineRequestHelper {

    public static final String ONLINE_PATH = "/api/v1/client/online";


    /**
     * In this request both ip and uuidClient come from AppPreferences.getUid(), and the third
     * sendRequest argument is an empty string.
     */
    public static void sendOnlineRequest() {
        SocketController.sendRequest(
                ONLINE_PATH,
                AppUtils.toJson2(
                        ClientOnlineRequest.builder()
                                .ip(AppPreferences.getUid())
                                .deviceName(AppState.getLocalAddress())
                                .uuidClient(AppPreferences.getUid())
                                .build()
                ),
                "");
    }

    public static void notifyOnline(ClientActivity clientActivity) {
        try {
            // The literal "CONNECTION_BY_CLOUD" in place of a host name selects the socket path;
            // otherwise a null activity means no request is sent at all.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendOnlineRequest();
            } else if (clientActivity == null) {
            } else {
                new OnlineRequestTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public static class OnlineRequestTask extends AsyncTask<Void, Integer, ClientOnlineResponse> {

        public final ClientActivity clientActivity;

        public OnlineRequestTask(ClientActivity clientActivity) {
            this.clientActivity = clientActivity;
        }

        @Override
        public ClientOnlineResponse doInBackground(Void... voidArr) {
            String URL = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + ONLINE_PATH;
            // clientIp is preferred, and deviceIp is used only when clientIp is null.
            String ip = clientActivity.clientIp;
            if (ip == null) {
                ip = clientActivity.deviceIp;
            }
            return AppUtils.fromJson2(
                    AppUtils.postJsonSafe(URL, 5000,
                            ClientOnlineRequest.builder()
                                    .ip(ip)
                                    .deviceName(AppState.getLocalAddress())
                                    .uuidClient(AppPreferences.getUid())
                                    .build()
                    ), ClientOnlineResponse.class);
        }
    }
}
