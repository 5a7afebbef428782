/*
 * Toggles the camera's screen and reports the new state in the client activity. requestScreenOnOff
 * chooses the route. When the device name is CONNECTION_BY_CLOUD, the request goes through
 * SocketController and the answer arrives as JSON in handleScreenOnOffMessage. Any other name runs
 * a ScreenOnOffTask that fetches the device URL on a pool executor. Both answers are parsed into
 * ScreenOnOffResponse and applied by applyScreenOnOffResponse on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.screen.ScreenOnOffResponse;
import com.obmevia.babycam.domain.screen.ScreenOnOffStatus;

public class ScreenOnOffHelper {
    /**
     * The direct call appends this path to protocol, device name and port, and the cloud route
     * sends it alone as the request path.
     */
    public static final String screenOnOffPath = "/api/v1/screen/on-off";

    public static void handleScreenOnOffResponse(ScreenOnOffResponse response, ClientActivity activity) {
        applyScreenOnOffResponse(response, activity);
    }

    /**
     * A null activity is ignored, and a null response shows the default snackbar. Status ON with a
     * nonzero timeout calls setWifiStatus(true) and shows the no-timeout text when the timeout is
     * exactly 2147483, or else the timeout text built with formatCount. For example, timeout 30
     * shows screen_on_with_timeout filled with formatCount(30). ON with timeout 0 calls
     * setWifiStatus(false) and shows screen_on. OFF calls setWifiStatus(true) and shows
     * screen_off. Other statuses change nothing.
     */
    public static void applyScreenOnOffResponse(ScreenOnOffResponse response, ClientActivity activity) {
        String msg;
        if (activity == null) {
            return;
        }
        if (response == null) {
            activity.showDefaultSnackbar();
            return;
        }
        if (ScreenOnOffStatus.ON.equals(response.getStatus())) {
            int timeout = response.getScreenOffTimeout();
            if (timeout != 0) {
                if (Integer.valueOf(timeout).equals(Integer.valueOf(2147483))) {
                    msg = AppUtils.getStringSafe(R.string.screen_on_no_timeout);
                } else {
                    msg = AppUtils.formatString(R.string.screen_on_with_timeout, AppUtils.formatCount(timeout));
                }
                activity.setWifiStatus(true);
                activity.showSnackbar(msg);
                return;
            }
            activity.setWifiStatus(false);
            activity.showSnackbar(AppUtils.getStringSafe(R.string.screen_on));
            return;
        }
        if (ScreenOnOffStatus.OFF.equals(response.getStatus())) {
            activity.setWifiStatus(true);
            activity.showSnackbar(AppUtils.getStringSafe(R.string.screen_off));
        }
    }

    public static void sendScreenOnOffViaCloud() {
        SocketController.sendRequest(screenOnOffPath, "", AppUtils.getStringSafe(R.string.switching_screen));
    }

    public static void handleScreenOnOffMessage(String msg) {
        try {
            CustomActivity activity = AppState.clientActivity;
            if (activity == null) {
                return;
            }
            // Runs after this method has returned, so its parse errors are outside the try.
            // AppState.clientActivity is read again here and may be null, which
            // applyScreenOnOffResponse ignores.
            activity.runOnMainThread(() -> {
                ScreenOnOffResponse response = AppUtils.fromJson2(msg, ScreenOnOffResponse.class);
                applyScreenOnOffResponse(response, AppState.clientActivity);
            });
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * Failures while choosing or starting a route go to CrashHandler, not to the caller.
     */
    public static void requestScreenOnOff(ClientActivity activity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendScreenOnOffViaCloud();
                return;
            }
            ScreenOnOffTask poXTask = new ScreenOnOffTask(activity);
            poXTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * onPreExecute shows the switching_screen progress dialog and keeps it in progressDialog, so
     * that onPostExecute or onCancelled can dismiss it. Only onPostExecute hands the parsed result
     * to handleScreenOnOffResponse.
     */
    public static class ScreenOnOffTask extends AsyncTask<Void, Integer, ScreenOnOffResponse> {

        public final ClientActivity activity;

        public AlertDialog progressDialog;

        public ScreenOnOffTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public ScreenOnOffResponse doInBackground(Void... params) {
            // Records action=screenOnOff in CrashHandler before the network call is made.
            CrashHandler.setCustomValue("action", "screenOnOff");
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + ScreenOnOffHelper.screenOnOffPath;
            String json = AppUtils.fetchUrl(url);
            return AppUtils.fromJson2(json, ScreenOnOffResponse.class);
        }

        @Override
        public void onPostExecute(ScreenOnOffResponse screenOnOffResponse) {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
            ScreenOnOffHelper.handleScreenOnOffResponse(screenOnOffResponse, this.activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(this.activity, this.progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = DialogUtils2.showProgressDialog(this.activity, this, AppUtils.getStringSafe(R.string.switching_screen), true);
        }
    }
}
