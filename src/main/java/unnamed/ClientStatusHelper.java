/*
 * Keeps the client UI in step with the server's status, fetched over HTTP by StatusFetchTask or,
 * when the device name is CONNECTION_BY_CLOUD, requested through SocketController and answered in
 * handleCloudStatus. Both routes end in applyStatus on the UI thread. On the first non-null status
 * applyStatus sets up the connection, premium state and remembered audio; on every non-null status
 * it updates camera, battery, audio and notification state. The shared static flags steer the next
 * request: firstUpdate and forceRefresh add ?fast=true to the URL, and a null status sets
 * forceRefresh again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.domain.InfoStatusRequest;

/**
 * Client status fetching and local UI synchronization.
 *
 * The HTTP status fetch and the cloud status response ({@link #handleCloudStatus})
 * are both applied through {@link #applyStatus}.
 */
@SuppressLint("StaticFieldLeak")
public class ClientStatusHelper {

    /**
     * Used both as the HTTP path and as the cloud request path.
     */
    public static final String STATUS_PATH = "/api/v1/status";
    /**
     * Set by forceRefreshStatus and after a null status, cleared at the start of applyStatus;
     * while true the HTTP fetch asks for the fast status.
     */
    public static boolean forceRefresh = false;
    /**
     * Stays true until applyStatus finishes its one-time setup, and while true selects the fast
     * URL, a 10-second timeout and that setup block.
     */
    public static boolean firstUpdate = true;
    public static boolean searching;

    public static void onStatusFetched(InfoStatus status, ClientActivity clientActivity) {
        applyStatus(status, clientActivity);
    }

    /**
     * Refresh client UI from the server status, across transports.
     * <p>
     * On the cloud transport the status is requested through {@link #sendStatusRequest};
     * otherwise it is fetched over HTTP.
     */
    public static void refreshStatus(ClientActivity clientActivity) {
        try {
            // The cloud transport needs no activity, so it is checked before the null-activity
            // guard.
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendStatusRequest(false);
                return;
            }

            if (clientActivity == null) return;

            new StatusFetchTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Force a fresh status fetch, across transports.
     * <p>
     * On the cloud transport a fast status request is sent through {@link #sendStatusRequest};
     * otherwise a fast-path (HTTP) status fetch is run.
     */
    public static void forceRefreshStatus(ClientActivity clientActivity) {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                sendStatusRequest(true);
                return;
            }

            if (clientActivity == null) return;

            // Set before the task starts because doInBackground reads this static flag to build
            // the fast URL.
            forceRefresh = true;
            new StatusFetchTask(clientActivity).executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Remote IP reported by the server in a fast status request.
     */
    public static String fetchRemoteIp() {
        try {
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                return null;
            }
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + STATUS_PATH + "?fast=true";
            // Five-second timeout; a null body or any exception, including a parse failure, makes
            // the method return null instead of throwing.
            String json = AppUtils.fetchUrlSafe(url, 5000);
            if (json != null) return AppUtils.fromJson2(json, InfoStatus.class).remoteIP;
        } catch (Throwable t) {
            // silent
        }

        return null;
    }

    /**
     * Fetches the status off the UI thread and hands the parsed status, or null, to applyStatus in
     * onPostExecute.
     */
    public static class StatusFetchTask extends AsyncTask<Void, Integer, InfoStatus> {
        public final ClientActivity clientActivity;

        public StatusFetchTask(ClientActivity clientActivity) {
            this.clientActivity = clientActivity;
        }

        @Override
        public InfoStatus doInBackground(Void... voids) {
            try {
                // The version is fetched only while it is still 0, with a 10-second timeout; an
                // empty reply leaves it 0 so the next run tries again, and a non-numeric reply
                // throws, is recorded and ends the task with null.
                if (clientActivity.serverVersion == 0) { // server version not known yet
                    String version = AppUtils.fetchUrlSafe(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/cgi/version", 10000);
                    if (!TextUtils.isEmpty(version)) clientActivity.serverVersion = Float.parseFloat(version);
                }

                // No HTTP status is fetched on the cloud transport, so the task yields null there.
                if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    return null;
                }

                String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + STATUS_PATH;

                // The fast variant is asked for on a forced refresh and on the first update.
                if (forceRefresh || firstUpdate) // fast status request
                    url += "?fast=true";

                // Ten seconds for the first update, thirty seconds afterwards.
                int timeout = firstUpdate ? 10000 : 30000;
                String json = AppUtils.fetchUrlSafe(url, timeout);
                if (json != null) {
                    // The raw JSON is stored as a crash-report value before parsing, so a parse
                    // failure can be matched to its payload.
                    CrashHandler.setCustomValue("aa_status_client", json);
                    CrashHandler.setCustomValue("aa_status_time", " ");
                    return AppUtils.fromJson2(json, InfoStatus.class);
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
            return null;
        }

        @Override
        public void onPostExecute(InfoStatus result) {
            // Runs on the UI thread, where applyStatus updates views.
            onStatusFetched(result, clientActivity);
        }
    }

    /**
     * Single UI-sync point for a server status payload.
     * <p>
     * Reached from the HTTP status fetch and the cloud status path
     * ({@link #handleCloudStatus}). A null status (fetch failed) forces the next
     * refresh onto the fast path.
     */
    public static void applyStatus(InfoStatus result, ClientActivity clientActivity) {
        try {
            AppUtils.exitIfHooked(clientActivity);

            // The null check comes after exitIfHooked, which receives the activity even when it is
            // null.
            if (clientActivity == null) return;

            // Cleared on every call that has an activity, including the old-server return; a null
            // status sets it again just below.
            forceRefresh = false;

            // The old-server case needs a non-zero version of at most 2.28 while firstUpdate is
            // still true: 2.28 takes this path and 2.29 does not. The status is not applied and
            // firstUpdate stays true, so every later status returns here too.
            if (clientActivity.serverVersion != 0 && clientActivity.serverVersion <= 2.28F && firstUpdate) { // handle old server
                CrashHandler.setCustomValue("deviceServer", clientActivity.serverVersion + "");
                clientActivity.onServerVersion(clientActivity.serverVersion + "");
                return;
            }

            if (result == null) {// fetch failed: next request uses the fast path
                // firstUpdate is left unchanged, so the one-time setup still runs on the next
                // non-null status.
                forceRefresh = true;
                return;
            }

            // Each notification is cancelled only when its matching audio flag is off.
            if (!ClientActivity.chromecastAudioActive) MediaSaver.cancelAudioNotification(clientActivity.getApplicationContext());

            if (!ClientActivity.localAudioActive) {
                MediaSaver.cancelSoundAlertNotification(clientActivity.getApplicationContext());
                MediaSaver.cancelSoundAlertLevelNotification(clientActivity.getApplicationContext());
            }

            AppState.inBackground = false;

            clientActivity.onCameraStateChanged(result.cameraStatus);

            // deviceIp is assigned from remoteIP even when that is empty; clientIp and the crash
            // value change only for a non-empty address.
            if (!TextUtils.isEmpty(clientActivity.deviceIp = result.remoteIP)) {
                clientActivity.clientIp = result.remoteIP;
                CrashHandler.setCustomValue("aaa_ipClient", clientActivity.clientIp);
            }

            // One-time setup on the first non-null status. firstUpdate is cleared only after
            // connectOrRetry, so an exception before that point repeats the setup on the next
            // status.
            if (firstUpdate) {
                OnlineRequestHelper.notifyOnline(clientActivity);

                if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName()))
                    clientActivity.findViewById(R.id.info_button).setVisibility(View.GONE);

                if (ClientActivity.mobileDataConnected) {
                    clientActivity.showTimedSnackbar(AppUtils.getStringSafe(R.string.mobile_data_warning), 5000);
                    // On mobile data the image delay slider is set to 100, except on the cloud
                    // transport.
                    if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) clientActivity.imageDelaySlider.setValue(100);
                }

                clientActivity.setConnectedServer(result.publicIp4G);
                clientActivity.setServerCandidates(result.publicIp4GIPv6);
                clientActivity.onServerVersion(result.version);

                // Premium from the status is applied only when isRappEnabled is false and
                // remove-ads has not been paid locally. It applies when the order id passes
                // checkPurchaseOrderId or the premium time is positive, and when both tests pass
                // onPurchase is called twice for one status.
                if (!AppPreferences.isRappEnabled()) {
                    if (BillingPurchaseGuard.checkPurchaseOrderId(result.premiumOrderId) && !AppPreferences.isRemoveAdsPay())
                        clientActivity.onPurchase(clientActivity, result.premium, result.premiumTime, result.premiumOrderId);

                    if (result.premiumTime > 0 && !AppPreferences.isRemoveAdsPay())
                        clientActivity.onPurchase(clientActivity, result.premium, result.premiumTime, result.premiumOrderId);
                }

                clientActivity.setServerUuid(result.uuidServer);
                clientActivity.onServerDevice(result.nameDevice, result.version);
                AppPreferences.addRecentDevice(result.nameDevice, result.uuidServer, AppState.getDeviceName());

                clientActivity.connectOrRetry(result.passwordRequired);

                firstUpdate = false;

                // Local premium is verified again when it disagrees with the server: active
                // locally while the server reports no premium and zero premium time.
                if (AppUtils.hasActivePremium() && !result.premium && result.premiumTime == 0) PremiumSync.verifyPremium();

                // Also verified when the server sends no order id while a remove-ads order id is
                // stored locally.
                if (TextUtils.isEmpty(result.premiumOrderId) && !AppPreferences.getRemoveAdsPayOrderId().isEmpty()) PremiumSync.verifyPremium();

                // Remembered audio is restored when sound-remember is on or pendingFlag is set;
                // receive, send and alert each follow their own remembered setting.
                if (AppPreferences.isSoundRemember() || clientActivity.pendingFlag) {
                    boolean autoReceive = AppPreferences.isListenRemember();
                    boolean autoSend = AppPreferences.isSpeakRemember();
                    boolean autoAlert = AppPreferences.isAlertRemember();

                    if (autoReceive && !ClientActivity.chromecastAudioActive) AudioBabyController.startAudio(clientActivity);

                    if (autoSend && !ClientActivity.parentAudioActive && !"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                        // Pauses one second before starting parent audio when baby audio was just
                        // started or the chromecastAudioActive flag is set; the sleep runs on the
                        // calling thread.
                        if (autoReceive || ClientActivity.chromecastAudioActive) ThreadPoolHelper.sleepMillis(1000L);

                        // Without record permission the permission is requested and parent audio
                        // is not started on this status.
                        if (!PermissionUtils.hasAudioPermission(clientActivity)) PermissionUtils.requestRecordAudioPermission(clientActivity);
                        else AudioParentsHelper.startAudio(clientActivity);
                    }

                    if (autoAlert && !ClientActivity.localAudioActive) {
                        // Same one-second pause before requesting the alert playback.
                        if (autoReceive || ClientActivity.chromecastAudioActive) ThreadPoolHelper.sleepMillis(1000L);

                        AudioBabyAlerts.requestPlay(clientActivity);
                    }
                }
            }

            // These updates run for every non-null status, after the first-update block when it
            // applies.
            clientActivity.updateBattery(result.battery);
            clientActivity.setFlashEnabled(result.flash);
            clientActivity.updateVolume(result.exposure);
            clientActivity.setRecording(result.recordingVideo);
            clientActivity.updateZoom(result.zoom);
            clientActivity.setWifiStatus(result.screenOn);
            clientActivity.onDetectionStatus(result.updatingImage);
            clientActivity.updateLullaby(result.music, result.musicName, result.musicControls);
            // Values above 100 are clamped, so 130 becomes 100 while lower values pass through
            // unchanged.
            clientActivity.updateThreshold(Math.min(result.musicVolume, 100));

            // Both audio ports are taken from every status, so a port change on the server is
            // followed at the next refresh.
            AppState.connectionService.setPort(result.audioBabyRecorderPort);
            ParentRecorder.setPort(result.audioParentPlayerPort);
            clientActivity.setResolutions(result.resolutions, result.resolution);
            clientActivity.cameraHasFlash = result.cameraHasFlash;

            clientActivity.setHasServerFrame(result.mobileDataConnected);

            // When the server sets clientTurnOnScreen, parent audio is started unless it is
            // already active or the transport is cloud.
            if (result.clientTurnOnScreen) {
                clientActivity.onAudioStoppedWithScreenOff();

                if (!ClientActivity.parentAudioActive && !"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    if (!PermissionUtils.hasAudioPermission(clientActivity)) PermissionUtils.requestRecordAudioPermission(clientActivity);
                    else AudioParentsHelper.startAudio(clientActivity);
                }
            }

            // restart baby audio when the server reports its recorder is not running
            if ((ClientActivity.chromecastAudioActive || ClientActivity.localAudioActive) && !result.babyRecorder) {
                // If both flags are set, only AudioBabyController is restarted.
                if (ClientActivity.chromecastAudioActive) AudioBabyController.startAudio(clientActivity);
                else AudioBabyAlerts.requestPlay(clientActivity);
            }

            if (ClientActivity.parentAudioActive && !result.babyPlayer) { // restart parent audio when the server reports its player is not running
                if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    if (!PermissionUtils.hasAudioPermission(clientActivity)) PermissionUtils.requestRecordAudioPermission(clientActivity);
                    else AudioParentsHelper.startAudio(clientActivity);
                }
            }

            // The display state is refreshed on every status while local audio is active.
            if (ClientActivity.localAudioActive) ScreenUtils.refreshDisplayState();

            // The stored snackbar is replaced by whatever dismissSafely returns.
            if (clientActivity.snackbar != null) clientActivity.snackbar = SnackbarHelper.dismissSafely(clientActivity, clientActivity.snackbar);

            // The notification update runs on a pool thread and only when ClientActivity.startTime
            // is non-zero.
            if (ClientActivity.startTime != 0) ThreadPoolHelper.submitTask(() -> MediaSaver.updateStatusNotification(clientActivity, result.nameDevice, AppState.wifiDirect, AppState.getDeviceName(), clientActivity.batteryLevel, clientActivity.charging, ClientActivity.startTime));
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    // ========================== CLOUD-TRANSPORT STATUS ==========================

    /**
     * Request the server status through {@link SocketController}.
     * The response is applied via {@link #handleCloudStatus} once it arrives.
     */
    public static void sendStatusRequest(boolean fast) {
        // The fast flag goes in the JSON body; the last argument is empty here, whereas the photo
        // request passes its progress text there.
        SocketController.sendRequest(STATUS_PATH, AppUtils.toJson2(InfoStatusRequest.builder().fast(fast).build()), "");
    }

    /**
     * Handle a cloud-transport status response, feeding the same
     * {@link #applyStatus} UI-sync path used by the HTTP fetch.
     */
    public static void handleCloudStatus(String json) {
        try {
            // Without a client activity the cloud status is dropped.
            if (AppState.clientActivity != null) {
                CrashHandler.setCustomValue("aa_status_client_cloud", json);
                CrashHandler.setCustomValue("aa_status_time", " ");

                // Both the JSON parse and applyStatus run later on the main thread, not inside
                // this try block.
                AppState.clientActivity.runOnMainThread(() -> applyStatus(AppUtils.fromJson2(json, InfoStatus.class), AppState.clientActivity));
            }
        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
