/*
 * Checks a password entered on the client against the server, either over the cloud socket or by
 * an HTTP POST run as a background task. Both paths end in handlePasswordResponse on the main
 * thread. On OK it stores the password, reconnects, starts the image thread, saves or clears the
 * remembered password and dismisses the dialog. On rejection it shows a toast and sets
 * PasswordDialogs.shouldPrompt to false. The cloud path depends on AppUtils.password being set
 * before sending, because retryPasswordCheck reads it back when the reply arrives.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.password.PasswordRequest;
import com.obmevia.babycam.domain.password.PasswordResponse;
import com.obmevia.babycam.domain.password.PasswordStatus;

/**
 * Controller to handle password on the server.
 * It sends password to server or to the cloud.
 */
public class PasswordController {

    /** Password path for backend and frontend server REST calls. */
    public static final String PASSWORD_CHECK_PATH = "/api/v1/password/check";

    /** Handles the replied password response sent by the server. */
    public static void onPasswordResponse(PasswordResponse response, String password, AlertDialog dialog, ClientActivity runningActivity) {
        handlePasswordResponse(response, password, dialog, runningActivity);
    }

    /** Asks the backend to check password. */
    public static void checkPassword(ClientActivity activity, AlertDialog dialog, String backendId, String password) {
        try {
            // The literal CONNECTION_BY_CLOUD as device name selects the socket path; otherwise
            // backendId serves as the host in a direct HTTP POST.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                // The cloud reply is handled without this argument, so the password is kept here;
                // retryPasswordCheck passes AppUtils.password on to the handler.
                AppUtils.password = password;
                sendPasswordCheck(password);
            } else {
                new PasswordTask(activity, dialog, backendId, password).executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /** Handles a response to a password send. */
    public static void handlePasswordResponse(PasswordResponse response, String password, AlertDialog dialog, ClientActivity activity) {
        try {
            if (activity == null) {
                return;
            }
            // A missing response shows the error snackbar and leaves the prompt flag and stored
            // password unchanged.
            if (response == null) {
                SnackbarHelper.showErrorSnackbar(activity);
                return;
            }
            if (!PasswordStatus.OK.equals(response.getStatus())) {
                // Password is wrong and it wasn't accepted by the backend.
                PasswordDialogs.shouldPrompt = false;
                // The server's own message is shown when present; the localized rejection text is
                // used only when none is sent.
                if (response.getMessage() != null) {
                    ToastHelper.showLongToast(activity, response.getMessage());
                } else {
                    ToastHelper.showLongToast(activity, AppUtils.getStringSafe(R.string.password_rejected_message));
                }
                return;
            }
            // On success, prompting is re-enabled and the accepted password becomes current before
            // connectOrRetry and startImageThread run.
            PasswordDialogs.shouldPrompt = true;
            AppUtils.password = password;
            activity.passwordPrompted = false;
            activity.connectOrRetry(false);
            activity.startImageThread();

            // Persist password if user checked it
            if (PasswordDialogs.rememberCheckBox.isChecked()) {
                // The remembered value comes from PasswordDialogs.lastPassword, not from the
                // password parameter.
                AppPreferences.setPasswordRememberEnabled(true);
                AppPreferences.setPasswordRememberValue(PasswordDialogs.lastPassword);
            } else {
                AppPreferences.setPasswordRememberEnabled(false);
                AppPreferences.setPasswordRememberValue("");
            }

            // A null dialog is skipped, and the dialog stays open while the activity reports
            // itself gone.
            if (dialog != null && !activity.isGone()) {
                dialog.dismiss();
            }

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /** Sends the password-check request through the cloud connection. */
    public static void sendPasswordCheck(String password) {
        // Sends the same PasswordRequest JSON that the HTTP path posts, to the same path, but over
        // the socket.
        SocketController.sendRequest(
                PASSWORD_CHECK_PATH,
                AppUtils.toJson2(PasswordRequest.builder().password(password).build()),
                AppUtils.getStringSafe(R.string.password_check_message)
        );
    }

    /** Handles the password check reply received through the cloud connection. */
    public static void retryPasswordCheck(String response) {
        try {
            // With no current activity, the reply is dropped; otherwise handling is posted to the
            // main thread.
            CustomActivity runningActivity = CrashHandler.currentActivity;
            if (runningActivity == null) {
                return;
            }
            runningActivity.runOnMainThread(
                    () -> {
                        // currentActivity is read again when the runnable runs, and a non-client
                        // activity becomes null, which handlePasswordResponse ignores.
                        CustomActivity current = CrashHandler.currentActivity;
                        handlePasswordResponse(AppUtils.fromJson2(response, PasswordResponse.class), AppUtils.password, PasswordDialogs.dialog, current instanceof ClientActivity ? (ClientActivity) current : null);
                    }
            );

        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /** Executes password check on a background thread. */
    @SuppressLint("StaticFieldLeak")
    public static class PasswordTask extends AsyncTask<Void, Integer, PasswordResponse> {

        public final ClientActivity activity;
        /**
         * Set in onPreExecute, then dismissed both on completion and on cancellation.
         */
        public AlertDialog progressDialog;
        public final AlertDialog dialog;
        public final String host;
        public final String password;

        public PasswordTask(ClientActivity activity, AlertDialog dialog, String host, String password) {
            this.activity = activity;
            this.dialog = dialog;
            this.host = host;
            this.password = password;
        }

        @Override
        public PasswordResponse doInBackground(Void... params) {
            CrashHandler.setCustomValue("actionBackend", "checkPassword");
            String postUrl = AppUtils.getCurrentProtocol() + host + ":" + AppUtils.getPort() + PASSWORD_CHECK_PATH;
            PasswordRequest request = PasswordRequest.builder().password(password).build();
            // Waits one second before sending the request.
            ThreadPoolHelper.sleepMillis(1000L);
            return AppUtils.fromJson2(AppUtils.postJson(postUrl, request), PasswordResponse.class);
        }

        @Override
        public void onPostExecute(PasswordResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            PasswordController.onPasswordResponse(response, password, dialog, activity);
        }

        @Override
        public void onCancelled() {
            // A cancelled task closes only the progress dialog; no response is handled and the
            // password dialog stays open.
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.password_check_message), true);
        }
    }
}
