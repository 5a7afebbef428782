/*
 * Starts and stops audio from the baby device on the client screen and applies the reply to the
 * UI. When the device name is "CONNECTION_BY_CLOUD", the request goes out as JSON through
 * SocketController with the user uid as ip, and the reply arrives later as a message passed to
 * handleAudioMessage. Otherwise an AsyncTask posts the request over HTTP to the device address and
 * handles the reply in onPostExecute. Both paths set ClientActivity.chromecastAudioActive, start
 * or stop playback, show snackbars and refresh the picture-in-picture and video views.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audiobaby.AudioBabyResponse;
import com.obmevia.babycam.domain.audiobaby.AudioBabyStatus;

@SuppressLint("StaticFieldLeak")
public class AudioBabyController {

    /**
     * Shared endpoint path for the cloud socket request and for the direct HTTP URL.
     */
    public static final String AUDIO_BABY_PATH = "/api/v1/audio/baby/start-stop";

    /**
     * Applies a cloud reply: PLAY marks audio as active and starts playback, STOP stops it and
     * clears the remembered listen setting, and any other status shows the message. A null reply
     * shows the default snackbar.
     */
    public static void handleAudioResponse(AudioBabyResponse response, ClientActivity activity) {
        if (activity == null) return;
        try {
            if (response != null) {
                switch (response.getStatus()) {
                    case PLAY:
                        ClientActivity.chromecastAudioActive = true;
                        activity.startChromecastAudio();
                        break;
                    case STOP:
                        activity.stopChromecastAudio();
                        AppPreferences.setListenRemember(false);
                        break;
                    default:
                        // The busy message stays as a normal snackbar; other messages disappear
                        // after 5 seconds.
                        if (AppUtils.getStringSafe(R.string.audioBusyMessage).equals(response.getMessage())) {
                            activity.showSnackbar(response.getMessage());
                        } else activity.showTimedSnackbar(response.getMessage(), 5000);
                        break;
                }
                activity.updatePip();
            } else {
                activity.showDefaultSnackbar();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        // Outside the try, so the video views refresh even if handling the reply threw.
        activity.updateVideoViews();
    }

    public static void sendPlayRequest() {
        // The third argument is the progress text shown while the request is pending.
        SocketController.sendRequest(AUDIO_BABY_PATH, AppUtils.toJson2(AudioBabyRequest.builder().ip(AppPreferences.getUid()).status(AudioBabyStatus.PLAY).build()), AppUtils.getStringSafe(R.string.playingAudioProgress));
    }

    public static void sendStopRequest() {
        SocketController.sendRequest(AUDIO_BABY_PATH, AppUtils.toJson2(AudioBabyRequest.builder().ip(AppPreferences.getUid()).status(AudioBabyStatus.STOP).build()), AppUtils.getStringSafe(R.string.stoppingAudioProgress));
    }

    public static void handleAudioMessage(String jsonMessage) {
        try {
            if (AppState.clientActivity == null) return;
            // Parsing and handling run on the main thread because they touch views; the activity
            // is read again inside the task, and handleAudioResponse returns if it has become
            // null.
            AppState.clientActivity.runOnMainThread(() -> {
                AudioBabyResponse response = AppUtils.fromJson2(jsonMessage, AudioBabyResponse.class);
                handleAudioResponse(response, AppState.clientActivity);
            });
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void startAudio(final ClientActivity activity) {
        try {
            // Cloud connections need no activity; the direct path returns when activity is null.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPlayRequest();
            } else {
                if (activity == null) return;
                new AudioBabyPlayTask(activity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void stop(final ClientActivity activity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendStopRequest();
            } else {
                if (activity == null) return;
                new AudioBabyStopTask(activity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Runs the direct PLAY request off the main thread and applies the reply on the main thread.
     */
    public static class AudioBabyPlayTask extends AsyncTask<Void, Integer, AudioBabyResponse> {

        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public AudioBabyPlayTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public AudioBabyResponse doInBackground(Void... arg0) {
            AudioBabyStatus audioStatus = AudioBabyStatus.PLAY;
            CrashHandler.setCustomValue("action", "sendAudio " + audioStatus.name());
            String taskUrl = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + AUDIO_BABY_PATH;
            // The client ip is sent when it is known, otherwise the device ip.
            String ip = activity.clientIp == null ? activity.deviceIp : activity.clientIp;
            AudioBabyRequest request = AudioBabyRequest.builder().ip(ip).status(audioStatus).build();
            String jsonResponse = AppUtils.postJson(taskUrl, request);
            // A 200 ms pause follows a non-null reply before it is parsed.
            if (jsonResponse != null) {
                ThreadPoolHelper.sleepMillis(200);
            }
            return AppUtils.fromJson2(jsonResponse, AudioBabyResponse.class);
        }

        @Override
        public void onPreExecute() {
            // No progress dialog appears when audio is already active, so progressDialog can stay
            // null and dismissDialog then receives null.
            if (!ClientActivity.chromecastAudioActive) {
                progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.playingAudioProgress), true);
            }
        }

        @Override
        public void onPostExecute(AudioBabyResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            try {
                // A null reply stays silent when audio is already active or no device ip is known;
                // otherwise the default snackbar is shown.
                if (response != null) {
                    if (AudioBabyStatus.PLAY.equals(response.getStatus())) {
                        ClientActivity.chromecastAudioActive = true;
                        // The buffer size from the reply is applied before playback starts.
                        AppState.connectionService.setBufferSize(response.getBuffer());
                        activity.startChromecastAudio();
                    } else if (AppUtils.getStringSafe(R.string.audioBusyMessage).equals(response.getMessage())) {
                        activity.showSnackbar(response.getMessage());
                    } else activity.showTimedSnackbar(response.getMessage(), 5000);
                    activity.updatePip();
                } else if (ClientActivity.chromecastAudioActive || activity.deviceIp == null) {
                } else activity.showDefaultSnackbar();
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
            // Runs after the try so the video views refresh on every outcome.
            activity.updateVideoViews();
        }

        /**
         * Cancelling only closes the progress dialog; no reply is handled.
         */
        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }
    }

    /**
     * Same request flow as the play task but with STOP, and its progress dialog is always shown.
     */
    public static class AudioBabyStopTask extends AsyncTask<Void, Integer, AudioBabyResponse> {

        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public AudioBabyStopTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public AudioBabyResponse doInBackground(Void... arg0) {
            AudioBabyStatus audioStatus = AudioBabyStatus.STOP;

            CrashHandler.setCustomValue("action", "sendAudio " + audioStatus.name());
            String taskUrl = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + AUDIO_BABY_PATH;
            final String ip = activity.clientIp == null ? activity.deviceIp : activity.clientIp;
            final AudioBabyRequest babyRequest = AudioBabyRequest.builder().ip(ip).status(audioStatus).build();
            String jsonResponse = AppUtils.postJson(taskUrl, babyRequest);
            if (jsonResponse != null) {
                ThreadPoolHelper.sleepMillis(200);
            }
            return AppUtils.fromJson2(jsonResponse, AudioBabyResponse.class);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.stoppingAudioProgress), true);
        }

        @Override
        public void onPostExecute(AudioBabyResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            try {
                if (response != null) {
                    if (AudioBabyStatus.STOP.equals(response.getStatus())) {
                        activity.stopChromecastAudio();
                        // The remembered listen setting is cleared unless sound-remember is on and
                        // the activity's cleanup is done.
                        if (!AppPreferences.isSoundRemember() || !activity.isCleanupDone()) {
                            AppPreferences.setListenRemember(false);
                        }
                    } else activity.showSnackbar(response.getMessage());
                } else if (ClientActivity.chromecastAudioActive && activity.deviceIp != null) {
                    // A null reply is reported only while audio is still marked as active and a
                    // device ip is known.
                    activity.showDefaultSnackbar();
                }
                // Unlike in the play task, pip is updated on every outcome, including a null
                // reply.
                activity.updatePip();
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
            activity.updateVideoViews();
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }
    }
}
