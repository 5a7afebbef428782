/*
 * Sends a client's selected resolution to the device and applies the reply. apply picks the
 * transport: sendResolutionChange goes through the SocketController socket, while
 * ResolutionChangeTask posts over HTTP and relays its result from onPostExecute.
 * handleResponseJson takes a reply as JSON and applies it on the main thread. Both senders read
 * and then clear the activity's forceChangeResolution flag, and every reply ends in applyResponse.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeRequest;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeResponse;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeStatus;

import java.util.StringTokenizer;

@SuppressLint({"StaticFieldLeak"})
public class ResolutionChangeHelper {

    public static final String CHANGE_RESOLUTION_PATH = "/api/v1/camera/change-resolution";


    // One HTTP change: onPreExecute opens a progress dialog, doInBackground posts the request, and
    // onPostExecute or onCancelled closes the dialog, with only onPostExecute passing the result
    // on.
    public static class ResolutionChangeTask extends AsyncTask<Void, Integer, CameraResolutionChangeResponse> {
        public final ClientActivity activity;
        /**
         * Set in onPreExecute on the main thread and read by onPostExecute and onCancelled to
         * close that same dialog.
         */
        public AlertDialog progressDialog;

        public ResolutionChangeTask(ClientActivity clientActivity) {
            this.activity = clientActivity;
        }

        @Override
        public CameraResolutionChangeResponse doInBackground(Void... voidArr) {
            try {
                CrashHandler.setCustomValue("action", "resolutionChangedClient " + this.activity.selectedResolution);
                // resolution is stored as "<width>x<height>"
                StringTokenizer stringTokenizer = new StringTokenizer(this.activity.selectedResolution, "x");
                // Each x acts as a delimiter and empty tokens are skipped, so "1280x720" yields
                // 1280 and 720; fewer than two tokens throws NoSuchElementException, caught below
                // so the task returns null.
                String width = stringTokenizer.nextToken();
                String height = stringTokenizer.nextToken();
                String URL = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + CHANGE_RESOLUTION_PATH;
                // Integer.parseInt throws NumberFormatException on non-numeric parts, which also
                // lands in the catch and gives a null response.
                CameraResolutionChangeRequest build = CameraResolutionChangeRequest.builder().width(Integer.parseInt(width)).height(Integer.parseInt(height)).forceChangeResolution(this.activity.forceChangeResolution).build();
                // The flag is copied into the request first and then cleared, so forcing applies
                // to this one request only.
                if (this.activity.forceChangeResolution) {
                    this.activity.forceChangeResolution = false;
                }
                return AppUtils.fromJson2(AppUtils.postJson(URL, build), CameraResolutionChangeResponse.class);
            } catch (Throwable th) {
                CrashHandler.recordError(th);
                // A null result reaches applyResponse through onPostExecute, where it shows the
                // default snackbar.
                return null;
            }
        }

        @Override
        public void onPostExecute(CameraResolutionChangeResponse cameraResolutionChangeResponse) {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
            relayResponse(cameraResolutionChangeResponse, this.activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = DialogUtils2.showProgressDialog(this.activity, this, AppUtils.getStringSafe(R.string.changingResolution), true);
        }
    }

    public static void relayResponse(CameraResolutionChangeResponse cameraResolutionChangeResponse, ClientActivity clientActivity) {
        applyResponse(cameraResolutionChangeResponse, clientActivity);
    }

    // Does nothing when the activity or its selectedResolution is null, or when
    // resolutionChangeDisabled is set.
    public static void apply(ClientActivity clientActivity) {
        try {
            if (clientActivity != null) {
                if (clientActivity.selectedResolution != null && !clientActivity.resolutionChangeDisabled) {
                    if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                        sendResolutionChange(clientActivity);
                    } else {
                        new ResolutionChangeTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
                    }
                }
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    public static void applyResponse(CameraResolutionChangeResponse response, ClientActivity clientActivity) {
        if (clientActivity != null) {
            // A null response shows the default snackbar; only status OK on an activity that is
            // not finishing triggers a status refresh, and any other status is ignored.
            if (response == null) {
                clientActivity.showDefaultSnackbar();
            } else if (CameraResolutionChangeStatus.OK.equals(response.getStatus()) && !clientActivity.isFinishing()) {
                ClientStatusHelper.forceRefreshStatus(clientActivity);
            }
        }
    }

    // Same parsing and flag reset as the task, but the request goes out through SocketController;
    // a parse error is recorded and nothing is sent.
    public static void sendResolutionChange(ClientActivity clientActivity) {
        try {
            StringTokenizer stringTokenizer = new StringTokenizer(clientActivity.selectedResolution, "x");
            String width = stringTokenizer.nextToken();
            String height = stringTokenizer.nextToken();
            CameraResolutionChangeRequest build = CameraResolutionChangeRequest.builder().width(Integer.parseInt(width)).height(Integer.parseInt(height)).forceChangeResolution(clientActivity.forceChangeResolution).build();
            if (clientActivity.forceChangeResolution) {
                clientActivity.forceChangeResolution = false;
            }
            SocketController.sendRequest(CHANGE_RESOLUTION_PATH, AppUtils.toJson2(build), AppUtils.getStringSafe(R.string.changingResolution));
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    public static void handleResponseJson(final String str) {
        try {
            // AppState.clientActivity is read here only to reach the main thread; the lambda reads
            // it again when it runs, so if it is null by then applyResponse does nothing.
            CustomActivity customActivity = AppState.clientActivity;
            if (customActivity == null) return;
            customActivity.runOnMainThread(() -> ResolutionChangeHelper.applyResponse(
                    AppUtils.fromJson2(str, CameraResolutionChangeResponse.class),
                    (ClientActivity) AppState.clientActivity));
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

}
