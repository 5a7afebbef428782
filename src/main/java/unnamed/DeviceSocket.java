/*
 * Keeps one Socket.IO connection from the device to a cloud relay and answers clients through it.
 * connect3 resolves the relay URL, probes it over https and then http, opens the socket on a pool
 * thread and attaches handlers; the connect event then registers the device through
 * registerOrConnect. Pings drive pairing, while requests from UUIDs in
 * AppPreferences.getUuidsLinked() are served by handleApiCall or capturePhoto and answered through
 * the emit helpers. The static fields socket, online, connecting and serverUrl are shared by all
 * these paths and are touched from socket, pool and main threads.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.InfoStatusRequest;
import com.obmevia.babycam.domain.UrlResponse;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audioparents.AudioParentsRequest;
import com.obmevia.babycam.domain.camera.exposure.ExposureRequest;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoRequest;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeRequest;
import com.obmevia.babycam.domain.camera.zoom.ZoomRequest;
import com.obmevia.babycam.domain.client.ClientOfflineRequest;
import com.obmevia.babycam.domain.client.ClientOnlineRequest;
import com.obmevia.babycam.domain.lullaby.LullabyRequest;
import com.obmevia.babycam.domain.password.PasswordRequest;
import com.obmevia.babycam.domain.premium.PremiumRequest;
import com.obmevia.babycam.server.LullabyActivity;
import com.obmevia.babycam.server.QrCodeActivity;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.QrCodeUUIDActivity;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Properties;
import java.util.Set;

import lombok.Getter;

import org.json.JSONObject;

public class DeviceSocket {

    /**
     * Relay URL from resolveServerUrl, kept in its resolved form even when the socket itself fell
     * back to http; null after disconnect or when cellular use is refused.
     */
    @Getter
    public static String serverUrl;
    /**
     * Active connection, or null before the first connect3 and after disconnect; every emit helper
     * checks it for null and for being connected first.
     */
    public static Socket socket;

    /**
     * True after a connect event or any incoming ping or request, and false after connect errors,
     * disconnects and disconnect(); volatile because socket callbacks and pool threads write it.
     */
    public static volatile boolean online = false;
    /**
     * Set while a connect3 attempt runs, so overlapping calls don't start a second one; cleared in
     * that attempt's finally block.
     */
    public static volatile boolean connecting = false;

    /**
     * Starts an attempt only when neither connecting nor online is set; synchronized so two
     * callers can't both pass the check before connecting is set. The work itself runs later on
     * the thread pool, outside the lock.
     */
    public static synchronized void connect3() {
        if (!connecting && !online) {
            connecting = true;
            ThreadPoolHelper.submitTask(() -> {
                try {
                    // Does not connect over cellular data unless the mobile data preference allows it.
                    if (!(!AppPreferences.isConnectionMobileData() && WifiHelper.isCellularConnected())) {
                        // Drops any previous socket and its listeners first, so old handlers can't
                        // fire alongside the new ones.
                        disconnect();

                        // Network lookup, done here on the pool thread rather than on the caller's
                        // thread.
                        String urlTest = resolveServerUrl();

                        // Falls back to plain http when the https endpoint does not answer.
                        String socketUrl = urlTest;
                        boolean reachable = AppUtils.checkConnectivity(urlTest + "/socket.io/status",3500,15000);
                        if (!reachable) {
                            socketUrl = urlTest.replace("https://","http://");
                            reachable = AppUtils.checkConnectivity(socketUrl + "/socket.io/status",1500,15000);
                        }

                        if (reachable) {
                            // Reached only after a probe succeeded; an unreachable relay leaves
                            // serverUrl null from the disconnect above.
                            setServerUrl(urlTest);
                            // Cleared here as in disconnect(), before the new socket exists.
                            AudioBabyRecorder.targetAddress = null;
                            IO.Options options = IO.Options.builder()
                                    .setTimeout(15000L)
                                    .setReconnectionDelay(15000L).build();

                            // When SslUtils has a client, both the polling requests and the
                            // websocket go through it; otherwise the library defaults apply.
                            if (SslUtils.getClient() != null) {
                                options.callFactory = SslUtils.getClient();
                                options.webSocketFactory = SslUtils.getClient();
                            }

                            socket = IO.socket(socketUrl, options);
                            socket.connect();

                            // Errors and disconnects only clear online; reconnection is left to
                            // the library with the 15000 ms delay set above, and the ping event
                            // drives pairing.
                            socket.on(Socket.EVENT_CONNECT, args -> onConnect(args))
                                    .on(Socket.EVENT_CONNECT_ERROR, args -> {
                                        online = false;
                                    })
                                    .on(Socket.EVENT_DISCONNECT, args -> {
                                        online = false;
                                    })
                                    .on("requestReceived", DeviceSocket::onRequestReceived)
                                    .on("requestImageReceived", DeviceSocket::onRequestImage)
                                    .on("ping", DeviceSocket::onPairRequest);
                        }
                    } else {
                        // Cellular use is refused here, so no socket is opened and the URL is
                        // cleared.
                        setServerUrl(null);
                    }
                } catch (NullPointerException e) {
                } catch (Throwable throwable) {
                    CrashHandler.recordError(throwable);
                } finally {
                    connecting = false;
                }
            });
        }
    }

    /**
     * Applies the same cellular rule and https-then-http probes as connect3 without opening a
     * socket; it returns false at once when mobile data is disallowed and the device is on
     * cellular.
     */
    public static boolean isServerReachable(String urlTest) {
        boolean isReachable = false;

        if (!(!AppPreferences.isConnectionMobileData() && WifiHelper.isCellularConnected())) {
            if (AppUtils.checkConnectivity(urlTest + "/socket.io/status",3500,15000)) {
                isReachable = true;
            } else {
                isReachable = AppUtils.checkConnectivity(urlTest.replace("https://","http://") + "/socket.io/status",1500, 15000);
            }
        }

        return isReachable;
    }

    /**
     * Without a socket this starts connect3, whose connect event calls back here; with one it
     * re-sends registerDevice, which is dropped unless the socket is connected.
     */
    public static void registerOrConnect(){
        if (socket == null) {
            connect3();
        } else {
            emitRegisterDevice(getDeviceId(), getAccessKey());
        }
    }

    /**
     * User ID, device ID and access key all come from the same stored UID, so registerDevice and
     * the reply emits carry that value in two argument slots.
     */
    public static String getUserId() {
        return AppPreferences.getUid();
    }
    public static String getDeviceId() {
        return AppPreferences.getUid();
    }
    public static String getAccessKey() {
        return AppPreferences.getUid();
    }

    public static void log(String text) {
        CrashHandler.currentActivity.showToast(text);
    }


    /**
     * off() removes every listener, so a replaced socket's late callbacks can't set online; the
     * URL and the audio target are cleared even when no socket existed.
     */
    public static synchronized void disconnect() {
        try {
            if (socket != null) {
                socket.disconnect();
                socket.off();
                socket = null;
            }
            online = false;
            setServerUrl(null);
            AudioBabyRecorder.targetAddress = null;
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Handles a relay ping, which always marks online. A sender with an empty deviceName, or one
     * already linked, gets a pong at once; an unknown sender triggers a confirmation dialog on the
     * main thread, which first closes any QR-code or lullaby screen.
     */
    public static void onPairRequest(Object... args) {
        online = true;
        try {
            // Missing keys make getString throw JSONException; it is recorded and the ping goes
            // unanswered.
            JSONObject data = (JSONObject) args[0];
            String fromUserId = data.getString("fromUserId");
            String nameUser = data.getString("deviceName");
            if (TextUtils.isEmpty(nameUser)) {
                emitPong(fromUserId);
                return;
            }

            Set<String> uuidsRegistered = AppPreferences.getUuidsLinked();
            if (uuidsRegistered.contains(fromUserId)) {
                emitPong(fromUserId);
                return;
            }

            // With no server activity, an unknown sender is neither asked about nor answered.
            if (AppState.serverActivity != null) {
                AppState.serverActivity.runOnMainThread(() -> {
                    if (CrashHandler.currentActivity instanceof QrCodeActivity || CrashHandler.currentActivity instanceof QrCodeUUIDActivity
                            || CrashHandler.currentActivity instanceof QrCodeActivityWiFiDirectHotspot || CrashHandler.currentActivity instanceof LullabyActivity) {
                        CrashHandler.currentActivity.finish();
                    }

                    // Accept links the UUID, so later requests from it pass the link checks, then
                    // sends a pong and clears the dialog flag.
                    DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                        AppPreferences.addUuidLinked(fromUserId);
                        emitPong(fromUserId);
                        CountdownDialog.dialogShowing = false;
                    };

                    DialogInterface.OnClickListener negativeClickListener = (dialog, which) -> {
                        emitDisconnectClient(fromUserId);
                        // On reject the flag is cleared only after a delay, which keeps
                        // broadcastStatus paused for a while after disconnectClient is sent.
                        ThreadPoolHelper.executeDelayed(2000, () -> {
                            CountdownDialog.dialogShowing = false;
                        });
                    };
                    CountdownDialog.showDialog(AppState.serverActivity, "", nameUser, positiveClickListener, negativeClickListener);
                });
            }
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Any image request updates lastAlertMillis and online, even from an unlinked sender, whose
     * request is then dropped without a reply.
     */
    public static void onRequestImage(Object... args) {
        AppState.lastAlertMillis = System.currentTimeMillis();
        online = true;
        try {
            JSONObject data = (JSONObject) args[0];
            String fromUserId = data.getString("fromUserId");
            int quality = data.getInt("quality");

            Set<String> uuidsRegistered = AppPreferences.getUuidsLinked();
            if (!uuidsRegistered.contains(fromUserId)) {
                return;
            }

            // Capture and send run on the pool, off the socket thread; a failed capture still
            // emits, with a null image.
            ThreadPoolHelper.submitTask(() -> {
                byte[] response = capturePhoto(quality);
                sendResponseImage(fromUserId, response);
            });

        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Same gatekeeping as onRequestImage; the call runs on the pool, and a null result, such as
     * for an unknown api, sends no reply.
     */
    public static void onRequestReceived(Object... args) {
        AppState.lastAlertMillis = System.currentTimeMillis();
        online = true;
        try {
            JSONObject data = (JSONObject) args[0];
            String fromUserId = data.getString("fromUserId");
            String api = data.getString("api");
            String payload = data.getString("payload");

            Set<String> uuidsRegistered = AppPreferences.getUuidsLinked();
            if (!uuidsRegistered.contains(fromUserId)) {
                return;
            }

            ThreadPoolHelper.submitTask(() -> {
                String response = handleApiCall(api, payload);
                if (response != null) {
                    sendResponse(fromUserId, api, response);
                }
            });

        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Switches on the api path, parses payload into the matching request type with fromJson2 and
     * serializes the handler's result with toJson2. Returns null without a server activity, for an
     * unmatched path, or when anything throws, including a null api whose switch throws
     * NullPointerException; the throwable is recorded.
     */
    public static String handleApiCall(String api, String payload) {
        String result = null;
        try {
            if (AppState.serverActivity == null) {
                return null;
            }

            switch (api) {
                // Both audio paths reach the same handler.
                case "/api/v1/audio-alert/baby/start-stop":
                case "/api/v1/audio/baby/start-stop":
                    AudioBabyRequest request = AppUtils.fromJson2(payload, AudioBabyRequest.class);
                    result = AppUtils.toJson2(AudioBabyHandler.handleAudioBaby(AppState.serverActivity, request));
                    break;

                case "/api/v1/status":
                    // isFast from the request selects the status variant; broadcastStatus always
                    // passes true.
                    result = AppUtils.toJson2(WebStatusFactory.buildInfoStatus(AppState.serverActivity, AppUtils.fromJson2(payload, InfoStatusRequest.class).isFast(), null));
                    break;

                case "/api/v1/audio/parents/start-stop":
                    AudioParentsRequest audioParentsRequest = AppUtils.fromJson2(payload, AudioParentsRequest.class);
                    result = AppUtils.toJson2(AudioParentsController.handleAudioParents(audioParentsRequest, true));
                    break;

                case "/api/v1/password/check":
                    PasswordRequest passwordRequest = AppUtils.fromJson2(payload, PasswordRequest.class);
                    result = AppUtils.toJson2(PasswordVerifier.verifyPassword(AppState.serverActivity, passwordRequest.getPassword()));
                    break;

                case "/api/v1/screen/on-off":
                    result = AppUtils.toJson2(ScreenController.updateScreenState(AppState.serverActivity));
                    break;

                case "/api/v1/screen/on-temporal":
                    // Leaves result null, so onRequestReceived sends no reply for this path.
                    ScreenController.stopActivity(AppState.serverActivity);
                    result = null;
                    break;

                case "/api/v1/lullaby/start-stop":
                    result = AppUtils.toJson2(LullabyController.toggleStartStop(AppState.serverActivity));
                    break;

                case "/api/v1/lullaby/previous":
                    result = AppUtils.toJson2(LullabyController.playPrevious(AppState.serverActivity));
                    break;

                case "/api/v1/lullaby/next":
                    result = AppUtils.toJson2(LullabyController.playNext(AppState.serverActivity));
                    break;

                case "/api/v1/lullaby/change-media-volume":
                    int volume = AppUtils.fromJson2(payload, LullabyRequest.class).getVolume();
                    result = AppUtils.toJson2(LullabyController.changeVolume(volume));
                    break;

                case "/api/v1/camera/on":
                    result = AppUtils.toJson2(CameraToggle.cameraOn(AppState.serverActivity));
                    break;

                case "/api/v1/camera/off":
                    result = AppUtils.toJson2(CameraToggle.cameraOff(AppState.serverActivity));
                    break;

                case "/api/v1/camera/power-off":
                    result = AppUtils.toJson2(PowerOffAction.powerOff(AppState.serverActivity));
                    break;

                case "/api/v1/camera/change-resolution":
                    CameraResolutionChangeRequest resolutionChangeRequest = AppUtils.fromJson2(payload, CameraResolutionChangeRequest.class);
                    result = AppUtils.toJson2(CameraResolutionHelper.changeResolution(AppState.serverActivity, resolutionChangeRequest));
                    break;

                case "/api/v1/camera/switch":
                    result = AppUtils.toJson2(CameraSwitchHelper.getCameraSwitchResponse(AppState.serverActivity));
                    break;

                case "/api/v1/camera/exposure":
                    ExposureRequest exposureRequest = AppUtils.fromJson2(payload, ExposureRequest.class);
                    result = AppUtils.toJson2(ExposureHandler.handleExposure(AppState.serverActivity, exposureRequest));
                    break;

                case "/api/v1/camera/zoom":
                    ZoomRequest zoomRequest = AppUtils.fromJson2(payload, ZoomRequest.class);
                    result = AppUtils.toJson2(ZoomHandler.handleZoom(AppState.serverActivity, zoomRequest));
                    break;

                case "/api/v1/camera/flash":
                    result = AppUtils.toJson2(FlashActions.toggleFlash(AppState.serverActivity));
                    break;

                case "/api/v1/camera/flash-screen":
                    result = AppUtils.toJson2(FlashActions.toggleFlashScreen(AppState.serverActivity));
                    break;

                case "/api/v1/client/online":
                    ClientOnlineRequest clientOnlineRequest = AppUtils.fromJson2(payload, ClientOnlineRequest.class);
                    result = AppUtils.toJson2(ClientRequestHandler.handleClientOnline(AppState.serverActivity, clientOnlineRequest));
                    break;

                case "/api/v1/client/offline":
                    ClientOfflineRequest clientOfflineRequest = AppUtils.fromJson2(payload, ClientOfflineRequest.class);
                    result = AppUtils.toJson2(ClientRequestHandler.handleClientOffline(AppState.serverActivity, clientOfflineRequest));
                    break;

                case "/api/v1/camera/record-video":
                    RecordVideoRequest recordVideoRequest = AppUtils.fromJson2(payload, RecordVideoRequest.class);
                    result = AppUtils.toJson2(RecordVideoController2.handleRecordVideo(AppState.serverActivity, recordVideoRequest));
                    break;

                case "/api/v1/update-app":
                    // The update check is posted to the UI thread; the empty string still makes
                    // onRequestReceived send a reply.
                    AppState.serverActivity.runOnUiThread(AppState.serverActivity::checkForUpdate);
                    result =  "";
                    break;

                case "/api/v1/premium":
                    PremiumRequest premiumRequest = AppUtils.fromJson2(payload, PremiumRequest.class);
                    result = AppUtils.toJson2(PremiumActivator.activatePremium(AppState.serverActivity, premiumRequest));
                    break;
                case "/api-stream/v1/photo":
                    // Quality is fixed at 90 here, unlike onRequestImage, which takes it from the
                    // request. The bytes go back as Base64 text, with DEFAULT inserting line
                    // breaks; a null snapshot leaves result null, so no reply is sent.
                    Properties properties = new Properties();
                    properties.setProperty("quality", "90");
                    byte[] bytes = MjpegStreamer.takeSnapshot(AppState.serverActivity,properties,null, true);
                    if (bytes != null) {
                        result = Base64.encodeToString(bytes,Base64.DEFAULT);
                    }
                    break;
            }
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
        return result;
    }

    /**
     * Each emit helper sends only while the socket exists and is connected; otherwise the message
     * is dropped, not queued. A NullPointerException is swallowed, and other errors are recorded.
     */
    public static void emitRegisterDevice(String deviceId, String uid) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("registerDevice", deviceId, uid);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Arguments reach the relay in this order: own user ID, access key, recipient UUID, api path,
     * response text.
     */
    public static void sendResponse(String fromUserId,String api, String responseMessage) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("sendResponse", getUserId(), getAccessKey(), fromUserId, api, responseMessage);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Same as sendResponse, but without a recipient argument.
     */
    public static void broadcast(String api, String responseMessage) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("broadcastMessage", getUserId(), getAccessKey(), api,  responseMessage);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * The image is sent as raw bytes; capturePhoto may hand over null.
     */
    public static void sendResponseImage(String fromUserId, byte[] byteArray) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("sendResponseImage", getUserId(), getAccessKey(), fromUserId, byteArray);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static void emitPong(String fromUserId) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("pong", getUserId(), getAccessKey(), fromUserId);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static void emitDisconnectClient(String fromUserId) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("disconnectClient", getUserId(), getAccessKey(), fromUserId);
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * Carries only the access key.
     */
    public static void emitServerDisconnected() {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("serverDisconnected", getAccessKey());
            }
        } catch (NullPointerException e) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    /**
     * connect3 has already assigned socket, so registerOrConnect takes the registerDevice path;
     * online is set afterwards.
     */
    public static void onConnect(Object... args) {
        registerOrConnect();
        online = true;
    }


    /**
     * Skipped while a pairing dialog is up or when no server activity exists; otherwise the fast
     * status variant is sent with broadcastMessage.
     */
    public static void broadcastStatus() {
        if (!CountdownDialog.dialogShowing && AppState.serverActivity != null) {
            broadcast("/api/v1/status", AppUtils.toJson2(WebStatusFactory.buildInfoStatus(AppState.serverActivity,true, null)));
        }
    }


    /**
     * Returns null without a server activity or when the snapshot throws; a quality of 75 becomes
     * the property quality="75".
     */
    public static byte[] capturePhoto(int quality) {
        if (AppState.serverActivity == null) {
            return null;
        }

        try {
            Properties properties = new Properties();
            properties.setProperty("quality", String.valueOf(quality));

            return MjpegStreamer.takeSnapshot(AppState.serverActivity,properties,null, true);
        } catch (Exception e) {
            CrashHandler.recordError(e);
            return null;
        }
    }

    public static void setServerUrl(String serverUrl) {
        DeviceSocket.serverUrl = serverUrl;
    }

    /**
     * Tries sources in order, each only when the previous one yielded no parsed response: the
     * cloud URL plus /url, the same with "https" replaced by "http", then the cloud IP plus /url
     * if one is configured. A parsed response with an empty url skips the remaining sources; that
     * case and total failure both return the default NodeJs URL.
     */
    public static String resolveServerUrl() {
        String baseUrl = RemoteConfigHelper.getCloudUrl() + "/url";
        UrlResponse urlResponse = AppUtils.fromJson2(AppUtils.isUrlReachable(baseUrl, 5000, 15000), UrlResponse.class);

        if (urlResponse == null) {
            String baseUrlHttp = baseUrl.replace("https","http");
            urlResponse = AppUtils.fromJson2(AppUtils.isUrlReachable(baseUrlHttp, 2000, 15000), UrlResponse.class);
        }

        if (urlResponse == null && !TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
            baseUrl = RemoteConfigHelper.getCloudIp() + "/url";
            urlResponse = AppUtils.fromJson2(AppUtils.isUrlReachable(baseUrl, 1000, 15000), UrlResponse.class);
        }

        if (urlResponse != null && !TextUtils.isEmpty(urlResponse.getUrl())) {
            return urlResponse.getUrl();
        }

        return RemoteConfigHelper.getCloudDefaultNodeJsUrl();
    }
}
