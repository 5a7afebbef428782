/*
 * Starts and stops the parents' audio channel on a remote device and applies the reply to a
 * ClientActivity. When the device name is the cloud marker, startAudio and stop send a JSON
 * request through SocketController, and a reply given as JSON text is applied by
 * handleCloudResponse. Otherwise they run a PlayTask or StopTask, which posts the request over
 * HTTP on a pool thread and passes the parsed reply to handleResponse on the main thread. Both
 * paths end in applyResponse, which updates the static parentAudioActive flag, the recorder and
 * the saved preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.audioparents.AudioParentsRequest;
import com.obmevia.babycam.domain.audioparents.AudioParentsResponse;
import com.obmevia.babycam.domain.audioparents.AudioParentsStatus;

/**
 * The suppression covers the AsyncTask subclasses, which hold a strong reference to their
 * ClientActivity for the whole request.
 */
@SuppressLint("StaticFieldLeak")
public class AudioParentsHelper {

    /**
     * The HTTP tasks put protocol, device name and port in front of this path, while the socket
     * requests send the path alone.
     */
    public static final String START_STOP_PATH = "/api/v1/audio/parents/start-stop";
    /**
     * The tasks set this while their background work runs, and startAudio and stop start no task
     * while it is true; since both task types share it, a pending Play also blocks Stop and the
     * other way round.
     */
    public static boolean requestInFlight = false;


    public static void setRequestInFlight(boolean requestInFlight) {
        AudioParentsHelper.requestInFlight = requestInFlight;
    }

    /**
     * Procesa respuesta AudioParentsResponse y actualiza estado interno.
     */
    public static void handleResponse(AudioParentsResponse response, ClientActivity activity) {
            applyResponse(response, activity);
    }

    /**
     * Aplica respuesta de AudioParentsResponse sobre actividad. Usado por AudioParentsHelper.handleResponse.
     */
    public static void applyResponse(AudioParentsResponse response, ClientActivity activity) {
        if (activity == null) {
            return;
        }
        // A null response shows the generic snackbar and changes no state; a missing activity is
        // ignored silently.
        if (response == null) {
            activity.showDefaultSnackbar();
            return;
        }
        try {
            // A null status makes the switch throw, and the catch below only records that error.
            switch (response.getStatus()) {
                case PLAY:
                    // Marks parent audio as on for the whole app, and PlayTask.onPreExecute reads
                    // this flag to skip its progress dialog on later Play requests.
                    ClientActivity.parentAudioActive = true;
                    activity.enableParentAudioUi();
                    // A stopped recorder is started through AppState.cellHelper, and a false
                    // result shows the generic snackbar; a recorder that is already running only
                    // has its address set again.
                    if (!ParentRecorder.isRunning()) {
                        if (!AppState.cellHelper.start(activity)) {
                            activity.showDefaultSnackbar();
                        }
                    } else {
                        ParentRecorder.initAddress();
                    }
                    // skipRestart hides the started message, and startAudio also uses it to allow
                    // a start from the background on Android 14 and later.
                    if (!activity.skipRestart) {
                        activity.showSnackbar(AppUtils.getStringSafe(R.string.PLAY_STARTED_MESSAGE));
                    }
                    AppPreferences.setSpeakRemember(true);
                    break;
                case STOP:
                    activity.stopParentAudio();
                    // The speak preference is cleared unless sound is remembered and cleanup is
                    // done; for example, sound remembered with cleanup not done still clears it.
                    boolean closedOrEnabled = AppPreferences.isSoundRemember() && activity.isCleanupDone();
                    if (!closedOrEnabled) {
                        AppPreferences.setSpeakRemember(false);
                    }
                    break;
                // Any other status shows the generic snackbar, and updatePip runs after each of
                // the three cases.
                default:
                    activity.showDefaultSnackbar();
                    break;
            }
            activity.updatePip();
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void sendPlayRequest() {
        // Cloud form of the Play request: the client is identified by the stored uid instead of an
        // IP, and the Play title string is passed as the third argument.
        String json = AppUtils.toJson2(AudioParentsRequest.builder()
                .ip(AppPreferences.getUid())
                .status(AudioParentsStatus.PLAY)
                .build());
        SocketController.sendRequest(START_STOP_PATH, json, AppUtils.getStringSafe(R.string.PLAY_TITLE));
    }

    public static void sendStopRequest() {
        String json = AppUtils.toJson2(AudioParentsRequest.builder()
                .ip(AppPreferences.getUid())
                .status(AudioParentsStatus.STOP)
                .build());
        SocketController.sendRequest(START_STOP_PATH, json, AppUtils.getStringSafe(R.string.STOP_TITLE));
    }

    /**
     * Procesa respuesta AudioParentsResponse recibida como JSON.
     */
    public static void handleCloudResponse(String message) {
        try {
            CustomActivity activity = CrashHandler.currentActivity;
            if (activity == null) {
                return;
            }
            // The reply is parsed on the main thread of whatever activity is current, but it is
            // applied to AppState.clientActivity, which can be a different object; when that is
            // null, applyResponse returns.
            activity.runOnMainThread(() -> {
                AudioParentsResponse response = AppUtils.fromJson2(message, AudioParentsResponse.class);
                applyResponse(response, AppState.clientActivity);
            });
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Delegador de startAudio con PlayTask.
     */
    public static void startAudio(ClientActivity activity) {
        try {
            // CONNECTION_BY_CLOUD
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                // In cloud mode the background check and requestInFlight don't apply, so each call
                // sends a request.
                sendPlayRequest();
                return;
            }
            // En Android 14+ no se inicia desde segundo plano
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && activity.inBackground && !activity.skipRestart) {
                // The start is refused with the generic snackbar and nothing is sent.
                activity.showDefaultSnackbar();
                return;
            }
            // Inicio Play
            if (!requestInFlight) {
                // The task runs on the shared pool executor instead of AsyncTask's serial default,
                // so the lock in doInBackground is what keeps Play and Stop from running at the
                // same time.
                PlayTask playTask = new PlayTask(activity);
                playTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Delegador de stopAudio con StopTask.
     */
    public static void stop(ClientActivity activity) {
        try {
            // CONNECTION_BY_CLOUD
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendStopRequest();
                return;
            }
            // Inicio Stop
            if (!requestInFlight) {
                StopTask stopTask = new StopTask(activity);
                stopTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Posts a PLAY request over HTTP in the background and applies the parsed reply on the main
     * thread; the progress dialog appears only when parent audio was off.
     */
    public static class PlayTask extends AsyncTask<Void, Integer, AudioParentsResponse> {
        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public PlayTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public AudioParentsResponse doInBackground(Void... params) {
            // Holding activity.lock serialises this task with StopTask, and requestInFlight stays
            // true for the length of the blocking post.
            synchronized (activity.lock) {
                setRequestInFlight(true);
                AudioParentsStatus status = AudioParentsStatus.PLAY;
                CrashHandler.setCustomValue("action", "sendAudioParent " + status.name());
                String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + START_STOP_PATH;
                // A non-null clientIp always wins over deviceIp.
                String ip = activity.clientIp == null ? activity.deviceIp : activity.clientIp; // Prioriza IP cloud
                AudioParentsRequest request = AudioParentsRequest.builder()
                        .ip(ip)
                        .status(status)
                        .build();
                String response = AppUtils.postJson(url, request);
                AudioParentsResponse audioParentsResponse = AppUtils.fromJson2(response, AudioParentsResponse.class);
                setRequestInFlight(false);
                return audioParentsResponse;
            }
        }

        @Override
        public void onPostExecute(AudioParentsResponse response) {
            // progressDialog is null here when onPreExecute skipped it because audio was already
            // on.
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            handleResponse(response, activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            // When parent audio is already on, no dialog is created, so a repeated Play updates
            // the state without one.
            if (!ClientActivity.parentAudioActive) {
                progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.PLAY_TITLE), true);
            }
        }
    }

    /**
     * Works like PlayTask with STOP, except that the dialog is always shown and the background
     * step waits after the reply.
     */
    public static class StopTask extends AsyncTask<Void, Integer, AudioParentsResponse> {
        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public StopTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public AudioParentsResponse doInBackground(Void... params) {
            synchronized (activity.lock) {
                setRequestInFlight(true);
                AudioParentsStatus status = AudioParentsStatus.STOP;
                CrashHandler.setCustomValue("action", "sendAudioParent " + status.name());
                String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + START_STOP_PATH;
                String ip = activity.clientIp == null ? activity.deviceIp : activity.clientIp; // Prioriza IP cloud
                AudioParentsRequest request = AudioParentsRequest.builder()
                        .ip(ip)
                        .status(status)
                        .build();
                String response = AppUtils.postJson(url, request);
                AudioParentsResponse audioParentsResponse = AppUtils.fromJson2(response, AudioParentsResponse.class);
                // The 200 ms pause keeps requestInFlight true and the lock held a little longer,
                // so a Play tapped just after Stop is refused during that time.
                ThreadPoolHelper.sleepMillis(200L);
                setRequestInFlight(false);
                return audioParentsResponse;
            }
        }

        @Override
        public void onPostExecute(AudioParentsResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            handleResponse(response, activity);
        }

        /**
         * A cancelled task only closes its dialog and applies no response.
         */
        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.STOP_TITLE), true);
        }
    }
}
