/*
 * Sends the client's zoom slider value to the camera and resets the zoom display when the camera
 * reports failure. Direct connections POST a ZoomRequest to zoomPath on a background AsyncTask and
 * handle the reply in onPostExecute on the main thread. When the device name is
 * CONNECTION_BY_CLOUD, the same JSON goes through SocketController instead, and the reply later
 * arrives via onZoomResponseReceived. Both paths end in refreshZoomState.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.camera.zoom.ZoomRequest;
import com.obmevia.babycam.domain.camera.zoom.ZoomResponse;
import com.obmevia.babycam.domain.camera.zoom.ZoomStatus;

@SuppressLint("StaticFieldLeak")
public class ZoomController {

    public static final String zoomPath = "/api/v1/camera/zoom";

    public static class ZoomTask extends AsyncTask<Void, Integer, ZoomResponse> {
        public final ClientActivity activity;

        public ZoomTask(ClientActivity act) {
            activity = act;
        }

        @Override
        public ZoomResponse doInBackground(Void... unused) {
            // The slider value is truncated to int before it is recorded and sent, so 37.8 is
            // logged as "zoom 37" and 37 is requested.
            CrashHandler.setCustomValue("action", "zoom " + (int) activity.zoomSlider.getValue());
            // Camera solicitar zoom
            String body = AppUtils.postJson(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + zoomPath,
                    ZoomRequest.builder().percentage((int) activity.zoomSlider.getValue()).build()
            );

            return AppUtils.fromJson2(body, ZoomResponse.class);
        }

        @Override
        public void onPostExecute(ZoomResponse result) {
            onZoomResult(result, activity);
        }
    }

    public static void onZoomResult(ZoomResponse response, ClientActivity activity) {
        refreshZoomState(response, activity);
    }

    public static void refreshZoomState(ZoomResponse response, ClientActivity activity) {
        // updateZoom(-1) runs only when there is an activity and the response is either null or
        // has status KO. Any other status, including a null one, leaves the view as it is.
        if (activity == null || response != null && !ZoomStatus.KO.equals(response.getStatus())) {
            return;
        }
        activity.updateZoom(-1);
    }

    public static void sendZoomRequest(ClientActivity activity) {
        SocketController.sendRequest(zoomPath,
                AppUtils.toJson2(ZoomRequest.builder()
                        .percentage((int) activity.zoomSlider.getValue())
                        .build()),
                "");
    }

    public static void onZoomResponseReceived(String json_data) {
        try {
            CustomActivity act = AppState.clientActivity;
            if (act == null) {
                return;
            }

            // The activity is read again from AppState inside the posted task, so the refresh
            // targets whichever client activity is current when it runs. If none is current,
            // nothing happens.
            act.runOnMainThread(() -> refreshZoomState(
                    AppUtils.fromJson2(json_data, ZoomResponse.class),
                    AppState.clientActivity
            ));
        } catch (Throwable thr) {
            CrashHandler.recordError(thr);
        }
    }

    public static void sendZoom(ClientActivity activity) {
        // The cloud marker cannot be reached over HTTP, so the request goes through the socket
        // instead.
        if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName()))
            sendZoomRequest(activity);
        else {
            try {
                // A failure to start the task is recorded rather than thrown.
                new ZoomTask(activity).executeOnExecutor(ThreadPoolHelper.getExecutor());
            } catch (Throwable thr) {
                CrashHandler.recordError(thr);
            }
        }
    }
}
