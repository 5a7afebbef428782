/*
 * Holds one static Socket.IO connection for the client screen and routes traffic both ways.
 * connect2 picks a reachable base URL on a pool thread, opens the socket and binds server events
 * to the on* handlers, most of which mark the link active and act on AppState.clientActivity.
 * Commands go through sendRequest, which shows feedback first; each reply arrives as
 * responseReceived, where dispatchApi hides that feedback and passes the payload to a handler
 * chosen by path. Frames are requested one at a time, gated by imageRequestPending.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

public class SocketController {
    /**
     * Null until connect2 builds it and again after disconnect; non-null does not mean connected,
     * so senders also check connected().
     */
    public static Socket socket;
    /**
     * Defaults only: each imageReceived event overwrites all four with the server's values.
     */
    public static long imageDelayMin = 200, imageDelayStep = 200, imageDelayMax = 500, imageDelayLimit = 500;
    /**
     * Raised when an image request is emitted; while it is set, sendImageRequest sends nothing.
     */
    public static boolean imageRequestPending;
    /**
     * Wall-clock millis of the latest imageReceived event, stamped even when its frame data is
     * null.
     */
    public static long lastFrameTime;
    /**
     * Set by connect, registration, pong and most other server events; cleared by connect errors,
     * disconnects and disconnect(). While it is set, connect2 does nothing.
     */
    public static volatile boolean active;
    /**
     * True from connect2's scheduling until its pool task's finally block, so overlapping calls
     * are dropped.
     */
    public static volatile boolean connecting;

    /**
     * Gives UI feedback for a command before it is sent. Only the listed paths react; zoom,
     * exposure, status and unknown paths show nothing. A NullPointerException is swallowed
     * silently, and other failures go to CrashHandler.
     */
    public static void relayAllowedRequest(String api, String message) {
        try {
            if (AppState.clientActivity == null) return;

            switch (api) {
                case "/api/v1/camera/on":
                case "/api/v1/camera/off":
                case "/api/v1/camera/power-off":
                case "/api/v1/camera/change-resolution":
                case "/api/v1/camera/record-video":
                case "/api/v1/camera/switch":
                case "/api/v1/camera/flash":
                case "/api/v1/camera/flash-screen":
                case "/api/v1/lullaby/previous":
                case "/api/v1/lullaby/next":
                case "/api/v1/lullaby/start-stop":
                case "/api/v1/audio/baby/start-stop":
                case "/api/v1/audio/parents/start-stop":
                case "/api/v1/audio-alert/baby/start-stop":
                case "/api/v1/screen/on-off":
                case "/api-stream/v1/photo":
                case "/api/v1/update-app":
                    emitOrReconnect(message);
                    break;
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Emits nothing itself: on the main thread it shows the default snackbar when the socket is
     * missing or disconnected, and otherwise a progress dialog with the message, which
     * notifyActivityOfApi later hides.
     */
    public static void emitOrReconnect(final String message) {
        AppState.clientActivity.runOnMainThread(() -> {
            if (AppState.clientActivity == null) return;

            if (socket == null || !socket.connected()) {
                AppState.clientActivity.showDefaultSnackbar();
            } else {
                AppState.clientActivity.showProgressDialog(null, message, true);
            }
        });
    }

    /**
     * Entry point for every server reply. It first hides progress for the same seventeen paths
     * relayAllowedRequest reacts to, then gives the payload to the one handler for its path; the
     * online, offline and premium paths and unknown paths stop there.
     */
    public static void dispatchApi(String api, String payload) {
        try {
            if (AppState.clientActivity == null) return;

            notifyActivityOfApi(api);

            switch (api) {
                case "/api/v1/client/offline":
                    break;

                case "/api/v1/camera/on":
                    CameraOnOffHelper.handleOnBody(payload);
                    break;
                case "/api/v1/camera/off":
                    CameraOnOffHelper.handleOffBody(payload);
                    break;
                case "/api/v1/client/online":
                    break;
                case "/api/v1/password/check":
                    PasswordController.retryPasswordCheck(payload);
                    break;
                case "/api/v1/premium":
                    break;
                case "/api/v1/camera/change-resolution":
                    ResolutionChangeHelper.handleResponseJson(payload);
                    break;
                case "/api/v1/camera/record-video":
                    RecordVideoController.handleJsonResponse(payload);
                    break;
                case "/api/v1/camera/zoom":
                    ZoomController.onZoomResponseReceived(payload);
                    break;
                case "/api/v1/camera/flash":
                    FlashCommands.applyFlashJson(payload);
                    break;
                case "/api/v1/camera/flash-screen":
                    FlashCommands.applyFlashJsonAgain(payload);
                    break;
                case "/api/v1/camera/switch":
                    // The payload is not read; a full status refresh is forced instead.
                    ClientStatusHelper.forceRefreshStatus(AppState.clientActivity);
                    break;
                case "/api/v1/camera/exposure":
                    ExposureController.handleExposureReply(payload);
                    break;
                case "/api/v1/camera/power-off":
                    PowerOffHelper.handlePowerOffMessage(payload);
                    break;
                case "/api/v1/screen/on-off":
                    ScreenOnOffHelper.handleScreenOnOffMessage(payload);
                    break;
                case "/api/v1/status":
                    ClientStatusHelper.handleCloudStatus(payload);
                    break;
                case "/api-stream/v1/photo":
                    PhotoSender.handlePhotoData(payload);
                    break;
                case "/api/v1/lullaby/start-stop":
                case "/api/v1/lullaby/previous":
                case "/api/v1/lullaby/next":
                case "/api/v1/lullaby/change-media-volume":
                    // Four lullaby paths share one handler; change-media-volume is not among the
                    // paths that show or hide progress.
                    LullabyController2.handleResponseJson(payload);
                    break;
                case "/api/v1/audio/baby/start-stop":
                    AudioBabyController.handleAudioMessage(payload);
                    break;
                case "/api/v1/audio/parents/start-stop":
                    AudioParentsHelper.handleCloudResponse(payload);
                    break;
                case "/api/v1/audio-alert/baby/start-stop":
                    AudioBabyAlerts.dispatchResponse(payload);
                    break;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Hides the progress dialog on the main thread, but only for paths that relayAllowedRequest
     * opened it for.
     */
    public static void notifyActivityOfApi(String api) {
        try {
            if (AppState.clientActivity == null) return;

            switch (api) {
                case "/api/v1/camera/on":
                case "/api/v1/camera/off":
                case "/api/v1/camera/power-off":
                case "/api/v1/camera/change-resolution":
                case "/api/v1/camera/record-video":
                case "/api/v1/camera/switch":
                case "/api/v1/camera/flash":
                case "/api/v1/camera/flash-screen":
                case "/api/v1/lullaby/previous":
                case "/api/v1/lullaby/next":
                case "/api/v1/lullaby/start-stop":
                case "/api/v1/audio/baby/start-stop":
                case "/api/v1/audio/parents/start-stop":
                case "/api/v1/audio-alert/baby/start-stop":
                case "/api/v1/screen/on-off":
                case "/api-stream/v1/photo":
                case "/api/v1/update-app":
                    AppState.clientActivity.runOnMainThread(() -> {
                        // Checked again because the screen may be gone by the time the main thread
                        // runs this.
                        if (AppState.clientActivity != null) {
                            AppState.clientActivity.hideProgressDialog();
                        }
                    });
                    break;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Starts one connection attempt in the background and returns at once. The class lock makes
     * the check-and-set of connecting atomic against other connect2 calls and against disconnect,
     * which locks the same class.
     */
    public static void connect2() {
        synchronized (SocketController.class) {
            if (connecting || active) return;
            connecting = true;

            ThreadPoolHelper.submitTask(() -> {
                try {
                    // Closes and forgets any previous socket before a new one is built.
                    disconnect();
                    ServerDiscovery.fetchConnectivityForUuid(AppPreferences.getUuidServer());

                    // A fallback URL that worked before, kept in AppState.lastError, wins over the
                    // remote-config default.
                    String baseUrl = AppState.lastError != null
                            ? AppState.lastError
                            : RemoteConfigHelper.getCloudDefaultNodeJsUrl();

                    // If the status probe fails, one retry replaces every "https" in the URL with
                    // "http".
                    if (!AppUtils.checkConnectivity(baseUrl + "/socket.io/status", 3500, 15000)) {
                        baseUrl = baseUrl.replace("https", "http");
                        if (AppUtils.checkConnectivity(baseUrl + "/socket.io/status", 1500, 15000)) {
                            // Remembers the working http URL so later attempts start from it.
                            AppState.lastError = baseUrl;
                        } else {
                            // Gives up without a socket; finally still clears connecting, so a
                            // later call can retry.
                            return;
                        }
                    }

                    ParentRecorder.cloudAddress = null;

                    // Both the connect timeout and the reconnection delay are 15000 ms.
                    IO.Options opts = IO.Options.builder()
                            .setTimeout(15000)
                            .setReconnectionDelay(15000)
                            .build();
                    // When SslUtils supplies a client, both the polling and the WebSocket
                    // transports use it.
                    if (SslUtils.getClient() != null) {
                        opts.callFactory = SslUtils.getClient();
                        opts.webSocketFactory = SslUtils.getClient();
                    }

                    socket = IO.socket(baseUrl, opts);
                    socket.connect();

                    // A connect triggers registration, connect errors and disconnects clear
                    // active, and each named server event goes to its on* handler.
                    socket
                            .on(Socket.EVENT_CONNECT, args -> SocketController.onConnect(args))
                            .on(Socket.EVENT_CONNECT_ERROR, args -> active = false)
                            .on(Socket.EVENT_DISCONNECT, args -> active = false)
                            .on("registerOK", args -> SocketController.onRegisterOk(args))
                            .on("registerDeviceAgain", SocketController::onRegisterDeviceAgain)
                            .on("reconnectClient", args -> onReconnectClient(args))
                            .on("disconnectClient", args -> SocketController.onDisconnectClient(args))
                            .on("responseReceived", args -> SocketController.onResponseReceived(args))
                            .on("imageReceived", args -> SocketController.onImageReceived(args))
                            .on("serverDisconnected", args -> SocketController.onServerDisconnected(args))
                            .on("pong", args -> SocketController.onPong(args));

                } catch (NullPointerException ignored) {
                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                } finally {
                    connecting = false;
                }
            });
        }
    }

    /**
     * With no socket it only clears active.
     */
    public static synchronized void disconnect() {
        try {
            if (socket != null) {
                socket.disconnect();
                socket = null;
            }
            active = false;
        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * The server told this client to leave: the screen is closed on the main thread, while active
     * is still set true.
     */
    public static void onDisconnectClient(Object... args) {
        active = true;
        if (AppState.clientActivity != null) {
            AppState.clientActivity.runOnMainThread(() -> {
                ClientActivity accountActivity = (ClientActivity) AppState.clientActivity;
                if (accountActivity != null) {
                    accountActivity.leaveActivity(true);
                }
            });
        }
    }

    /**
     * Registers the device each time the socket reports a connect.
     */
    public static void onConnect(Object... args) {
        active = true;

        registerDevice();
    }

    /**
     * The server confirmed registration, so the client asks for a full status refresh.
     */
    public static void onRegisterOk(Object... args) {
        active = true;

        ClientStatusHelper.forceRefreshStatus((ClientActivity) AppState.clientActivity);
    }

    /**
     * Re-registers on a live socket, or else calls connect2, which is skipped if active or
     * connecting is already set.
     */
    public static void onRegisterDeviceAgain(Object... args) {
        try {
            if (socket != null && socket.connected()) {
                registerDevice();
                active = true;
            } else {
                connect2();
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * A pong dismisses the offline dialog on the main thread and, on the calling thread, stamps
     * cloudCheckCounter and sets connectionOk. With no client screen nothing is recorded; all
     * failures are ignored.
     */
    public static void onPong(Object... args) {
        active = true;

        try {
            if (AppState.clientActivity != null) {
                AppState.clientActivity.runOnMainThread(() -> {
                    ClientActivity clientActivity = (ClientActivity) AppState.clientActivity;
                    if (clientActivity != null) {
                        clientActivity.dismissOfflineDialog();
                    }
                });

                ClientActivity.cloudCheckCounter = System.currentTimeMillis();
                ClientActivity.connectionOk = true;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Sends the user id, the server uuid twice (as token and session id) and the local address.
     * Only a null socket starts connect2; connected() is not checked.
     */
    public static void ping() {
        try {
            if (socket != null) {
                socket.emit("ping", getUuid(), getDeviceToken(), getSessionId(), AppState.getLocalAddress());
            } else {
                connect2();
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Unless the screen is finishing, the main thread records SERVER_OFFLINE_SILENT, flags
     * silentOffline and leaves the screen; every throwable is swallowed.
     */
    public static void onServerDisconnected(Object... args) {
        active = true;
        try {
            if (AppState.clientActivity != null && !AppState.clientActivity.isFinishing()) {
                AppState.clientActivity.runOnMainThread(() -> {
                    try {
                        if (AppState.clientActivity != null) {
                            AppState.pendingError = "SERVER_OFFLINE_SILENT";
                            ClientActivity accountActivity = (ClientActivity) AppState.clientActivity;
                            accountActivity.silentOffline = true;
                            accountActivity.leaveActivity(true);
                        }
                    } catch (Throwable ignored) {
                    }
                });
            }
        } catch (Throwable ignored) {
        }


    }

    /**
     * After the 2000 delay passed to executeDelayed, asks the current client screen, if any, to
     * search for the server again.
     */
    public static void onReconnectClient(Object... args) {
        active = true;

        ThreadPoolHelper.executeDelayed(2000, () -> {
            ClientActivity accountActivity = (ClientActivity) AppState.clientActivity;
            if (accountActivity != null) {
                accountActivity.searchServer();
            }
        });
    }

    /**
     * True once a socket object exists, even if it never connected or has dropped.
     */
    public static boolean isStarted() {
        return socket != null;
    }

    public static void registerDevice() {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("registerDevice", getUuid(), getDeviceToken());
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Feedback comes first, so the snackbar or the dialog appears even when the emit is skipped
     * for a disconnected socket. The emit carries ids, path, payload, a fixed version string and
     * the language tag.
     */
    public static void sendRequest(String path, String payload, String message) {
        relayAllowedRequest(path, message);

        try {
            if (socket != null && socket.connected()) {
                socket.emit("sendRequest", getUuid(), getDeviceToken(), getSessionId(), path, payload,
                        "2.56", AppConstants.getLanguageTag());
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Returns true only when a request was emitted. onImageReceived does not clear the flag, only
     * resetImagePending does, so until then every call returns false.
     */
    public static boolean sendImageRequest() {
        try {
            if (socket != null && socket.connected() && !imageRequestPending) {
                imageRequestPending = true;
                socket.emit("sendRequestImage", getUuid(), getDeviceToken(), getSessionId());
                return true;
            }

        } catch (NullPointerException ignored) {
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
        return false;
    }

    /**
     * args[0] must be a JSONObject with string fields api and payload; a missing field makes
     * getString throw, and the reply is reported and dropped.
     */
    public static void onResponseReceived(Object... args) {
        active = true;
        try {
            JSONObject msg = (JSONObject) args[0];
            String api = msg.getString("api");
            String payload = msg.getString("payload");

            dispatchApi(api, payload);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Frame bytes come in args[0] and four Integers in args[1..4] for min, step, max and limit. A
     * wrong type throws before lastFrameTime or the frame are touched.
     */
    public static void onImageReceived(Object... args) {
        active = true;
        try {
            final byte[] data = (byte[]) args[0];
            imageDelayMin = (int) args[1];
            imageDelayStep = (int) args[2];
            imageDelayMax = (int) args[3];
            imageDelayLimit = (int) args[4];

            lastFrameTime = System.currentTimeMillis();

            if (data != null && AppState.clientActivity != null) {
                // showFrame runs on a pool thread rather than the socket thread and is skipped if
                // the screen has gone meanwhile.
                ThreadPoolHelper.submitTask(() -> {
                    ClientActivity ca = (ClientActivity) AppState.clientActivity;
                    if (ca != null) {
                        ca.showFrame(data, data.length, false);
                    }
                });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Session id and device token both return the stored server uuid; only getUuid returns the
     * user id.
     */
    public static String getSessionId() {
        return AppPreferences.getUuidServer();
    }

    public static String getDeviceToken() {
        return AppPreferences.getUuidServer();
    }

    public static String getUuid() {
        return AppPreferences.getUid();
    }

    /**
     * Shows msg as a toast on whichever activity CrashHandler currently holds.
     */
    public static void sendMessage(String msg) {
        CrashHandler.currentActivity.showToast(msg);
    }

    /**
     * Clearing this flag lets sendImageRequest emit again.
     */
    public static void resetImagePending() {
        imageRequestPending = false;
    }
}
