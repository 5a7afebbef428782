/*
 * Fetches a photo from the server and saves it to the gallery. takePhoto picks the route: over
 * HTTP through PhotoDownloadTask, or, when the device name is CONNECTION_BY_CLOUD, by a
 * SocketController request whose Base64 reply reaches handlePhotoData and showPhoto. Save and
 * download errors become snackbar messages, with an SD Card prefix when the error message mentions
 * a card.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("StaticFieldLeak")
public class PhotoSender {

    /**
     * Shared by the HTTP URL and the cloud request.
     */
    public static final String PHOTO_PATH = "/api-stream/v1/photo";

    // decodes a Base64 photo and saves it to the gallery

    public static void showPhoto(String json, ClientActivity clientActivity) {
        if (clientActivity != null) {
            try {
                // Flag 0 is the default Base64 mode; malformed Base64 throws into the catch below,
                // and bytes that do not decode to an image give a null bitmap, so nothing is
                // saved.
                byte[] imageBytes = Base64.decode(json, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null);
                if (bitmap != null) CameraUtils.saveJpegToGallery(bitmap, clientActivity);
            } catch (Throwable t) {
                // A message containing card gets the SD Card prefix, so "no sdcard" shows "SD Card
                // " + the save error text + " no sdcard". A throwable without a message shows
                // nothing.
                if (t.getMessage() != null) clientActivity.showSnackbar(!t.getMessage().contains("sdcard") && !t.getMessage().contains("internal_sd") && !t.getMessage().contains("card") ? (AppUtils.getStringSafe(R.string.error_saving_photo) + " " + t.getMessage()) : "SD Card " + AppUtils.getStringSafe(R.string.error_saving_photo) + " " + t.getMessage());
            }
        }
    }

    /**
     * Ask the server for a photo through {@link SocketController} (cloud transport).
     */
    public static void sendPhotoRequest() {
        // The saving-photo text travels with the request; the reply is handled by handlePhotoData.
        SocketController.sendRequest(PHOTO_PATH, "", AppUtils.getStringSafe(R.string.saving_photo));
    }

    /**
     * Decode and save a photo received over the cloud transport through
     * {@link #showPhoto}.
     */
    public static void handlePhotoData(String data) {
        try {
            ClientActivity clientActivity = AppState.clientActivity;
            // A photo that arrives after the client activity is gone is dropped.
            if (clientActivity == null) return;
            showPhoto(data, clientActivity);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // ========================== downloadSavePhoto (client -> server) ==========================

    // Uses the cloud request when connected by cloud, otherwise downloads the photo over HTTP.
    public static void takePhoto(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendPhotoRequest();
                return;
            }
            // The download runs on the shared pool, and onPreExecute shows the progress dialog
            // first.
            new PhotoDownloadTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // Client downloads a new photo from the server over HTTP and saves it
    public static class PhotoDownloadTask extends AsyncTask<Void, Integer, String> {
        public final ClientActivity clientActivity;
        /**
         * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        public AlertDialog progressDialog;
        /**
         * Set on the background thread when a throwable has a message, then read in onPostExecute
         * to choose the snackbar text.
         */
        public String errorMessage;

        public PhotoDownloadTask(ClientActivity clientActivity) {
            this.clientActivity = clientActivity;
        }

        @Override
        public String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            CrashHandler.setCustomValue("action", "sendSavePhoto");
            try {
                // An empty device name ends the task with null and no error message, so the
                // default snackbar appears.
                if (TextUtils.isEmpty(AppState.getDeviceName())) return null; // no server address

                String serverPhotoUrl = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + PHOTO_PATH + "?quality=90";
                URL url = new URL(serverPhotoUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                // Redirects are not followed, so a redirect reply is not 200 and ends with null.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Connection", "close");
                // The uuid header goes with every photo request, and the password header only when
                // a password is set.
                urlConnection.setRequestProperty("uuid", AppPreferences.getUid());
                // Five seconds to connect and thirty to read the image.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(30000);
                if (AppUtils.password != null) urlConnection.setRequestProperty("password", AppUtils.password);

                urlConnection.connect();

                // Any other status, a null stream, an undecodable image or a null save path all
                // end with null and no error message.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    if (inputStream != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null) {
                            String savedFilePath = CameraUtils.saveJpegToGallery(bitmap, clientActivity);
                            if (savedFilePath != null) return savedFilePath;
                        }
                    }
                }
            } catch (Throwable t) {
                // Connection-type failures such as timeouts, resets, refused or unreachable hosts,
                // interruptions and messages containing "after" are not recorded as crashes, yet
                // they still set errorMessage below.
                if (t.getMessage() != null &&
                        !t.getMessage().contains("Software caused connection abort") &&
                        !t.getMessage().contains("imeout") &&
                        !t.getMessage().contains("imed out") &&
                        !t.getMessage().contains("Interrupted") &&
                        !t.getMessage().contains("interrupted") &&
                        !t.getMessage().contains("unreachable") &&
                        !t.getMessage().contains("after") &&
                        !t.getMessage().contains("refused") &&
                        !t.getMessage().contains("Failed to connect") &&
                        !t.getMessage().contains("route to host") &&
                        !t.getMessage().contains("Connection reset")
                ) CrashHandler.recordError(t);
                if (t.getMessage() != null) errorMessage = (!t.getMessage().contains("sdcard") && !t.getMessage().contains("internal_sd") && !t.getMessage().contains("card") ? (AppUtils.getStringSafe(R.string.error_saving_photo) + " " + t.getMessage()) : ("SD Card " + AppUtils.getStringSafe(R.string.error_saving_photo) + " " + t.getMessage()));
            } finally {
                // Runs on every path, including the early return before any connection exists,
                // when urlConnection is still null.
                AppUtils.disconnectQuietly(urlConnection);
            }

            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            DialogUtils2.dismissDialog(clientActivity, progressDialog, false);
            // Nothing is shown while the activity is finishing; a non-null result means the photo
            // was saved and needs no message here.
            if (!clientActivity.isFinishing() && result == null) {
                if (errorMessage == null) clientActivity.showDefaultSnackbar();
                else clientActivity.showSnackbar(errorMessage);
            }
        }

        @Override
        public void onCancelled() {
            DialogUtils2.dismissDialog(clientActivity, progressDialog, false);
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtils2.showProgressDialog(clientActivity, this, AppUtils.getStringSafe(R.string.saving_photo), true);
        }
    }

}
