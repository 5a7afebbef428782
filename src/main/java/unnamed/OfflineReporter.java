/*
 * Tells the server that this client is going offline, choosing the channel from AppState's device
 * name. When the name equals CONNECTION_BY_CLOUD, a socket request is sent. Otherwise an HTTP POST
 * runs as an AsyncTask on ThreadPoolHelper's shared executor.
 */
package unnamed;

import android.os.AsyncTask;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.client.ClientOfflineRequest;
import com.obmevia.babycam.domain.client.ClientOfflineResponse;

/**
 * Reports the client's offline status.
 */
public class OfflineReporter {

    public static final String OFFLINE_ENDPOINT = "/api/v1/client/offline";

    /**
     * Sends the offline request through the cloud socket.
     */
    public static void reportOfflineStatus() {
        // In the cloud path, the stored uid, not a network address, goes into the ip field.
        ClientOfflineRequest request = ClientOfflineRequest.builder()
                .ip(AppPreferences.getUid())
                .build();
        SocketController.sendRequest(OFFLINE_ENDPOINT, AppUtils.toJson2(request), "");
    }

    /**
     * Reports offline status through the cloud or directly over HTTP, depending on the connection.
     */
    public static void reportOfflineIfNeeded(final ClientActivity activity) {
        // The catch covers only choosing the path and scheduling the task. Errors inside
        // doInBackground happen later on a worker thread and are not caught here.
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                reportOfflineStatus();
            } else {
                // When all 50 pool threads are busy, scheduling throws RejectedExecutionException,
                // which the catch below records.
                new OfflineReportTask(activity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * AsyncTask to report offline status via HTTP when not connected through the cloud.
     */
    public static class OfflineReportTask extends AsyncTask<Void, Integer, ClientOfflineResponse> {

        public final ClientActivity activity;

        public OfflineReportTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public ClientOfflineResponse doInBackground(Void... voids) {
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + OFFLINE_ENDPOINT;
            // clientIp is preferred, and deviceIp is used when it is null.
            String cloudIp = activity.clientIp != null ? activity.clientIp : activity.deviceIp;
            ClientOfflineRequest request = ClientOfflineRequest.builder().ip(cloudIp).build();
            String response = AppUtils.postJsonSafe(url, 5000, request);
            return AppUtils.fromJson2(response, ClientOfflineResponse.class);
        }
    }

}
