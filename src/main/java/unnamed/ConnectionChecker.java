/*
 * Runs the client's network work as AsyncTasks on the shared thread pool. One task searches for a
 * reachable camera server and points the client at it. Two fire-and-forget posts send the chosen
 * image delay and quality levels to that server. The static speedRequestRunning and
 * qualityRequestRunning flags are checked before starting a post and held while one runs, so a new
 * post of the same kind is skipped meanwhile. Each post targets the protocol, device name and port
 * held in shared state, and cloud connections skip both posts.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.DeviceConnectivityWebResponse;
import com.obmevia.babycam.domain.camera.quality.CameraQualityRequest;
import com.obmevia.babycam.domain.camera.quality.CameraQualityResponse;
import com.obmevia.babycam.domain.camera.speed.CameraSpeedRequest;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The nested tasks keep a reference to the ClientActivity they report to, which is what this lint
 * warning is about.
 */
@SuppressLint("StaticFieldLeak")
public class ConnectionChecker {


    /**
     * Tries three ways in order, and the first success wins: discovery with a 15 s limit, then the
     * last connected address, then each stored candidate at 10 s each.
     */
    public static class ServerSearchTask extends AsyncTask<Void, Integer, Boolean> {

        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public ServerSearchTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            DeviceConnectivityWebResponse connectivity;
            BabyCamServer foundServer;

            // Connectivity info is fetched first, because discovery uses it and the event logging
            // below compares against its external addresses.
            connectivity = ServerDiscovery.getConnectivity();
            foundServer = ServerDiscovery.findReachableServer(connectivity, 15000);
            if (foundServer != null) {
                // If the found address equals the current device name, nothing is changed.
                // Otherwise the switch is logged and the port and address are updated. Either way,
                // a found server counts as success.
                if (!foundServer.getIp().equals(AppState.getDeviceName())) {
                    // A found address equal to the external IPv4, or contained in the external
                    // IPv6 string, is logged as a move to a public mobile-data address.
                    if (connectivity != null && connectivity.getExternal() != null) {
                        if (connectivity.getExternal().getIpv4() != null && connectivity.getExternal().getIpv4().equals(foundServer.getIp())) {
                            UtilsFirebaseEvent.userHasChangedToPublicIp4G();
                        }
                        if (connectivity.getExternal().getIpv6() != null && connectivity.getExternal().getIpv6().contains(foundServer.getIp())) {
                            UtilsFirebaseEvent.userHasChangedToPublicIp4GIPv6();
                        }
                    }
                    // A found address of CONNECTION_BY_CLOUD marks a cloud connection and is
                    // logged separately.
                    if ("CONNECTION_BY_CLOUD".equals(foundServer.getIp())) {
                        UtilsFirebaseEvent.userHasChangedToCloud();
                    }
                    AppUtils.setPort(foundServer.getPort());
                    this.activity.setServerIp(foundServer.getIp());
                }
                return true;
            }

            // previous option have failed, try external ip and alternate ips
            if (LocalNetworkUtils.probeBabyCamServer(this.activity.connectedServer, 10000)) {
                // The last connected address answered within 10 s, so it is kept as the server.
                UtilsFirebaseEvent.userHasChangedToPublicIp4G();
                this.activity.setServerIp(this.activity.connectedServer);
                return true;
            } else {
                // Candidates are probed in list order, 10 s each. Three dead candidates can
                // therefore add up to 30 s before false is returned. A null or empty list goes
                // straight to failure.
                if (CollectionUtils.isNotEmpty(this.activity.serverCandidates)) {
                    // Test connectivity for each alternate IP
                    for (String testedIp : this.activity.serverCandidates) {
                        if (LocalNetworkUtils.probeBabyCamServer(testedIp, 10000)) {
                            UtilsFirebaseEvent.userHasChangedToPublicIp4GIPv6();
                            this.activity.setServerIp(testedIp);
                            return true;
                        }
                    }
                }
            }
            return false;
        }


        /**
         * Runs on the UI thread. It closes the progress dialog and, unless the client is
         * finishing, shows a snackbar on failure. On success over a cellular link, it closes the
         * offline dialog and resets the first-failure time.
         */
        @Override
        public void onPostExecute(Boolean result) {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
            if (!activity.isFinishing()) {
                if (!result) {
                    this.activity.showDefaultSnackbar();
                } else {
                    try {
                        if (WifiHelper.isCellularConnected()) {
                            this.activity.dismissOfflineDialog();
                            ClientActivity.firstFailureTime = 0;
                        }
                    } catch (Throwable e) {
                        CrashHandler.recordError(e);
                    }

                }
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so closing the dialog here is the
         * only cleanup.
         */
        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            // Shown before the background work starts, so the dialog is up for the whole search.
            this.progressDialog = DialogUtils2.showProgressDialog(this.activity, this, AppUtils.getStringSafe(R.string.serverSearchMessage), true);
        }
    }

    /**
     * Posts the delay slider's level to the speed endpoint with a 10 s timeout. Without an
     * onPostExecute, the returned response goes unused.
     */
    public static class SpeedUpdateTask extends AsyncTask<Void, Integer, String> {

        public final ClientActivity activity;


        public SpeedUpdateTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public String doInBackground(Void... voids) {
            // Raised at the start of the background work and lowered after the post returns, which
            // makes sendImageDelay skip new posts meanwhile.
            speedRequestRunning = true;
            // The slider's float value is cast to int, dropping any fraction: 3.7 becomes 3.
            String response = AppUtils.postJsonSafe(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/api/v1/camera/speed", 10000, CameraSpeedRequest.builder()
                    .uuid(AppPreferences.getUuid())
                    .level((int) this.activity.imageDelaySlider.getValue())
                    .build());
            speedRequestRunning = false;
            return response;
        }

    }

    /**
     * Follows the speed post's pattern, but uses the quality endpoint and a 15 s timeout, and
     * parses the reply into CameraQualityResponse.
     */
    public static class QualityUpdateTask extends AsyncTask<Void, Integer, CameraQualityResponse> {

        public final ClientActivity activity;


        public QualityUpdateTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public CameraQualityResponse doInBackground(Void... voids) {
            qualityRequestRunning = true;
            CameraQualityResponse response = AppUtils.fromJson2(
                    AppUtils.postJsonSafe(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/api/v1/camera/quality", 15000, CameraQualityRequest.builder()
                            .uuid(AppPreferences.getUuid())
                            .level((int) this.activity.imageQualitySlider.getValue())
                            .build()), CameraQualityResponse.class);
            qualityRequestRunning = false;
            return response;
        }

    }

    public static boolean speedRequestRunning = false;

    public static boolean qualityRequestRunning = false;


    /**
     * Uses the shared executor instead of AsyncTask's serial default, so the search does not queue
     * behind other tasks.
     */
    public static void startServerSearch(ClientActivity parent) {
        try {
            new ServerSearchTask(parent).executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }


    /**
     * Skipped for cloud connections, while a speed post is running, or when the client's
     * connection is not OK.
     */
    public static void sendImageDelay(ClientActivity parent) {
        try {
            if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName()) && !speedRequestRunning && ClientActivity.connectionOk) {
                new SpeedUpdateTask(parent).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void sendImageQuality(ClientActivity parent) {
        try {
            if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName()) && !qualityRequestRunning && ClientActivity.connectionOk) {
                new QualityUpdateTask(parent).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Lowers both post flags along with the lullaby volume flag, so the next sendImageDelay and
     * sendImageQuality calls are not skipped for a running request.
     */
    public static void resetRequestFlags() {
        LullabyController2.volumeChanging = false;
        speedRequestRunning = false;
        qualityRequestRunning = false;
    }
}
