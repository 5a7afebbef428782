/*
 * Checks over Socket.IO whether this device is already connected to the server.
 * onIsAlreadyConnected picks a reachable base URL, opens a socket held in the static field, and
 * runs a handshake driven by server events. Connecting emits checkServerConnected, a true
 * serverConnectedStatus triggers registerDevice, registerOK triggers sendPing, and pong marks
 * success. The calling thread polls a shared one-element result until it gets an answer, the
 * socket is cleared or the timeout passes.
 */
package unnamed;

import com.obmevia.babycam.AppState;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

/**
 * Helper class to manage the socket connection to the server.
 */
public class SocketManager {

    /**
     * Every method here shares this field. Event handlers and disconnect set it to null, which the
     * polling loop treats as the end of the attempt.
     */
    public static Socket socket;

    /**
     * Connects to the server, asks whether this device is already connected and waits up to
     * {@code timeoutMs} for the answer. The socket is always disconnected afterwards.
     */
    public static synchronized boolean onIsAlreadyConnected(int timeoutMs) {
        // One-element holder so the event lambdas can write the answer. Null means no answer yet;
        // it is written from socket event threads and read by the polling loop.
        Boolean[] result = new Boolean[1];
        try {
            // Drops any socket left from an earlier call before the static field is reused.
            disconnect();
            String uri = AppState.lastError;
            if (uri == null) {
                uri = RemoteConfigHelper.getCloudDefaultNodeJsUrl();
            }
            String address =uri + "/socket.io/status";
            if (!AppUtils.checkConnectivity(address, 5000, timeoutMs)) {
                // If the status URL is unreachable, the check is retried after replacing the https
                // scheme with http. A successful fallback base URL is stored back in
                // AppState.lastError for later calls.
                uri = uri.replace("https", "http");
                address = uri + "/socket.io/status";
                if (!AppUtils.checkConnectivity(address, 5000, timeoutMs)) {
                    return false;
                }
                AppState.lastError = uri;
            }
            final IO.Options options = IO.Options.builder()
                    .setTimeout(timeoutMs)
                    .setReconnection(false)
                    .build();

            // When SslUtils supplies a client, it serves both the HTTP polling and the WebSocket
            // transports.
            if (SslUtils.getClient() != null) {
                options.callFactory = SslUtils.getClient();
                options.webSocketFactory = SslUtils.getClient();
            }
            socket = IO.socket(uri, options);
            socket.connect();
            socket.on(Socket.EVENT_CONNECT, args -> checkServerConnected(args))
                    .on(Socket.EVENT_CONNECT_ERROR, args -> {
                        result[0] = false;
                        disconnect();
                    }).on(Socket.EVENT_DISCONNECT, args -> onDisconnected(args))
                    .on("serverConnectedStatus", args -> {
                        try {
                            boolean isConnected = ((JSONObject) args[0]).getBoolean("isConnected");
                            if (isConnected) {
                                registerDevice();
                            } else {
                                result[0] = false;
                            }
                        } catch (Throwable throwable) {
                            CrashHandler.recordError(throwable);
                        }
                    }).on("registerOK", args -> sendPing()
                    ).on("pong", args -> result[0] = true);

            // Polls every 50 ms, so a 3000 ms timeout gives 60 checks. A timeout under 50 gives
            // zero checks and an immediate false.
            int repetitions=timeoutMs / 50;
            for (int index = 0; index < repetitions; index++) {
                // A null socket means a connect error or a disconnect already ended the attempt,
                // so waiting longer cannot produce an answer.
                if (socket == null) {
                    break;
                }
                Boolean actionResult = result[0];
                if (actionResult != null) {
                    return actionResult;
                }
                Thread.sleep(50);
            }
            return false;
        } catch (NullPointerException ignore) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        } finally {
            disconnect();
        }
        return false;
    }

    public static void checkServerConnected(Object... args) {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("checkServerConnected", getDeviceId());
            }
        } catch (NullPointerException ignore) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static void sendPing() {
        try {
            if (socket != null) {
                socket.emit("ping", getCheckEventName(), getDeviceId(), getDeviceName(), "");
            }
        } catch (NullPointerException ignore) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static void registerDevice() {
        try {
            if (socket != null && socket.connected()) {
                socket.emit("registerDevice", getCheckEventName(), getDeviceId());
            }
        } catch (NullPointerException ignore) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static void onDisconnected(Object... args) {
        disconnect();
    }

    public static void disconnect() {
        try {
            if (socket != null) {
                socket.disconnect();
                socket = null;
            }
        } catch (NullPointerException ignore) {
        } catch (Throwable throwable) {
            CrashHandler.recordError(throwable);
        }
    }

    public static String getDeviceId() {
        return AppPreferences.getUuidServer();
    }

    public static String getDeviceName() {
        // Returns the same preference value as getDeviceId, so the ping sends that value twice.
        return AppPreferences.getUuidServer();
    }

    public static String getCheckEventName() {
        return AppPreferences.getUid() + "_check";
    }

}
