/*
 * Starts and stops the remote audio alert and applies the reply to the client screen. When the
 * device name equals "CONNECTION_BY_CLOUD", requests go out as JSON through SocketController, and
 * replies passed to dispatchResponse are handled on the main thread by handleResponse. Otherwise
 * PlayAlertTask or StopAlertTask posts JSON over HTTP on the ThreadPoolHelper executor and handles
 * the reply in onPostExecute. Both paths read and write the static ClientActivity.localAudioActive
 * flag and the alert-remember preference.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audiobaby.AudioBabyResponse;
import com.obmevia.babycam.domain.audiobaby.AudioBabyStatus;

@SuppressLint("StaticFieldLeak")
public class AudioBabyAlerts {

    /**
     * Only the socket requests use this path; the HTTP tasks build their own URL with a different
     * path.
     */
    public static final String START_STOP_PATH = "/api/v1/audio-alert/baby/start-stop";

    /**
     * A null activity returns at once. A null response skips status handling but still refreshes
     * the video views. Any exception in the switch is recorded, not rethrown, and updateVideoViews
     * still runs afterwards.
     */
    public static void handleResponse(AudioBabyResponse audioBabyResponse, ClientActivity clientActivity) {
        if (clientActivity == null) {
            return;
        }
        try {
            if (audioBabyResponse != null) {
                switch (audioBabyResponse.getStatus()) {
                    case PLAY: {
                        // PlayAlertTask.onPreExecute reads this static flag and skips its progress
                        // dialog while audio is marked active.
                        ClientActivity.localAudioActive = true;
                        clientActivity.startLocalAudio();
                        break;
                    }
                    case STOP: {
                        clientActivity.stopLocalAudio();
                        // The alert-remember preference survives only when sound-remember is on
                        // and the activity reports cleanup done; in every other case it is
                        // cleared.
                        if (AppPreferences.isSoundRemember() && clientActivity.isCleanupDone()) {
                            break;
                        }
                        AppPreferences.setAlertRemember(false);
                        break;
                    }
                    // Any status other than PLAY or STOP is shown as a message. The cold-spot
                    // string gets a plain snackbar, and any other text gets a snackbar held for
                    // 5000 ms.
                    default: {
                        if (AppUtils.getStringSafe(R.string.STREAM_COLDSPOT).equals(audioBabyResponse.getMessage())) {
                            clientActivity.showSnackbar(audioBabyResponse.getMessage());
                        } else {
                            clientActivity.showTimedSnackbar(audioBabyResponse.getMessage(), 5000);//5 segundos
                        }
                    }
                }
                // The picture-in-picture view is refreshed only for a non-null response, after
                // whichever branch ran.
                clientActivity.updatePip();
            }
        } catch (Throwable thr) {
            CrashHandler.recordError(thr);
        }
        clientActivity.updateVideoViews();
    }


    /**
     * HTTP transport for starting the alert. The progress dialog is assigned only in onPreExecute
     * when audio is not already active, so it can still be null when onPostExecute or onCancelled
     * pass it to dismissDialog.
     */
    public static class PlayAlertTask extends AsyncTask<Void, Integer, AudioBabyResponse> {
        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public PlayAlertTask(ClientActivity clientActivity) {
            this.activity = clientActivity;
        }

        @Override
        public void onPreExecute() {
            if (!ClientActivity.localAudioActive) {
                progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.alert_sounds_on), true);
            }
        }

        @Override
        public AudioBabyResponse doInBackground(Void... params) {
            AudioBabyStatus cmd = AudioBabyStatus.PLAY;
            CrashHandler.setCustomValue("action", "sendAudioAlert " + cmd.name());
            // The protocol string is prepended unchanged before the device name and port, which
            // are joined by ':'.
            String urlString = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/api/v1/audio/baby/start-stop";
            // The client IP is sent when it is set; otherwise the device IP is used.
            String uid = activity.clientIp != null ? activity.clientIp : activity.deviceIp;
            String jMessage = AppUtils.postJson(urlString, AudioBabyRequest.builder().ip(uid).status(cmd).build());
            // The 200 ms pause happens only after a non-null reply; a null reply goes straight to
            // parsing.
            if (jMessage != null) {
                ThreadPoolHelper.sleepMillis(200);
            }
            return AppUtils.fromJson2(jMessage, AudioBabyResponse.class);
        }

        /**
         * After completing background task
         *
         **/
        @Override
        public void onPostExecute(AudioBabyResponse audioBabyResponse) {
            // The dialog is dismissed before any branch, so it closes on success, failure and
            // error replies alike.
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            // A missing reply counts as failure. The default snackbar appears only if audio is not
            // already active, but the views are refreshed either way.
            if (audioBabyResponse == null) {
                if (!ClientActivity.localAudioActive) {
                    activity.showDefaultSnackbar();
                }
                activity.updateVideoViews();
                return;
            }
            // On PLAY, the buffer size from the reply is applied to the connection service before
            // local playback starts.
            if (AudioBabyStatus.PLAY.equals(audioBabyResponse.getStatus())) { //success
                ClientActivity.localAudioActive = true;
                AppState.connectionService.setBufferSize(audioBabyResponse.getBuffer());
                activity.startLocalAudio();
            } else if (AppUtils.getStringSafe(R.string.STREAM_COLDSPOT).equals(audioBabyResponse.getMessage())) {
                activity.showSnackbar(audioBabyResponse.getMessage());
            } else {
                activity.showTimedSnackbar(audioBabyResponse.getMessage(), 5000);//5 segundos
            }
            activity.updateVideoViews();
        }

        @Override
        public void onCancelled() {
            // Cancelling only closes the dialog; the views are not refreshed and the flag is left
            // unchanged.
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

    }

    /**
     * Socket transport for the cloud connection. It uses the stored UID instead of the activity's
     * IPs and does not handle any reply here.
     */
    public static void sendPlayRequest() {
        String jMessage = AppUtils.toJson2(AudioBabyRequest.builder().ip(AppPreferences.getUid()).status(AudioBabyStatus.PLAY).build());
        SocketController.sendRequest(START_STOP_PATH, jMessage, AppUtils.getStringSafe(R.string.alert_sounds_on));
    }

    public static void sendStopRequest() {
        String jMessage = AppUtils.toJson2(AudioBabyRequest.builder().ip(AppPreferences.getUid()).status(AudioBabyStatus.STOP).build());
        SocketController.sendRequest(START_STOP_PATH, jMessage, AppUtils.getStringSafe(R.string.remote_off));
    }

    /**
     * AppState.clientActivity is read twice: here for the null check, and again inside the lambda
     * when it runs. If it has become null by then, handleResponse returns early.
     */
    public static void dispatchResponse(String message) {
        try {
            CustomActivity activity = AppState.clientActivity;
            if (activity == null) {
                return;
            }
            activity.runOnMainThread(() -> handleResponse(AppUtils.fromJson2(message, AudioBabyResponse.class), AppState.clientActivity));
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * HTTP transport for stopping the alert. It mirrors PlayAlertTask, but on success it stops
     * playback and clears the alert-remember preference.
     */
    public static class StopAlertTask extends AsyncTask<Void, Integer, AudioBabyResponse> {

        public final ClientActivity activity;
        public AlertDialog progressDialog;


        public StopAlertTask(ClientActivity clientActivity) {
            this.activity = clientActivity;
        }

        @Override
        public void onPreExecute() {
            // Unlike the play task, this dialog is shown every time, whatever the audio flag says.
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.remote_off), true);
        }

        @Override
        public AudioBabyResponse doInBackground(Void... params) {
            AudioBabyStatus cmd = AudioBabyStatus.STOP;
            CrashHandler.setCustomValue("action", "sendAudioAlert " + cmd.name());
            String urlString = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/api/v1/audio/baby/start-stop";
            String uid = activity.clientIp != null ? activity.clientIp : activity.deviceIp;
            String jMessage = AppUtils.postJson(urlString, AudioBabyRequest.builder().ip(uid).status(cmd).build());
            if (jMessage != null) {
                ThreadPoolHelper.sleepMillis(200);
            }
            return AppUtils.fromJson2(jMessage, AudioBabyResponse.class);
        }

        /**
         * After completing background task
         **/
        @Override
        public void onPostExecute(AudioBabyResponse audioBabyResponse) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            if (audioBabyResponse == null) {
                // A missing reply always shows the default snackbar, with no check of the audio
                // flag.
                activity.showDefaultSnackbar();
                activity.updateVideoViews();
                return;
            }
            if (AudioBabyStatus.STOP.equals(audioBabyResponse.getStatus())) { //success
                activity.stopLocalAudio();
                AppPreferences.setAlertRemember(false);
            } else {
                // Any non-STOP reply shows its message in a plain snackbar, with no cold-spot or
                // timed variant.
                activity.showSnackbar(audioBabyResponse.getMessage());
            }
            activity.updateVideoViews();
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

    }

    /**
     * The cloud check comes before the null check, so a cloud request is sent even when the
     * activity is null. Any error is recorded and not thrown.
     */
    public static void requestPlay(ClientActivity activity){
        try {
            String deviceNameValue = AppState.getDeviceName();
            if ("CONNECTION_BY_CLOUD".equals(deviceNameValue)) {
                sendPlayRequest();
                return;
            }

            if (activity == null) {
                return;
            }
            PlayAlertTask alertTask = new PlayAlertTask(activity);
            alertTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Follows the same order as requestPlay: the cloud socket request first, then the HTTP task
     * only when an activity is present.
     */
    public static void stop(ClientActivity activity){
        try {

            String deviceNameValue = AppState.getDeviceName();
            if ("CONNECTION_BY_CLOUD".equals(deviceNameValue)) {
                sendStopRequest();
                return;
            }
            if (activity == null) {
                return;
            }
            StopAlertTask alertTask = new StopAlertTask(activity);
            alertTask.executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

}
