package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.exposure.ExposureRequest;
import com.obmevia.babycam.domain.camera.exposure.ExposureResponse;
import com.obmevia.babycam.domain.camera.exposure.ExposureStatus;

/**
 * Controller to handle exposure settings on the server.
 * It sends exposure change to the server or to the cloud.
 * It checks exposure change on the client.
 */
@SuppressLint("StaticFieldLeak")
public class ExposureController {

    /** Exposure path for backend and frontend server REST calls. */
    public static final String EXPOSURE_PATH = "/api/v1/camera/exposure";

    /** Handles the change exposure response sent by the server. */
    public static void onExposureLoaded(ExposureResponse response, ClientActivity runningActivity) {
        handleExposureResponse(response, runningActivity);
    }

    /** Handles a change exposure response. */
    public static void handleExposureResponse(ExposureResponse response, ClientActivity activity) {
        // Only a null response or KO status reaches the snackbar; any other status is taken as
        // success.
        if (activity == null || (response != null && !ExposureStatus.KO.equals(response.getStatus()))) {
            return;
        }
        // No response, or the server reported an error changing exposure.
        activity.showDefaultSnackbar();
    }

    /** Sends the change exposure request through the cloud connection. */
    public static void sendExposureRequest(ClientActivity activity) {
        // The cloud path sends the slider value truncated to an int; its reply arrives later in
        // handleExposureReply.
        SocketController.sendRequest(
                EXPOSURE_PATH,
                AppUtils.toJson2(ExposureRequest.builder().percentage((int) activity.volumeSlider.getValue()).build()),
                ""
        );
    }

    /** Handles the change exposure reply received through the cloud connection. */
    public static void handleExposureReply(String response) {
        try {
            CustomActivity runningActivity = CrashHandler.currentActivity;
            if (runningActivity == null) {
                return;
            }
            // The reply may arrive off the main thread, so parsing and UI work are posted to it;
            // the activity is read again there and cast to ClientActivity.
            runningActivity.runOnMainThread(
                    () -> {
                        CustomActivity current = CrashHandler.currentActivity;
                        handleExposureResponse(AppUtils.fromJson2(response, ExposureResponse.class),
                                current instanceof ClientActivity ? (ClientActivity) current : null);
                    }
            );

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /** Asks the backend to change exposure level. */
    public static void applyExposure(ClientActivity activity) {
        try {
            // Through the cloud the request goes by socket; otherwise it is sent over HTTP to the
            // device host on a background thread.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendExposureRequest(activity);
            } else {
                new ExposureTask(activity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /** Executes change exposure on a background thread. */
    public static class ExposureTask extends AsyncTask<Void, Integer, ExposureResponse> {

        public final ClientActivity activity;

        public ExposureTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPostExecute(ExposureResponse response) {
            ExposureController.onExposureLoaded(response, activity);
        }

        @Override
        public ExposureResponse doInBackground(Void... voids) {
            // The slider is read on the worker thread both for the crash tag and for the request.
            CrashHandler.setCustomValue("action", "exposure " + (int) activity.volumeSlider.getValue());
            return AppUtils.fromJson2(
                    AppUtils.postJson(
                            AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + EXPOSURE_PATH,
                            ExposureRequest.builder().percentage((int) activity.volumeSlider.getValue()).build()
                    ), ExposureResponse.class
            );
        }
    }
}
