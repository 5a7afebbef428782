/*
 * Turns a remote camera on or off from the client side and applies the result to ClientActivity.
 * When the device name equals CONNECTION_BY_CLOUD, the request goes out through SocketController.
 * The reply body then reaches handleOffBody or handleOnBody, which parse it on the main thread.
 * Otherwise an AsyncTask fetches protocol, device name, port and API path directly, and
 * onPostExecute passes the parsed response to the same apply methods. Both paths end in
 * applyOffResponse or applyOnResponse, which need a non-null activity.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.onoff.CameraOnOffResponse;
import com.obmevia.babycam.domain.camera.onoff.CameraOnOffStatus;

@SuppressLint("StaticFieldLeak")
public class CameraOnOffHelper {
	public static final String OFF_PATH = "/api/v1/camera/off";
	public static final String ON_PATH = "/api/v1/camera/on";
	
	public static void handleOffResponse(CameraOnOffResponse response, boolean salida, ClientActivity clientActivity) {
		applyOffResponse(response, salida, clientActivity);
	}
	
	public static void handleOnResponse(CameraOnOffResponse response, ClientActivity activity) {
		applyOnResponse(response, activity);
	}
	
	/**
	 * Only a response whose status is OFF counts as success: image updates stop, the UI switches
	 * to pause and status is refreshed. A null response or any other status shows a snackbar only
	 * when salida is true. Background calls with salida false therefore end silently.
	 */
	public static void applyOffResponse(CameraOnOffResponse cameraOnOffRes, boolean salida, ClientActivity clientActivity) {
		if(clientActivity != null){
			if(cameraOnOffRes != null && CameraOnOffStatus.OFF.equals(cameraOnOffRes.getStatus())){
				clientActivity.stopImageThread();
				clientActivity.onCameraStateChanged(AppConstants.PAUSE_ACTION);
				ClientStatusHelper.forceRefreshStatus(clientActivity);
			} else {
				if(salida) clientActivity.showDefaultSnackbar();
			}
		}
	}
	
	public static void applyOnResponse(CameraOnOffResponse cameraOnOffRes, ClientActivity clientActivity) {
		if(clientActivity != null){
			// A missing response or missing status is handled as a failed request.
			if(cameraOnOffRes == null || cameraOnOffRes.getStatus() == null){
				clientActivity.showDefaultSnackbar();
			} else {
				switch(cameraOnOffRes.getStatus()){
					case ON:
						clientActivity.onCameraStateChanged(AppConstants.PLAY_ACTION);
						// Status is only refetched when no resolution list is known yet, so a
						// repeated ON keeps the list it already has.
						if(clientActivity.resolutions == null || clientActivity.resolutions.isEmpty()) ClientStatusHelper.forceRefreshStatus(clientActivity);
						break;
					case OFF:
						clientActivity.onCameraStateChanged(AppConstants.PAUSE_ACTION);
						if(!TextUtils.isEmpty(cameraOnOffRes.getMessage())){
							// A camera that stays OFF may explain why, and the message is shown
							// with a duration of 10000.
							clientActivity.showTimedSnackbar(cameraOnOffRes.getMessage(), 10000);
						}
						break;
				}
			}
		}
	}
	
	public static void sendCameraOffRequest() {
		SocketController.sendRequest(OFF_PATH, "", AppUtils.getStringSafe(R.string.turning_camera_off));
	}
	
	public static void sendCameraOnRequest() {
		SocketController.sendRequest(ON_PATH, "", AppUtils.getStringSafe(R.string.turning_camera_on));
	}
	
	public static void handleOffBody(String body) {
		try{
			// The activity is only checked here. The lambda reads AppState.clientActivity again
			// when it runs on the main thread, and the apply method then handles a null.
			CustomActivity customActivity = AppState.clientActivity;
			if(customActivity == null) return;
			
			// JSON parsing runs inside the posted lambda, on the main thread, not on the calling
			// thread.
			customActivity.runOnMainThread(() -> applyOffResponse(AppUtils.fromJson2(body, CameraOnOffResponse.class), false, AppState.clientActivity));
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
	}
	
	public static void handleOnBody(String body) {
		try{
			CustomActivity customActivity = AppState.clientActivity;
			if(customActivity == null) return;
			
			customActivity.runOnMainThread(() -> applyOnResponse(AppUtils.fromJson2(body, CameraOnOffResponse.class), AppState.clientActivity));
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
	}
	
	public static void pause(ClientActivity clientActivity, boolean salida) {
		try{
			// The cloud path ignores clientActivity and salida. Its reply arrives later through
			// handleOffBody, which always passes salida as false.
			if(AppConstants.CONNECTION_BY_CLOUD.equals(AppState.getDeviceName())){ // CLOUD
				sendCameraOffRequest();
			} else {
				// Only the local path needs the activity, for the task's dialog and the result
				// callback.
				if(clientActivity == null) return;
				new CameraOffTask(clientActivity, salida).executeOnExecutor(ThreadPoolHelper.getExecutor());
			}
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
	}
	
	public static void resume(ClientActivity clientActivity) {
		try{
			if(AppConstants.CONNECTION_BY_CLOUD.equals(AppState.getDeviceName())){ // CLOUD
				sendCameraOnRequest();
			} else {
				new CameraOnTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
			}
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
	}
	
	/**
	 * salida controls several steps together: whether a progress dialog appears, which crash key
	 * is written, and whether the fetch uses fetchUrl or fetchUrlSafe with 5000. The same flag
	 * then decides whether a failure shows a snackbar.
	 */
	public static class CameraOffTask extends AsyncTask<Void, Integer, CameraOnOffResponse> {
		public final ClientActivity activity;
		public final boolean salida;
		/**
		 * Assigned only in onPreExecute when salida is true; otherwise it stays null.
		 */
		public AlertDialog progressDialog;
		
		public CameraOffTask(ClientActivity activity, boolean salida) {
			this.activity = activity;
			this.salida = salida;
		}
		
		@Override
		public void onPreExecute() {
			if(salida){
				progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.turning_camera_off), true);
			}
		}
		@Override
		public CameraOnOffResponse doInBackground(Void... params) {
			CameraOnOffResponse cameraOnOffRes = null;
			
			if(salida){
				CrashHandler.setCustomValue("action", "camera-off");
			} else {
				CrashHandler.setCustomValue("actionBackend", "camera-off");
			}
			
			String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + OFF_PATH;
			if(salida){
				cameraOnOffRes = AppUtils.fromJson2(AppUtils.fetchUrl(url), CameraOnOffResponse.class);
			} else {
				cameraOnOffRes = AppUtils.fromJson2(AppUtils.fetchUrlSafe(url, 5000), CameraOnOffResponse.class);
			}
			return cameraOnOffRes;
		}
		@Override
		public void onCancelled() {
			DialogUtils2.dismissDialog(activity, progressDialog, false);
		}
		@Override
		public void onPostExecute(CameraOnOffResponse cameraOnOffRes) {
			DialogUtils2.dismissDialog(activity, progressDialog, false);
			handleOffResponse(cameraOnOffRes, salida, activity);
		}
	}
	
	/**
	 * Always shows a progress dialog and always uses fetchUrl, unlike CameraOffTask, which varies
	 * both by salida.
	 */
	public static class CameraOnTask extends AsyncTask<Void, Integer, CameraOnOffResponse> {
		public final ClientActivity activity;
		public AlertDialog progressDialog;
		
		public CameraOnTask(ClientActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onPreExecute() {
			progressDialog = DialogUtils2.showProgressDialog(activity, this, AppUtils.getStringSafe(R.string.turning_camera_on), true);
		}
		@Override
		public CameraOnOffResponse doInBackground(Void... params) {
			CameraOnOffResponse cameraOnOffRes = null;
			
			CrashHandler.setCustomValue("action", "camera-on");
			
			cameraOnOffRes = AppUtils.fromJson2(AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + ON_PATH), CameraOnOffResponse.class);
			return cameraOnOffRes;
		}
		@Override
		public void onCancelled() {
			DialogUtils2.dismissDialog(activity, progressDialog, false);
		}
		@Override
		public void onPostExecute(CameraOnOffResponse cameraOnOffRes) {
			// The dialog is closed before the response is applied, so any snackbar from
			// applyOnResponse appears without the dialog.
			DialogUtils2.dismissDialog(activity, progressDialog, false);
			handleOnResponse(cameraOnOffRes, activity);
		}
	}
}
