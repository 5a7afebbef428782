/*
 * Toggles the camera flash or the screen flash on the monitored device and applies the returned
 * on/off status to the client UI. When the device name equals "CONNECTION_BY_CLOUD", the request
 * goes out over SocketController. Otherwise an AsyncTask on the shared executor fetches the HTTP
 * endpoint, shows a progress dialog, and passes the parsed FlashResponse to the apply methods in
 * onPostExecute. JSON delivered by other routes enters through applyFlashJson, which reposts to
 * the client activity's main thread. A null response shows the default snackbar, and statuses
 * other than ON and OFF change nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.flash.FlashResponse;

/**
 * The nested tasks hold a strong reference to the ClientActivity, which this suppression silences
 * for lint.
 */
@SuppressLint("StaticFieldLeak")
public class FlashCommands {

	/**
	 * Used both as the socket request path and as the path of FlashTask's HTTP URL.
	 */
	public final static String flashPath = "/api/v1/camera/flash";

	public final static String flashScreenPath = "/api/v1/camera/flash-screen";

	public static void onFlashResponse(FlashResponse flashResponse, ClientActivity clientActivity) {
		applyFlashResponse(flashResponse, clientActivity);
	}

	public static void onFlashScreenResponse(FlashResponse flashResponse, ClientActivity clientActivity) {
		applyFlashScreenResponse(flashResponse, clientActivity);
	}

	/**
	 * A null activity means there is nothing to update. ON can also show a snackbar timed with
	 * 5000, but only when the camera has no flash and the hint has not been dismissed before. Its
	 * action stores the don't-show-again preference.
	 */
	public static void applyFlashResponse(FlashResponse flashResponse, ClientActivity clientActivity) {
		if (clientActivity != null) {
			if (flashResponse == null) {
				clientActivity.showDefaultSnackbar();
			} else {
				switch (flashResponse.getStatus()) {
					case ON:
						clientActivity.setFlashEnabled(true);
						if (!clientActivity.cameraHasFlash && !AppPreferences.isFlashScreenInfoDontShowAgain()) {
							clientActivity.showActionSnackbarTimed(AppUtils.getStringSafe(R.string.flash_screen_hint) + " \uD83D\uDCF1\uD83D\uDCA1", AppUtils.getStringSafe(R.string.dont_show_again), 5000, (__) -> AppPreferences.setFlashScreenInfoDontShowAgain(true));
						}
						break;
					case OFF:
						clientActivity.setFlashEnabled(false);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Same handling as applyFlashResponse, but ON shows no hint snackbar.
	 */
	public static void applyFlashScreenResponse(FlashResponse flashResponse, ClientActivity clientActivity) {
		if (clientActivity != null) {
			if (flashResponse == null) {
				clientActivity.showDefaultSnackbar();
			} else {
				switch (flashResponse.getStatus()) {
					case ON:
						clientActivity.setFlashEnabled(true);
						break;
					case OFF:
						clientActivity.setFlashEnabled(false);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Sends an empty body with the loading text; nothing in this method waits for the reply.
	 */
	public static void sendFlashRequest() {
		SocketController.sendRequest(flashPath, "", AppUtils.getStringSafe(R.string.loading));
	}

	public static void sendFlashScreenRequest() {
		SocketController.sendRequest(flashScreenPath, "", AppUtils.getStringSafe(R.string.loading));
	}

	/**
	 * The JSON is parsed inside the posted runnable, which reads AppState.clientActivity again
	 * when it runs. The activity updated may therefore differ from the one checked here, and if it
	 * has become null, applyFlashResponse does nothing.
	 */
	public static void applyFlashJson(String json) {
		try {
			CustomActivity clientActivity = AppState.clientActivity;
			if (clientActivity == null) {
				return;
			}
			clientActivity.runOnMainThread(() ->
					applyFlashResponse(AppUtils.fromJson2(json, FlashResponse.class), AppState.clientActivity));
		} catch (Throwable e) {
			CrashHandler.recordError(e);
		}
	}

	/**
	 * Same behaviour as applyFlashJson.
	 */
	public static void applyFlashJsonAgain(String json) {
		try {
			CustomActivity clientActivity = AppState.clientActivity;
			if (clientActivity == null) {
				return;
			}
			clientActivity.runOnMainThread(() ->
					applyFlashResponse(AppUtils.fromJson2(json, FlashResponse.class), AppState.clientActivity));
		} catch (Throwable e) {
			CrashHandler.recordError(e);
		}
	}

	/**
	 * Any device name other than the cloud marker is used as the host of the HTTP request. A
	 * failure to start is recorded, not rethrown.
	 */
	public static void startFlashTask(ClientActivity clientActivity) {
		try {
			if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
				sendFlashRequest();
			} else {
				new FlashTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
			}
		} catch (Throwable e) {
			CrashHandler.recordError(e);
		}
	}

	/**
	 * Returns true even when starting the request threw.
	 */
	public static boolean startFlashScreenTask(ClientActivity clientActivity) {
		try {
			if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
				sendFlashScreenRequest();
			} else {
				new FlashScreenTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
			}
		} catch (Throwable e) {
			CrashHandler.recordError(e);
		}
		return true;
	}

	/**
	 * Fetches the flash endpoint off the UI thread. The dialog is kept in a field so that both
	 * completion and cancellation can dismiss it.
	 */
	public static class FlashTask extends AsyncTask<Void, Integer, FlashResponse> {

		public AlertDialog dialog;

		public final ClientActivity activity;

		public FlashTask(ClientActivity activity) {
			this.activity = activity;
		}

		@Override
		public FlashResponse doInBackground(Void... params) {
			CrashHandler.setCustomValue("action", "flash");
			// The URL is plain concatenation: no separator is added between the protocol and the
			// device name, and ':' goes before the port.
			String json = AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + flashPath);
			return AppUtils.fromJson2(json, FlashResponse.class);
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.loading), true);
		}

		@Override
		public void onPostExecute(FlashResponse flashResponse) {
			DialogUtils2.dismissDialog(activity, dialog, false);
			onFlashResponse(flashResponse, activity);
		}

		@Override
		public void onCancelled() {
			DialogUtils2.dismissDialog(activity, dialog, false);
		}
	}

	/**
	 * Same flow as FlashTask, but against the flash-screen path, and it ends in
	 * onFlashScreenResponse.
	 */
	public static class FlashScreenTask extends AsyncTask<Void, Integer, FlashResponse> {

		public AlertDialog dialog;

		public final ClientActivity activity;

		public FlashScreenTask(ClientActivity activity) {
			this.activity = activity;
		}

		@Override
		public FlashResponse doInBackground(Void... in) {
			CrashHandler.setCustomValue("action", "flash-screen");
			String json = AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + flashScreenPath);
			return AppUtils.fromJson2(json, FlashResponse.class);
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.loading), true);
		}

		@Override
		public void onPostExecute(FlashResponse flashResponse) {
			DialogUtils2.dismissDialog(activity, dialog, false);
			onFlashScreenResponse(flashResponse, activity);
		}

		@Override
		public void onCancelled() {
			DialogUtils2.dismissDialog(activity, dialog, false);
		}
	}
}
