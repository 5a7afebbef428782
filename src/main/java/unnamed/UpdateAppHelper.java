/*
 * Asks the connected camera device to update its app. When the device name equals
 * CONNECTION_BY_CLOUD, the request goes through SocketController with an empty progress text.
 * Otherwise UpdateAppTask fetches protocol, device name, port and path while a progress dialog
 * with empty text is shown. The response body is never read, and no result reaches the activity
 * beyond closing the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;

@SuppressLint("StaticFieldLeak")
public class UpdateAppHelper {
	public static final String UPDATE_APP_PATH = "/api/v1/update-app";
	
	public static void sendUpdateAppRequest() {
		SocketController.sendRequest(UPDATE_APP_PATH, "", "");
	}
	
	public static void checkForUpdate(ClientActivity clientActivity) {
		try{
			if(AppConstants.CONNECTION_BY_CLOUD.equals(AppState.getDeviceName())){ // CLOUD
				sendUpdateAppRequest();
			} else {
				new UpdateAppTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
			}
		}catch(Throwable t){
			CrashHandler.recordError(t);
		}
	}
	
	public static class UpdateAppTask extends AsyncTask<Void, Integer, Object> {
		public final ClientActivity activity;
		public AlertDialog progressDialog;
		
		public UpdateAppTask(ClientActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onPreExecute() {
			progressDialog = DialogUtils2.showProgressDialog(activity, this, "", true);
		}
		/**
		 * The Void return type narrows the declared Object result, so the result is always null.
		 */
		@Override
		public Void doInBackground(Void... params) {
			CrashHandler.setCustomValue("actionBackend", "sendUpdateApp");
			
			AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + UPDATE_APP_PATH);
			return null;
		}
		@Override
		public void onCancelled() {
			DialogUtils2.dismissDialog(activity, progressDialog, false);
		}
		@Override
		public void onPostExecute(Object result) {
			DialogUtils2.dismissDialog(activity, progressDialog, false);
		}
	}
}
