/*
 * Asks the camera to power off and applies its answer to the client screen. requestPowerOff
 * chooses the route. When the device name is the marker CONNECTION_BY_CLOUD, the request goes out
 * through SocketController and the reply later arrives as JSON in handlePowerOffMessage. Any other
 * name starts a PowerOffTask that fetches the device URL on a pool executor. Both routes end in
 * applyPowerOffResponse on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.poweroff.CameraPowerOffResponse;
import com.obmevia.babycam.domain.camera.poweroff.CameraPowerOffStatus;

public class PowerOffHelper {
    /**
     * Both routes use this path: the direct call appends it to protocol, device name and port, and
     * the cloud route sends it on its own.
     */
    public static final String powerOffPath = "/api/v1/camera/power-off";

    public static void handlePowerOffResponse(CameraPowerOffResponse response, ClientActivity activity) {
        applyPowerOffResponse(response, activity);
    }

    /**
     * A null activity does nothing, and a null response shows the default snackbar. Any status
     * other than OK only resets serverShutdownRequested to false. Only OK calls
     * leaveActivity(true), and only while the activity is not finishing.
     */
    public static void applyPowerOffResponse(CameraPowerOffResponse response, ClientActivity activity) {
        if (activity == null) {
            return;
        }
        if (response == null) {
            activity.showDefaultSnackbar();
            return;
        }
        if (!CameraPowerOffStatus.OK.equals(response.getStatus())) {
            activity.serverShutdownRequested = false;
            return;
        }
        if (!activity.isFinishing()) {
            activity.leaveActivity(true);
        }
    }

    public static void sendPowerOffViaCloud() {
        SocketController.sendRequest(powerOffPath, "", AppUtils.getStringSafe(R.string.powering_off_camera));
    }

    public static void handlePowerOffMessage(String msg) {
        try {
            CustomActivity activity = AppState.clientActivity;
            if (activity == null) {
                return;
            }
            // The try covers only the scheduling. Parsing and applying run later on the main
            // thread, outside it, and read AppState.clientActivity again. If that is null by then,
            // applyPowerOffResponse returns without effect.
            activity.runOnMainThread(() -> {
                CameraPowerOffResponse response = AppUtils.fromJson2(msg, CameraPowerOffResponse.class);
                applyPowerOffResponse(response, AppState.clientActivity);
            });
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * Errors while choosing or starting a route are recorded by CrashHandler instead of reaching
     * the caller.
     */
    public static void requestPowerOff(ClientActivity activity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPowerOffViaCloud();
                return;
            }
            PowerOffTask poXTask = new PowerOffTask(activity);
            poXTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * onPreExecute shows a progress dialog on the main thread and keeps it in progressDialog.
     * doInBackground then fetches and parses off that thread. onPostExecute, or onCancelled for a
     * cancelled task, dismisses the dialog, and only onPostExecute passes the result on.
     */
    public static class PowerOffTask extends AsyncTask<Void, Integer, CameraPowerOffResponse> {

        public final ClientActivity activity;

        public AlertDialog progressDialog;

        public PowerOffTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public CameraPowerOffResponse doInBackground(Void... params) {
            CrashHandler.setCustomValue("actionBackend", "sendPowerOff");
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + PowerOffHelper.powerOffPath;
            String json = AppUtils.fetchUrl(url);
            return AppUtils.fromJson2(json, CameraPowerOffResponse.class);
        }

        @Override
        public void onPostExecute(CameraPowerOffResponse cameraPowerOffResponse) {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
            PowerOffHelper.handlePowerOffResponse(cameraPowerOffResponse, this.activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = DialogUtils2.showProgressDialog(this.activity, this, AppUtils.getStringSafe(R.string.powering_off_camera), true);
        }
    }
}
