/*
 * Drives remote video recording on a camera device from the client screen. Record and save
 * commands go through SocketController when the device name equals "CONNECTION_BY_CLOUD", and
 * otherwise through HTTP AsyncTasks on the ThreadPoolHelper executor. Responses from both paths
 * end in processResponse, which updates the recording state and may start a download, a save or a
 * repeated record request. DownloadVideoTask streams the recorded file into a media entry and
 * shows a progress dialog stored on the activity. It coordinates with the activity through its
 * downloadingVideo and showDownloadProgress flags, and cancellation sets a flag that the copy loop
 * checks before deleting the partial entry.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoCommand;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoRequest;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoResponse;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoStatus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("StaticFieldLeak")
public class RecordVideoController {
    /**
     * Endpoint path shared by the HTTP tasks and by the socket sends below.
     */
    public static final String recordVideoPath = "/api/v1/camera/record-video";

    /**
     * Lifecycle: onPreExecute builds the dialog on the UI thread, doInBackground downloads,
     * onProgressUpdate refreshes the dialog, and onPostExecute or onCancelled dismisses it.
     */
    public static class DownloadVideoTask extends AsyncTask<Void, Integer, String> {
        public AlertDialog dialog;
        /**
         * Set only on failure paths. onPostExecute shows it when the result is null.
         */
        public String errorMessage;
        /**
         * Read from the response's content length. It is the divisor of the percent calculation in
         * writeVideoStream.
         */
        public long totalBytes = 0;
        public long downloadedBytes = 0;
        /**
         * Bytes per second, measured over sampling windows of at least one second.
         */
        public long speed = 0;
        /**
         * Set by onCancelClicked on the UI thread and read by the background copy loop and
         * doInBackground.
         */
        public boolean cancelled = false;
        public String finalFileName = null;
        /**
         * Created in writeVideoStream. It is published on success or deleted by
         * cleanupPartialFile.
         */
        public MediaFiles.PendingMediaFile downloadHandle;

        public final ClientActivity activity;
        public LinearProgressIndicator progressBar;
        /**
         * Starting at -1 means the first chunk's percent, which is at least 0, always counts as a
         * change and gets published.
         */
        public int lastProgress = -1;

        public DownloadVideoTask(ClientActivity activity) {
            this.activity = activity;
        }

        /**
         * Removes both the media entry and RecordingState.outputFile, then nulls both references,
         * so a second call deletes nothing more.
         */
        public final void cleanupPartialFile() {
            if (downloadHandle != null) {
                MediaFiles.deleteMediaFile(activity, downloadHandle);
            }
            File partialFile = RecordingState.outputFile;
            if (partialFile != null) {
                //noinspection ResultOfMethodCallIgnored
                partialFile.delete();
            }
            downloadHandle = null;
            RecordingState.outputFile = null;
        }

        @Override
        public String doInBackground(Void... params) {
            // Tags crash reports with the action running in the background.
            CrashHandler.setCustomValue("actionBackend", "sendDownloadVideo");
            // Both flags are set before any network work. StartStopVideoTask then refuses to send
            // while downloadingVideo is true, and a null response re-enables the progress display
            // instead of showing an error.
            activity.downloadingVideo = true;
            activity.showDownloadProgress = true;
            HttpURLConnection httpConn = null;
            try {
                String deviceName = AppState.getDeviceName();
                // With no device name there is nothing to connect to. The null result with no
                // errorMessage makes onPostExecute show the default snackbar.
                if (deviceName == null) {
                    AppUtils.disconnectQuietly(null);
                    activity.downloadingVideo = false;
                    return null;
                }
                // The URL is protocol, device name, a colon, port and the download path,
                // concatenated in that order.
                URL url = new URL((AppUtils.getCurrentProtocol() + deviceName + ":" + AppUtils.getPort()) + "/api-stream/v1/download-video");
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                // Redirects are not followed, so a 3xx reply is simply a non-200 code and no
                // download happens.
                httpConn.setInstanceFollowRedirects(false);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Connection", "close");
                httpConn.setRequestProperty("uuid", AppPreferences.getUid());
                // A 5 s limit to connect, and up to 120 s for each blocking read.
                httpConn.setConnectTimeout(5000);
                httpConn.setReadTimeout(120000);
                String password = AppUtils.password;
                if (password != null) {
                    httpConn.setRequestProperty("password", password);
                }
                httpConn.connect();

                int responseCode = httpConn.getResponseCode();
                // Any other code leaves finalFileName null and errorMessage unset, so the user
                // gets the default snackbar.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    totalBytes = AppUtils.getContentLength(httpConn);

                    // Check storage
                    long freeStorage = AppUtils.getFreeStorageBytes();
                    // Keeps 100 * 1024 * 1024 = 104,857,600 bytes free. For example, with 500 MB
                    // free and a 450 MB file, 500 − 100 = 400 is below 450, so the download is
                    // refused.
                    if (freeStorage - 100 * 1024 * 1024 >= totalBytes) { // 100MB margin

                        finalFileName = AppUtils.getDownloadFileName(httpConn);
                        InputStream is = httpConn.getInputStream();

                        // Blocks until the stream ends, a read fails, or the cancelled flag stops
                        // the loop.
                        writeVideoStream(finalFileName, is, activity);

                        // A cancel during the copy discards the partial entry and returns null.
                        // Otherwise the entry is published and the media-saved notice is sent with
                        // its path and uri.
                        if (cancelled) {
                            cleanupPartialFile();
                            finalFileName = null;
                        } else {
                            MediaFiles.publishMediaFile(activity, downloadHandle);
                            MediaSaver.notifyMediaSaved(activity, downloadHandle.relativePath, downloadHandle.uri, false);
                        }
                    } else {
                        errorMessage = AppUtils.getStringSafe(R.string.no_space_left) + " (" + AppUtils.formatMb(AppUtils.getFreeStorageBytes()) + ")";
                        activity.downloadingVideo = false;
                        AppUtils.disconnectQuietly(httpConn);
                        return null;
                    }
                }
            } catch (Throwable e) {
                // Any failure, including one caused by the interrupt from cancel(true), removes
                // the partial entry and nulls the result. Only a failure without cancellation is
                // recorded and turned into a message.
                cleanupPartialFile();
                finalFileName = null;
                if (!cancelled) {
                    CrashHandler.recordError(e);
                    if (e.getMessage() != null) {
                        // The card substrings are checked first. So a "No space left on device"
                        // message that also contains an "sdcard" path gets the SD Card text, not
                        // the no-space text.
                        if (e.getMessage().contains("sdcard") || e.getMessage().contains("internal_sd") || e.getMessage().contains("card")) {
                            errorMessage = "SD Card " + AppUtils.getStringSafe(R.string.download_error) + " " + e.getMessage();
                        } else if (e.getMessage().contains("No space left on device")) {
                            errorMessage = AppUtils.getStringSafe(R.string.no_space_left) + " (" + AppUtils.formatMb(AppUtils.getFreeStorageBytes()) + ")";
                        } else {
                            errorMessage = AppUtils.getStringSafe(R.string.download_error);
                        }
                    } else {
                        errorMessage = AppUtils.getStringSafe(R.string.download_error);
                    }
                } else {
                    activity.runOnMainThread(() -> showDownloadFailure());
                }
            }
            // Every path that reaches here disconnects, including the success and non-200 cases.
            AppUtils.disconnectQuietly(httpConn);
            if (cancelled) {
                activity.runOnMainThread(() -> showDownloadFailureLater());
            }
            // Cleared only at the end of the download. The return value is the saved file name, or
            // null on any failure or cancel.
            activity.downloadingVideo = false;
            return finalFileName;
        }



        /**
         * The handle is stored before the stream is opened, so an exception from here on still
         * leaves cleanupPartialFile an entry to delete.
         */
        public final void writeVideoStream(String filename, InputStream is, ClientActivity activity) throws Exception {
            downloadHandle = MediaFiles.createMediaFile(activity, filename);
            try (OutputStream fos = MediaFiles.openMediaOutputStream(activity, downloadHandle)) {
                // If the stream cannot be opened, nothing is written and the method throws so the
                // caller removes the entry.
                if (fos == null) throw new IOException("Cannot open media output stream");
                byte[] buffer = new byte[4096];
                long thisTime = System.currentTimeMillis();
                long lastDownloadedBytes = 0;
                int bytesRead;

                // The loop ends when read returns -1 at end of stream.
                while ((bytesRead = is.read(buffer)) > 0) {
                    // The check runs after a read but before the write, so the chunk read at the
                    // moment of cancelling is dropped.
                    if (cancelled) break;
                    fos.write(buffer, 0, bytesRead);

                    downloadedBytes += bytesRead;
                    // The value is a percent. For example, 5,000,000 of 20,000,000 bytes gives 25.
                    // A totalBytes of 0 makes this long division throw ArithmeticException, which
                    // ends in doInBackground's catch.
                    int progress = (int) ((downloadedBytes * 100) / totalBytes);

                    if (!activity.isFinishing()) {
                        // Progress is published when the percent changes, or when progress should
                        // be visible but the dialog is hidden, so that onProgressUpdate shows it
                        // again.
                        if (lastProgress != progress || (activity.showDownloadProgress && activity.downloadDialog != null && !activity.downloadDialog.isShowing())) {
                            long framesTime = System.currentTimeMillis() - thisTime;
                            // The speed is resampled after more than a second, or at exactly 1% so
                            // an early figure exists. For example, 2,000,000 bytes over 1,250 ms
                            // gives 1,600,000 bytes per second.
                            if (framesTime > 1000 || progress == 1) {
                                long bytes = downloadedBytes - lastDownloadedBytes;
                                // The 1% case can arrive in the same millisecond as the previous
                                // sample, so the divisor is forced to at least 1.
                                if (framesTime == 0) framesTime = 1;
                                speed = (bytes * 1000 / framesTime);
                                thisTime = System.currentTimeMillis();
                                lastDownloadedBytes = downloadedBytes;
                            }
                            lastProgress = progress;
                            publishProgress(progress);
                        }
                    }
                }
                // Flushes before try-with-resources closes the stream, so buffered bytes are
                // written first.
                fos.flush();
            }
        }

        private void showDownloadFailure() {
            activity.showSnackbar(AppUtils.formatString(R.string.videos_location, activity.downloadFolder));
        }

        private void showDownloadFailureLater() {
            activity.showSnackbar(AppUtils.formatString(R.string.videos_location, activity.downloadFolder));
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                if (activity.showDownloadProgress && !activity.isFinishing()) {
                    if (progressBar != null) {
                        progressBar.setProgress(values[0]);
                    }
                    String speedInfo = AppUtils.formatSpeed(speed);
                    String message = finalFileName + "\n\n" + AppUtils.formatMb(downloadedBytes) + "/" + AppUtils.formatMb(totalBytes);
                    if (!speedInfo.isEmpty()) {
                        message += " - " + speedInfo;
                    }
                    if (activity.downloadDialog != null) {
                        activity.downloadDialog.setMessage(message + "\n\n");
                        if (!activity.downloadDialog.isShowing() && !activity.isFinishing()) {
                            activity.downloadDialog.show();
                        }
                    }
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }

        @Override
        public void onPreExecute() {
            // The progress bar is built in its own try, so if it fails the dialog still appears
            // without it.
            try {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

                try {
                    progressBar = new LinearProgressIndicator(activity);
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    progressBar.setPadding(50, 0, 50, 0);
                    progressBar.setIndicatorColor(0xff5687c1);
                    progressBar.setTrackColor(0xff888888);
                    // Sizes are scaled by screen density. For example, a density of 3.0 gives a 6
                    // px corner radius and a 12 px track.
                    progressBar.setTrackCornerRadius((int) (2 * activity.getResources().getDisplayMetrics().density));
                    progressBar.setTrackThickness((int) (4 * activity.getResources().getDisplayMetrics().density));

                    builder.setView(progressBar);
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                }

                builder.setTitle(AppUtils.getStringSafe(R.string.downloading_video));
                builder.setMessage("");
                // Back-press cannot dismiss the dialog. It closes only through its two buttons or
                // the dismiss calls in onCancelled and onPostExecute.
                builder.setCancelable(false);
                activity.downloadDialog = builder.create();
                // Cancel opens a confirmation, and Hide only stops progress updates from
                // re-showing the dialog.
                activity.downloadDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, AppUtils.getStringSafe(R.string.cancel), this::showCancelPrompt);
                activity.downloadDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, AppUtils.getStringSafe(R.string.hide), this::onOkClicked);

                if (!activity.isFinishing()) {
                    activity.downloadDialog.show();
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }

        private void showCancelPrompt(DialogInterface dialogInterface, int which) {
            // Progress display is turned off while the confirmation is open. Otherwise
            // onProgressUpdate would show the download dialog over it.
            activity.showDownloadProgress = false;
            // The first listener confirms the cancel with the download dialog as its target. The
            // second brings the progress display back.
            dialog = DialogHelper2.showConfirmDialog(activity, "\uD83C\uDFA5", AppUtils.getStringSafe(R.string.cancel_download_question), (dialog1, which1) -> onCancelClicked(dialogInterface, dialog1, which1), (dialog12, which12) -> onShowClicked(dialog12, which12), false);
        }

        private void onCancelClicked(DialogInterface dialogInterface, DialogInterface dialogInterface1, int which) {
            // The flag is set before cancel(true), so the copy loop and doInBackground already see
            // it when the interrupt arrives.
            cancelled = true;
            activity.downloadingVideo = false;
            dialogInterface.cancel();
            this.cancel(true);
        }

        private void onShowClicked(DialogInterface dialogInterface, int which) {
            // Re-enables progress display and re-shows the download dialog if it still exists.
            if (activity.downloadDialog != null) {
                activity.showDownloadProgress = true;
                activity.downloadDialog.show();
            }
        }

        private void onOkClicked(DialogInterface dialogInterface, int which) {
            activity.showDownloadProgress = false;
        }

        @Override
        public void onCancelled() {
            activity.downloadDialog = DialogUtils2.dismissDialog(activity, activity.downloadDialog, false);
        }

        @Override
        public void onPostExecute(String result) {
            // The download dialog is closed before any result is reported. A successful download
            // shows nothing further here.
            activity.downloadDialog = DialogUtils2.dismissDialog(activity, activity.downloadDialog, false);
            if (cancelled) {
                activity.showTimedSnackbar(AppUtils.formatString(R.string.videos_location, activity.downloadFolder), 5000);
                return;
            }
            if (result == null) {
                if (errorMessage == null) {
                    activity.showDefaultSnackbar();
                } else {
                    // An error message stays for 10 s together with the download-folder text. A
                    // failure with no message gets the default snackbar.
                    activity.showTimedSnackbar(errorMessage + "\n\n" + AppUtils.formatString(R.string.videos_location, activity.downloadFolder), 10000);
                }
            }
            // Closes the cancel confirmation if it is still open when the download finishes.
            DialogUtils2.dismissDialog(activity, dialog, false);
        }
    }

    // --- Record Video Commands ---
    public static void sendRecordRequest(ClientActivity activity) {
        // On the cloud connection the command goes through the socket. Otherwise a fresh HTTP task
        // is started on each call.
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                RecordVideoController.sendToggleRecord(activity);
            } else {
                StartStopVideoTask task = new StartStopVideoTask(activity);
                task.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void sendSaveRequest(ClientActivity activity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                RecordVideoController.sendSaveVideo(activity);
            } else {
                SaveVideoTask task = new SaveVideoTask(activity);
                task.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Delegates to processResponse unchanged.
     */
    public static void handleResponse(RecordVideoResponse response, ClientActivity activity) {
        processResponse(response, activity);
    }

    public static void processResponse(RecordVideoResponse response, ClientActivity activity) {
        // A null activity makes the whole call a no-op.
        if (activity != null) {
            if (response == null) {
                // A null response during a download is the result of StartStopVideoTask refusing
                // to send. Re-enabling progress lets the download dialog reappear instead of an
                // error.
                if (activity.downloadingVideo) {
                    activity.showDownloadProgress = true;
                } else {
                    activity.showDefaultSnackbar();
                }
                return;
            }

            // Statuses are matched in order, and a status that matches none of them does nothing.
            if (RecordVideoStatus.OK_START.equals(response.getStatus())) {
                activity.setRecording(true);
                activity.showSnackbar(response.getMessage());
            } else if (RecordVideoStatus.OK_STOP.equals(response.getStatus())) {
                activity.setRecording(false);
                activity.showTimedSnackbar(response.getMessage(), 5000);
            } else if (RecordVideoStatus.OK_STOP_AND_DOWNLOAD.equals(response.getStatus())) {
                activity.setRecording(false);
                // The file is downloaded directly only when the preference is on and the
                // connection is not the cloud one. Otherwise the device is asked to save the
                // recording.
                if (AppPreferences.isDownloadVideo() && !"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    startDownload(activity);
                } else {
                    RecordVideoController.sendSaveRequest(activity);
                }

            } else if (RecordVideoStatus.KO.equals(response.getStatus())) {
                activity.showTimedSnackbar(response.getMessage(), 5000);
            } else if (RecordVideoStatus.REPEAT.equals(response.getStatus())) {
                // The HTTP path has already slept 10 s in StartStopVideoTask before returning
                // REPEAT, so those retries are spaced out. A response coming through
                // handleJsonResponse is retried without that wait.
                RecordVideoController.sendRecordRequest(activity);
            }
        }
    }

    /**
     * Sends a SAVE command over HTTP. A null response shows the default snackbar, IGNORE triggers
     * a new record request, and any other status only closes the progress dialog.
     */
    public static class SaveVideoTask extends AsyncTask<Void, Integer, RecordVideoResponse> {
        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public SaveVideoTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecordVideoResponse doInBackground(Void... params) {
            CrashHandler.setCustomValue("action", "sendSaveVideo");
            // The request is posted as JSON to the device endpoint, and the reply is parsed into
            // RecordVideoResponse.
            String json = AppUtils.postJson(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + RecordVideoController.recordVideoPath, RecordVideoRequest.builder().command(RecordVideoCommand.SAVE).build());
            return AppUtils.fromJson2(json, RecordVideoResponse.class);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.saving_video), true);
        }

        @Override
        public void onPostExecute(RecordVideoResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            if (response == null) {
                activity.showDefaultSnackbar();
            } else if (RecordVideoStatus.IGNORE.equals(response.getStatus())) {
                RecordVideoController.sendRecordRequest(activity);
            }
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

    }

    public static class StartStopVideoTask extends AsyncTask<Void, Integer, RecordVideoResponse> {
        public final ClientActivity activity;
        public AlertDialog progressDialog;

        public StartStopVideoTask(ClientActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecordVideoResponse doInBackground(Void... params) {
            // While a download runs, no command is sent. The null result leads processResponse to
            // re-show download progress.
            if (activity.downloadingVideo) {
                return null;
            }
            CrashHandler.setCustomValue("action", "sendRecordVideo");
            // Not recording sends START. Recording with the download preference on sends
            // STOP_AND_DOWNLOAD, and recording without it sends STOP.
            String json = AppUtils.postJson(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + RecordVideoController.recordVideoPath,
                    (!activity.recordingVideo) ?
                            RecordVideoRequest.builder().command(RecordVideoCommand.START).build()
                            :
                            ((AppPreferences.isDownloadVideo()) ?
                                    RecordVideoRequest.builder().command(RecordVideoCommand.STOP_AND_DOWNLOAD).build()
                                    : RecordVideoRequest.builder().command(RecordVideoCommand.STOP).build()));

            RecordVideoResponse result = AppUtils.fromJson2(json, RecordVideoResponse.class);
            // The 10 s wait happens on the background thread before returning, so the retry sent
            // by processResponse goes out only after it.
            if (result != null && RecordVideoStatus.REPEAT.equals(result.getStatus())) {
                ThreadPoolHelper.sleepMillis(10000);
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            // The label reflects recordingVideo when the task starts, which is the same flag
            // doInBackground reads to pick the command.
            String message = AppUtils.getStringSafe((activity.recordingVideo) ? R.string.stop_recording : R.string.start_recording);
            progressDialog = DialogUtils2.showProgressDialog(activity, this, message, true);
        }

        @Override
        public void onPostExecute(RecordVideoResponse response) {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
            RecordVideoController.handleResponse(response, activity);
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(activity, progressDialog, false);
        }

    }

    /**
     * Parses JSON into a response on the main thread and hands it to processResponse.
     * AppState.clientActivity is read again inside the lambda, so a null there at run time makes
     * processResponse do nothing.
     */
    public static void handleJsonResponse(String json) {
        try {
            CustomActivity activity = AppState.clientActivity;
            if (activity != null) {
                activity.runOnMainThread(() -> {
                    RecordVideoResponse response = AppUtils.fromJson2(json, RecordVideoResponse.class);
                    RecordVideoController.processResponse(response, AppState.clientActivity);
                });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void startDownload(ClientActivity activity) {
        try {
            // Each call starts a new DownloadVideoTask. Nothing here checks downloadingVideo.
            DownloadVideoTask task = new DownloadVideoTask(activity);
            task.executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public static void sendToggleRecord(ClientActivity activity) {
        // Only START or STOP is sent on this path, so a stop never asks for a download. The
        // progress label is chosen from the same recordingVideo flag.
        RecordVideoRequest request = (!activity.recordingVideo) ? RecordVideoRequest.builder().command(RecordVideoCommand.START).build() : RecordVideoRequest.builder().command(RecordVideoCommand.STOP).build();
        String message = AppUtils.getStringSafe(activity.recordingVideo ? R.string.stop_recording : R.string.start_recording);
        SocketController.sendRequest(RecordVideoController.recordVideoPath, AppUtils.toJson2(request), message);
    }

    public static void sendSaveVideo(ClientActivity activity) {
        RecordVideoRequest request = RecordVideoRequest.builder().command(RecordVideoCommand.SAVE).build();
        // Sends SAVE through the socket with the saving-video label, using the same endpoint path
        // as the HTTP tasks.
        SocketController.sendRequest(RecordVideoController.recordVideoPath, AppUtils.toJson2(request), AppUtils.getStringSafe(R.string.saving_video));
    }
}
