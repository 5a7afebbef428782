/*
 * Answers client offline and online notifications on the server, turning each request into a
 * response whose status is KO for a null request and OK otherwise. Going offline closes the client
 * by its IP in AppState and, once clientTags is empty, closes all connections, the Wi-Fi helper
 * and hotspot playback. Coming online may finish the current screen, stores the client's UUID in
 * preferences, registers the client name in AppState and resets the alert time and background
 * flag. Both paths end by asking the ServerActivity to refresh its client list before replying.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.client.ClientOfflineRequest;
import com.obmevia.babycam.domain.client.ClientOfflineResponse;
import com.obmevia.babycam.domain.client.ClientOfflineStatus;
import com.obmevia.babycam.domain.client.ClientOnlineRequest;
import com.obmevia.babycam.domain.client.ClientOnlineResponse;
import com.obmevia.babycam.domain.client.ClientOnlineStatus;
import com.obmevia.babycam.server.QrCodeActivity;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.QrCodeUUIDActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectHotspotHelp;

/**
 * Server-side handling of client offline and online requests.
 */
public class ClientRequestHandler {

    /**
     * Handles a client going offline.
     */
    public static ClientOfflineResponse handleClientOffline(ServerActivity serverActivity, ClientOfflineRequest request) {

        // A null request is answered with KO and leaves AppState and the client list untouched.
        if (request == null) {
            ClientOfflineResponse response2 = ClientOfflineResponse.builder()
                    .status(ClientOfflineStatus.KO)
                    .build();

            return response2;
        }

        // This runs before the clientTags check below, which decides whether the shared resources
        // are released.
        AppState.closeClient(request.getIp());

        // if no other clients connected, release resources
        if (AppState.clientTags.isEmpty()) {
            AppState.closeAllConnections();
            // The Wi-Fi helper is stopped only when Wi-Fi is ready and the baby audio recorder is
            // not active, so an active recorder keeps it running.
            if (AppState.isWifiReady() && !AudioBabyRecorder.isActive()) AppState.wifiHelper.stop();
            // Playback is stopped only when a hotspot service is set.
            if (AppState.hotspotService != null) AppState.hotspotService.stopPlayback();
        }

        // Reached only for a non-null request, after any resource release above.
        serverActivity.updateClients();

        ClientOfflineResponse response = ClientOfflineResponse.builder()
                .status(ClientOfflineStatus.OK)
                .build();

        return response;
    }

    /**
     * Handles a client coming online.
     */
    public static ClientOnlineResponse handleClientOnline(ServerActivity serverActivity, ClientOnlineRequest request) {
        // Same guard as the offline path: KO and no side effects.
        if (request == null) {
            ClientOnlineResponse response2 = ClientOnlineResponse.builder()
                    .status(ClientOnlineStatus.KO)
                    .build();

            return response2;
        }

        // close the QR / hotspot screens when no client was connected yet
        try {
            Activity currentActivity = CrashHandler.currentActivity;
            // The current activity is finished only while no device is listed as connected yet and
            // it is one of the four listed activity types; with devices already connected the
            // current screen is left alone.
            if (serverActivity.getConnectedDevicesList().isEmpty() && (currentActivity instanceof QrCodeActivity || currentActivity instanceof QrCodeUUIDActivity || currentActivity instanceof QrCodeActivityWiFiDirectHotspot || currentActivity instanceof WiFiDirectHotspotHelp)) currentActivity.finish();
        } catch (Throwable t) {
            // Any failure here is recorded and swallowed, so the client is still registered below.
            CrashHandler.recordError(t);
        }

        // uuidClient
        if (request.getUuidClient() != null) {
            CrashHandler.setCustomValue("zz_uuidClient", request.getUuidClient());
            AppPreferences.setUuidClient(request.getUuidClient());
            // The client UUID is copied into the server UUID only when none is stored yet; an
            // existing server UUID is never overwritten.
            if (TextUtils.isEmpty(AppPreferences.getUuidServer())) AppPreferences.setUuidServer(request.getUuidClient());
            AppPreferences.addUuidLinked(request.getUuidClient());
        } else if ("BabyCam Web".equals(request.getDeviceName()) && AppPreferences.getUuidClient().isEmpty()) {
            // Without a UUID, the device name becomes the client UUID only when it equals the
            // literal web client name and no client UUID is stored yet.
            CrashHandler.setCustomValue("zz_uuidClient", request.getDeviceName());
            AppPreferences.setUuidClient(request.getDeviceName());
        }

        // The client is registered under its IP with its name and UUID, and the UUID may be null
        // here.
        AppState.putClientName(request.getIp(), request.getDeviceName(), request.getUuidClient());

        serverActivity.updateClients();

        // Every successful online request resets the alert timestamp to now and marks the app as
        // in the foreground.
        AppState.lastAlertMillis = System.currentTimeMillis();
        AppState.inBackground = false;

        ClientOnlineResponse response = ClientOnlineResponse.builder()
                .status(ClientOnlineStatus.OK)
                .build();

        return response;

    }
}
