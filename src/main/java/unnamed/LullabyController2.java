/*
 * Sends lullaby commands (start/stop, next, previous and volume) from the client screen to the
 * camera device and shows the outcome. Each public action checks whether AppState reports a cloud
 * connection: if so, it sends the endpoint path through SocketController; otherwise it runs an
 * AsyncTask on the pool executor that calls the device's HTTP endpoint directly and hands the
 * parsed reply to onResponse. handleResponseJson feeds a JSON reply into the same handleResponse,
 * which updates the activity's lullaby display and may show a one-time hint. The static
 * volumeChanging flag keeps direct volume requests from overlapping.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.lullaby.LullabyRequest;
import com.obmevia.babycam.domain.lullaby.LullabyResponse;
import com.obmevia.babycam.domain.lullaby.LullabyStatus;

@SuppressLint("StaticFieldLeak")
public class LullabyController2 {
    /**
     * True while a VolumeTask's request is running; changeVolume starts no new direct task while
     * it is set.
     */
    public static boolean volumeChanging = false;

    /**
     * These paths serve both the HTTP tasks and the socket route, so the two routes hit the same
     * device endpoints.
     */
    public static final String START_STOP_PATH = "/api/v1/lullaby/start-stop";
    public static final String PREVIOUS_PATH = "/api/v1/lullaby/previous";
    public static final String NEXT_PATH = "/api/v1/lullaby/next";
    public static final String CHANGE_VOLUME_PATH = "/api/v1/lullaby/change-media-volume";

    public static void setVolumeChanging(boolean value) {
        volumeChanging = value;
    }

    /**
     * Called from every task's onPostExecute on the main thread; it only forwards to
     * handleResponse.
     */
    public static void onResponse(LullabyResponse result, ClientActivity activity){
        handleResponse(result, activity);
    }


    /**
     * The device name "CONNECTION_BY_CLOUD" marks a cloud link with no direct address, so the
     * command goes through SocketController; any other name is used as the host for the HTTP task.
     * Throwables are recorded, not rethrown, so a failed tap leaves the screen running.
     */
    public static void startStop(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendStartStop();
            } else {
                StartStopTask task = new StartStopTask(clientActivity);
                task.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }
    public static void changeVolume(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendVolume(clientActivity);
            } else {
                // Drops the request while an earlier VolumeTask is still in its request, so fast
                // slider moves do not stack up posts; the cloud branch has no such check.
                if (!volumeChanging) {
                    VolumeTask task = new VolumeTask(clientActivity);
                    task.executeOnExecutor(ThreadPoolHelper.getExecutor());
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void next(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendNext();
            } else {
                NextTask task = new NextTask(clientActivity);
                task.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void previous(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPrevious();
            } else {
                PreviousTask task = new PreviousTask(clientActivity);
                task.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }


    /**
     * Does nothing without an activity. A null response shows the default snackbar; otherwise the
     * play state, song name and music-controls flag go to updateLullaby.
     */
    public static void handleResponse(LullabyResponse response, ClientActivity clientActivity) {
        if (clientActivity != null) {
            if (response == null) {
                clientActivity.showDefaultSnackbar();
                return;
            }
            boolean isPlaying = LullabyStatus.PLAY.equals(response.getStatus());
            clientActivity.updateLullaby(isPlaying, response.getNameSong(), response.isMusicControls());
            // The hint appears only while playing and before the user has dismissed it. If the
            // device already reports music controls, the preference is set without showing
            // anything; otherwise a snackbar stays for 10000 ms (10 s) and its action sets the
            // preference.
            if (isPlaying && !AppPreferences.isCustomizeLullabyInfoDontShowAgain()) {
                if (response.isMusicControls()) {
                    // music controls are already there
                    AppPreferences.setCustomizeLullabyInfoDontShowAgain(true);
                } else {
                    clientActivity.showActionSnackbarTimed(AppUtils.getStringSafe(R.string.lullabyInfoText), AppUtils.getStringSafe(R.string.dontShowAgainText), 10000, v -> AppPreferences.setCustomizeLullabyInfoDontShowAgain(true));
                }
            }
        }
    }

    /**
     * The slider value is truncated to int (42.7 becomes 42) and sent as JSON; the empty third
     * argument means no loading message, unlike the other three commands.
     */
    public static void sendVolume(ClientActivity activity) {
        LullabyRequest request = LullabyRequest.builder()
                .volume((int) activity.thresholdSlider.getValue())
                .build();
        SocketController.sendRequest(CHANGE_VOLUME_PATH, AppUtils.toJson2(request), "");
    }

    /**
     * Start/stop, next and previous send an empty body together with the loading message.
     */
    public static void sendStartStop() {
        SocketController.sendRequest(START_STOP_PATH, "", AppUtils.getStringSafe(R.string.loadingMessage));
    }

    public static void sendNext() {
        SocketController.sendRequest(NEXT_PATH, "", AppUtils.getStringSafe(R.string.loadingMessage));
    }

    public static void sendPrevious() {
        SocketController.sendRequest(PREVIOUS_PATH, "", AppUtils.getStringSafe(R.string.loadingMessage));
    }

    /**
     * Returns early when no client screen is set. Parsing and handling are posted to the main
     * thread, where AppState.clientActivity is read again and cast to ClientActivity.
     */
    public static void handleResponseJson(String input) {
        try {
            CustomActivity clientActivity = AppState.clientActivity;
            if (clientActivity == null) {
                return;
            }
            clientActivity.runOnMainThread(() -> handleResponse(AppUtils.fromJson2(input, LullabyResponse.class), (ClientActivity) AppState.clientActivity));
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * onPreExecute shows a progress dialog; doInBackground requests the device URL and parses the
     * reply; onPostExecute and onCancelled both dismiss the dialog, and only onPostExecute passes
     * the result on.
     */
    public static class NextTask extends AsyncTask<Void, Integer, LullabyResponse> {
        /**
         * Assigned in onPreExecute and dismissed when the task finishes or is cancelled.
         */
        public AlertDialog progressDialog;
        public final ClientActivity activity;

        public NextTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public LullabyResponse doInBackground(Void... params) {
            // Records the action before the request, so a failure in fetching or parsing is
            // reported under "lullaby-next".
            CrashHandler.setCustomValue("action", "lullaby-next");
            // The URL is the protocol, then the device name, ":", the port and the path; for
            // example, host h and port p give protocol + "h:p/api/v1/lullaby/next".
            String json = AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + NEXT_PATH);
            return AppUtils.fromJson2(json, LullabyResponse.class);
        }

        @Override
        public void onPostExecute(LullabyResponse result) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);

            onResponse(result, activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.loadingMessage), true);
        }
    }

    /**
     * Same flow as NextTask, but for PREVIOUS_PATH, with the action recorded as
     * "lullaby-previous".
     */
    public static class PreviousTask extends AsyncTask<Void, Integer, LullabyResponse> {
        public AlertDialog progressDialog;
        public final ClientActivity activity;

        public PreviousTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public LullabyResponse doInBackground(Void... params) {
            CrashHandler.setCustomValue("action", "lullaby-previous");
            String json = AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + PREVIOUS_PATH);
            return AppUtils.fromJson2(json, LullabyResponse.class);
        }

        @Override
        public void onPostExecute(LullabyResponse result) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);

            onResponse(result, activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.loadingMessage), true);
        }
    }

    /**
     * Same flow as NextTask, but for START_STOP_PATH, with the action recorded as "lullaby".
     */
    public static class StartStopTask extends AsyncTask<Void, Integer, LullabyResponse> {
        public AlertDialog progressDialog;
        public final ClientActivity activity;

        public StartStopTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public LullabyResponse doInBackground(Void... params) {
            CrashHandler.setCustomValue("action", "lullaby");
            String json = AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + START_STOP_PATH);
            return AppUtils.fromJson2(json, LullabyResponse.class);
        }

        @Override
        public void onPostExecute(LullabyResponse result) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);

            onResponse(result, activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.loadingMessage), true);
        }
    }

    /**
     * Posts the slider volume to CHANGE_VOLUME_PATH without a progress dialog, so it has no
     * onPreExecute or onCancelled and nothing to dismiss.
     */
    public static class VolumeTask extends AsyncTask<Void, Integer, LullabyResponse> {
        public final ClientActivity activity;

        public VolumeTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public LullabyResponse doInBackground(Void... params) {
            try {
                // Set on the worker thread at the start and cleared in finally, so the flag resets
                // even when the post or the parse throws.
                setVolumeChanging(true);
                CrashHandler.setCustomValue("action", "change-media-volume");
                LullabyRequest request = LullabyRequest.builder()
                        .volume((int) activity.thresholdSlider.getValue())
                        .build();
                String json = AppUtils.postJson(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + CHANGE_VOLUME_PATH, request);
                return AppUtils.fromJson2(json, LullabyResponse.class);
            } finally {
                setVolumeChanging(false);
            }
        }

        /**
         * A null result here makes handleResponse show the default snackbar.
         */
        @Override
        public void onPostExecute(LullabyResponse result) {
            onResponse(result, activity);
        }
    }
}
