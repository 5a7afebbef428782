/*
 * Keeps process-wide static state shared by the baby-side ServerActivity and the parent-side
 * ClientActivity, with the helpers that start and stop it. Per-client connection data sits in
 * parallel concurrent maps keyed by a client's address or id: putClientConnection, putClientName
 * and putClientAddress fill them, and closeClient or closeAllConnections empty them.
 * startWebServers brings up HTTP servers whose /cgi and /api routes let a peer read the local
 * address or launch ServerActivity. stopWebServers bumps a generation counter so that a secure
 * server still being built on a worker thread is thrown away. Each lock, receiver or callback held
 * in a static field has a matching release or unregister that nulls the field.
 */
package com.obmevia.babycam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.domain.InfoStatus4G;
import com.obmevia.babycam.server.AssetHttpServer;
import com.obmevia.babycam.server.ServerActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AudioBabyRecorder;
import unnamed.AudioParentPlayer;
import unnamed.AudioPlayer;
import unnamed.AdConfig;
import unnamed.AdsManager;
import unnamed.AlarmController;
import unnamed.AppConstants;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BatteryStateReceiver;
import unnamed.ClientEventServer;
import unnamed.CrashHandler;
import unnamed.DialogHelper;
import unnamed.IpPort;
import unnamed.LocalNetworkUtils;
import unnamed.MediaSaver;
import unnamed.NetworkHintDialog;
import unnamed.ParentRecorder;
import unnamed.RemoteConfigHelper;
import unnamed.ScreenUtils;
import unnamed.SnackbarHelper;
import unnamed.SocketCloser;
import unnamed.SystemServices;
import unnamed.ThreadPoolHelper;
import unnamed.ToastHelper;
import unnamed.WifiDialogHelper;
import unnamed.WifiHelper;

@SuppressLint("StaticFieldLeak")
public class AppState {
    /**
     * Open socket per client key. The same key indexes clientWriters, clientAddresses, clientNames
     * and clientTags, so closeClient removes a key from all five maps together.
     */
    public static Map<String, Socket> clientSockets = new ConcurrentHashMap<String, Socket>();
    /**
     * Writer paired with the socket of the same key; putClientConnection always replaces both at
     * once.
     */
    public static Map<String, PrintWriter> clientWriters = new ConcurrentHashMap<String, PrintWriter>();
    /**
     * Keys are IPv4 text, bracketed IPv6 text or a UUID client id, as normalised by
     * putClientAddress.
     */
    public static Map<String, IpPort> clientAddresses = new ConcurrentHashMap<String, IpPort>();
    public static Map<String, String> clientNames = new ConcurrentHashMap<String, String>();
    /**
     * Tag per client key. putClientName treats two keys carrying an equal tag as the same client
     * and closes the older key.
     */
    public static Map<String, String> clientTags = new ConcurrentHashMap<String, String>();
    /**
     * Score per client, read back as 50 when absent. closeClient and closeAllConnections leave it
     * alone; only clearCache or removeClientScore drop entries.
     */
    public static Map<String, Integer> clientQuality = new ConcurrentHashMap<String, Integer>();
    /**
     * Level per client, read back as 0 when absent, and kept across closeClient like
     * clientQuality.
     */
    public static Map<String, Integer> clientLevels = new ConcurrentHashMap<String, Integer>();
    /**
     * Set by registerClient and cleared by clearClient only when the same instance asks, so a
     * newer activity is never unset by an older one.
     */
    public static ClientActivity clientActivity;
    public static ServerActivity serverActivity;
    /**
     * Built on the calling thread on port 8081 by startWebServers; nulled before being stopped in
     * stopWebServers.
     */
    public static AssetHttpServer mainServer;
    /**
     * Built on a pool thread on port 8444 and published only if no stop happened in the meantime
     * (see serverGeneration).
     */
    public static AssetHttpServer secureServer;
    /**
     * True while a secure server build is queued or running, so repeated startWebServers calls
     * launch no second build.
     */
    public static boolean secureStarting;
    /**
     * Incremented by each stopWebServers; a secure build compares it with the value it captured to
     * know whether it is stale.
     */
    public static long serverGeneration;
    /**
     * Port 8082 server carrying only the /cgi/offline route, started by startOfflineServer.
     */
    public static AssetHttpServer offlineServer;
    public static AssetHttpServer auxServerOne;
    public static AssetHttpServer auxServerTwo;
    public static AssetHttpServer auxServerThree;
    public static AudioPlayer connectionService;
    /**
     * Stopped and released by stopAudioServices; isHotspotActive reports its running state.
     */
    public static AudioParentPlayer hotspotService;
    public static ClientEventServer clientEventServer;
    /**
     * Updated by checkNetworkState, which acts only when this value flips.
     */
    public static boolean wifiConnected;
    public static boolean is4GConnected;
    /**
     * Set by checkNetworkState to the local host address text from LocalNetworkUtils.
     */
    public static String currentNetworkType = "";
    /**
     * Zero means no network event seen yet; the callback's first event only stamps this and does
     * nothing else.
     */
    public static long lastNetworkChangeMillis = 0;
    /**
     * Timed partial wake lock; acquireWakeLock makes a new one whenever this is null or no longer
     * held.
     */
    public static PowerManager.WakeLock cpuWakeLock;
    /**
     * Untimed lock, held until releaseWifiLock runs.
     */
    public static WifiManager.WifiLock wifiLock;
    public static NetworkInfo.State networkState;
    public static InfoStatus4G networkInfo4G;
    /**
     * Non-null exactly while registerNetworkCallback's callback is considered registered.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Non-null while the receiver is registered on the application context.
     */
    public static BatteryStateReceiver powerReceiver;
    public static String deviceName;
    public static boolean restartPending;
    public static boolean isWifiDirect;
    public static boolean autoStartPending;
    public static boolean exitRequested;
    public static boolean closeRequested;
    public static boolean initialized;
    public static boolean startupDone = false;
    public static AlarmController connectivityWatcher;
    public static boolean pairingInProgress;
    public static boolean pairingDummy;
    /**
     * Error key consumed by showErrorSnackbar, which resets it to "" on every call whatever the
     * outcome.
     */
    public static String pendingError = "";
    public static boolean pendingWifiNotice;
    public static boolean wifiDirect;
    /**
     * Counts ERROR_CAMERA_8080 reports; the third and later ones add a dialog that kills the
     * process. resetCounters sets it back to 0.
     */
    public static int cameraErrorCount = 0;
    public static long lastCheckMillis = 0;
    public static long lastAlertMillis = 0;
    public static boolean inBackground = false;

    /**
     * Single instance; stopAudioServices stops it, while isWifiReady asks the class-level
     * AudioBabyRecorder.isRunning rather than this object.
     */
    public static final AudioBabyRecorder wifiHelper = new AudioBabyRecorder();
    public static final ParentRecorder cellHelper = new ParentRecorder();

    public static boolean autoRecordEnabled = false;
    public static boolean standbyMode = false;
    public static boolean isAutoRecordDummy = false;
    /**
     * Read with alarmTimeMillis by checkMemory, which stamps a time only when this is set and no
     * time is recorded yet.
     */
    public static boolean alarmScheduled = false;
    public static long alarmTimeMillis = 0;
    public static long lastWatchdogMillis = 0;
    /**
     * Counts showPromptIfDue calls made while WifiHelper.isVpnActive is true; nothing in this
     * class resets it.
     */
    public static int cycleCounter = 0;

    public static String pendingLabel;
    public static String lastError = null;

    public static boolean clientOfflineFlag;
    public static boolean clientRunning;
    public static boolean serverRunning;

    public static boolean wifiSticky = false;
    public static boolean mobileDataPreferred = false;

    public static int backoffCounter;

    public static boolean noWifi;
    public static boolean imageThreadRunning;
    public static boolean checkThreadRunning;
    public static boolean skipPipOnce;
    public static long lastCameraRestartTime;
    /**
     * Released and nulled by releaseMulticastLock.
     */
    public static WifiManager.MulticastLock multicastLock;

    /** Connection tasks of the parents' search screen that are running (ClientChooseActivity). */
    public static int sessionTasks;

    /**
     * Counts one more running task; each must be matched by endTask or cancel.
     */
    public static void beginTask() {
        sessionTasks++;
    }

    public static void endTask() {
        // Clamped at zero so an extra endTask or cancel cannot drive the count negative.
        if (sessionTasks > 0) {
            sessionTasks--;
        }
    }

    /**
     * Same effect as endTask.
     */
    public static void cancel() {
        endTask();
    }

    public static void reset() {
        // Drops the count to zero whatever tasks are still outstanding.
        sessionTasks = 0;
    }

    public static void registerActivity(ServerActivity activity) {
        serverActivity = activity;
    }

    /**
     * Identity check: only the registered instance can clear itself, so when a new ServerActivity
     * registers before the old one unregisters, the new one stays set.
     */
    public static void unregisterActivity(ServerActivity activity) {
        if (serverActivity == activity) {
            serverActivity = null;
        }
    }

    public static void registerClient(ClientActivity activity) {
        clientActivity = activity;
    }

    public static void clearClient(ClientActivity activity) {
        if (clientActivity == activity) {
            clientActivity = null;
        }
    }

    /**
     * Cleared again by resetConnections, together with clientRunning.
     */
    public static void onServerStarted() {
        serverRunning = true;
    }

    public static void onClientStarted() {
        clientRunning = true;
    }

    /** With the baby's screen off, audio is sent slowly until the next client request clears inBackground. */
    public static void onScreenOff() {
        inBackground = true;
    }

    /**
     * Zeroes the camera-error count used by showErrorSnackbar and the backoff counter.
     */
    public static void resetCounters() {
        cameraErrorCount = 0;
        backoffCounter = 0;
    }

    /**
     * Both stops share one try, so if wifiHelper.stop throws, hotspotService is not stopped and
     * the error is only recorded.
     */
    public static void stopAudioServices() {
        try {
            wifiHelper.stop();
            if (hotspotService != null) {
                hotspotService.stopAndRelease();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Clears the score and level maps, which closeClient and closeAllConnections do not touch.
     */
    public static void clearCache() {
        clientQuality.clear();
        clientLevels.clear();
    }

    public static void playOfflineAlarm() {
        // Read into a local so that a concurrent assignment of null between the check and the call
        // cannot cause a NullPointerException.
        AlarmController watcher = connectivityWatcher;
        if (watcher != null) {
            watcher.playSound();
        }
    }

    /**
     * Synchronized with the other lock helpers; the field is nulled even when release fails, so
     * the next holder starts fresh.
     */
    public static synchronized void releaseMulticastLock() {
        try {
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        multicastLock = null;
    }

    /**
     * True only when the service exists and reports itself running.
     */
    public static boolean isWebServerRunning() {
        return connectionService != null && connectionService.isRunning();
    }

    public static boolean isWifiReady() {
        return AudioBabyRecorder.isRunning();
    }

    public static boolean isHotspotActive() {
        return hotspotService != null && hotspotService.isRunning();
    }

    public static boolean isCellularReady() {
        return ParentRecorder.isRunning();
    }

    /**
     * Reads CrashHandler.currentActivity outside any try, so a null current activity throws to the
     * caller.
     */
    public static void startWebServers() {
        final Context ctx = CrashHandler.currentActivity.getApplicationContext();

        if (mainServer == null) {
            // A constructor or route failure is swallowed and mainServer stays null, so the next
            // call tries again.
            try {
                mainServer = new AssetHttpServer(8081, ctx, null);
                registerCgiRoutes(mainServer);
            } catch (final Throwable ignored) { }
        }

        if (secureServer == null && !secureStarting) {
            // Set before the task is queued so that a second call arriving before the worker
            // finishes does not start another build.
            secureStarting = true;
            // Captured so the worker can tell whether stopWebServers ran while it was building.
            final long generation = serverGeneration;
            final boolean started = ThreadPoolHelper.executeQuietly(new Runnable() {
                @Override
                public void run() {
                    AssetHttpServer localServer = null;
                    try {
                        localServer = new AssetHttpServer(8444, ctx, null, true);
                        registerCgiRoutes(localServer);
                        synchronized (AppState.class) {
                            // Publishes only if no stop happened and no other server was stored.
                            // Example: generation 4 is captured, stopWebServers raises it to 5,
                            // and the finished build fails this test, so localServer stays set and
                            // is stopped in finally.
                            if (generation == serverGeneration && secureServer == null) {
                                secureServer = localServer;
                                localServer = null;
                            }
                        }
                    } catch (final Throwable ignored) { }
                    finally {
                        // A server built but not published, or left over after a late failure, is
                        // stopped here so its port is not left bound.
                        if (localServer != null) {
                            localServer.stop();
                        }
                        synchronized (AppState.class) {
                            // Clears the flag only for the current generation; after a stop,
                            // stopWebServers already cleared it and a newer start may have set it
                            // again.
                            if (generation == serverGeneration) {
                                secureStarting = false;
                            }
                        }
                    }
                }
            });
            // If the executor refused the task, nothing else would clear the flag, so it is
            // cleared here to let a later call retry.
            if (!started) {
                secureStarting = false;
            }
        }
    }

    /**
     * Registers three handlers, each under a /cgi path and an /api/v1 path, on the given server;
     * the same handler objects serve both paths.
     */
    public static void registerCgiRoutes(AssetHttpServer server) {
        final AssetHttpServer.TextHandler getTCPPort =
                new AssetHttpServer.TextHandler() {
                    @Override
                    public String process(Properties headers, Properties parms) {
                        // Cached server IP when one is stored, else the default device name (see
                        // getLocalAddress).
                        return getLocalAddress();
                    }
                };

        final AssetHttpServer.TextHandler startTCPServer =
                new AssetHttpServer.TextHandler() {
                    @Override
                    public String process(Properties headers, Properties parms) {
                        // Acts only while WifiHelper.isVpnActive is true: wakes and unlocks the
                        // screen, arms an alarm that opens ServerActivity after 3 s, then starts
                        // it at once. Answers "OK" only if startActivity did not throw, otherwise
                        // "KO".
                        if (WifiHelper.isVpnActive()) {
                            ScreenUtils.wakeScreenAndUnlock(CrashHandler.currentActivity);
                            scheduleServerAlarm();
                            if (startServerActivity()) {
                                return "OK";
                            }
                        }
                        return "KO";
                    }
                };

        final AssetHttpServer.TextHandler appVersion =
                new AssetHttpServer.TextHandler() {
                    @Override
                    public String process(Properties headers, Properties parms) {
                        // Fixed string returned for both version paths.
                        return "2.56";
                    }
                };

        server.addTextRoute("/cgi/ping", getTCPPort);
        server.addTextRoute("/cgi/initServer", startTCPServer);
        server.addTextRoute("/cgi/version", appVersion);
        server.addTextRoute("/api/v1/name-device", getTCPPort);
        server.addTextRoute("/api/v1/init", startTCPServer);
        server.addTextRoute("/api/v1/version", appVersion);
    }

    /**
     * closeAllConnections already installs fresh maps; the extra replacement and the cleared
     * running flags leave both roles stopped. Scores and levels are kept.
     */
    public static void resetConnections() {
        closeAllConnections();
        clientSockets = new ConcurrentHashMap<String, Socket>();
        clientWriters = new ConcurrentHashMap<String, PrintWriter>();
        clientAddresses = new ConcurrentHashMap<String, IpPort>();
        clientNames = new ConcurrentHashMap<String, String>();
        clientTags = new ConcurrentHashMap<String, String>();
        clientRunning = false;
        serverRunning = false;
    }

    /**
     * Registers only while no receiver is stored. It uses the application context, so
     * unregisterPowerReceiver must unregister on that same context, which it does.
     */
    public static void registerPowerReceiver(Activity context) {
        try {
            if (powerReceiver == null) {
                powerReceiver = new BatteryStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                filter.addAction(Intent.ACTION_BATTERY_LOW);
                filter.addAction(Intent.ACTION_BATTERY_OKAY);
                ContextCompat.registerReceiver(
                        context.getApplicationContext(),
                        powerReceiver,
                        filter,
                        ContextCompat.RECEIVER_EXPORTED
                );
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Does nothing without a current activity or when a callback is already stored. The request is
     * built with no extra settings, and any failure is recorded rather than thrown.
     */
    public static void registerNetworkCallback() {
        try {
            if (networkCallback == null && CrashHandler.currentActivity != null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        onNetworkChanged();
                    }

                    @Override
                    public void onLost(Network network) {
                        onNetworkChanged();
                    }

                    public final void onNetworkChanged() {
                        // The first event ever only stamps the time and returns, so it triggers
                        // neither a recheck nor a device-list refresh.
                        if (AppState.getLastNetworkChangeMillis() == 0) {
                            AppState.setLastNetworkChangeMillis(System.currentTimeMillis());
                            return;
                        } else if (AppUtils.isOlderThanSeconds(AppState.getLastNetworkChangeMillis(), 1)) {
                            AppState.setLastNetworkChangeMillis(System.currentTimeMillis());
                            // Runs on a pool thread because checkNetworkState sleeps for one to
                            // three seconds.
                            ThreadPoolHelper.executeQuietly(new Runnable() {
                                @Override
                                public void run() {
                                    recheckNetworkState();
                                }
                            });
                        }
                        // Reached for every event after the first, even when the recheck was
                        // throttled; the device list is refreshed 500 ms later on the main thread.
                        final CustomActivity act = CrashHandler.currentActivity;
                        if (act instanceof ClientChooseActivity) {
                            final ClientChooseActivity ccact = (ClientChooseActivity) act;
                            ccact.runOnMainThreadDelayed(500, new Runnable() {
                                @Override
                                public void run() {
                                    ccact.refreshLastDevice();
                                }
                            });
                        }
                    }
                };
                ConnectivityManager cm = SystemServices.getConnectivityManager();
                if (cm != null) {
                    NetworkRequest request = new NetworkRequest.Builder().build();
                    cm.registerNetworkCallback(request, networkCallback);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Each socket and writer is removed from its map before being closed. If anything throws, the
     * loop stops but the clears and fresh maps below still run, so the maps always end empty.
     */
    public static void closeAllConnections() {
        try {
            for (Map.Entry<String, Socket> entry : clientSockets.entrySet()) {
                String id = entry.getKey();
                Socket socket = clientSockets.remove(id);
                SocketCloser.closeSocket(socket);
            }
            for (Map.Entry<String, PrintWriter> entry : clientWriters.entrySet()) {
                String id = entry.getKey();
                PrintWriter writer = clientWriters.remove(id);
                SocketCloser.closeWriter(writer);
            }
        } catch (Throwable ignored) { }
        // Clears the old maps before replacing them, so code still holding an old map, such as one
        // returned by getClientNames, sees it empty rather than stale.
        clientSockets.clear();
        clientWriters.clear();
        clientAddresses.clear();
        clientNames.clear();
        clientTags.clear();
        // Reset completo igual que al iniciar
        clientSockets = new ConcurrentHashMap<String, Socket>();
        clientWriters = new ConcurrentHashMap<String, PrintWriter>();
        clientAddresses = new ConcurrentHashMap<String, IpPort>();
        clientNames = new ConcurrentHashMap<String, String>();
        clientTags = new ConcurrentHashMap<String, String>();
    }

    /**
     * A null handler is ignored. Removing a missing key returns null, which is passed on to
     * SocketCloser; scores and levels stay until removeClientScore or removeClientLevel.
     */
    public static void closeClient(String handler) {
        if (handler != null) {
            Socket socket = clientSockets.remove(handler);
            SocketCloser.closeSocket(socket);
            PrintWriter writer = clientWriters.remove(handler);
            SocketCloser.closeWriter(writer);
            clientAddresses.remove(handler);
            clientNames.remove(handler);
            clientTags.remove(handler);
        }
    }

    /**
     * Runs only while the current activity is alive and in the foreground, and blocks for at least
     * one second, so callers use a worker thread. A flip to connected shows a pending notice and
     * refreshes remote config and banner ads. A flip to disconnected only records crash keys. An
     * unchanged disconnected state waits two more seconds and refreshes if any network is up.
     */
    public static void checkNetworkState() {
        try {
            Activity context = CrashHandler.currentActivity;
            if (context != null && !context.isFinishing() && !CrashHandler.currentActivity.inBackground) {
                ThreadPoolHelper.sleepMillis(1000);
                // Must be read after the one-second pause so it reflects the network that caused
                // the event.
                currentNetworkType = LocalNetworkUtils.getLocalHostAddressString();
                boolean wifiConnected = WifiHelper.isVpnActive();
                is4GConnected = WifiHelper.isCellularConnected();
                // Compares with the static field, which the local of the same name shadows, so
                // only a real change enters this branch.
                if (AppState.wifiConnected != wifiConnected) {
                    AppState.wifiConnected = wifiConnected;
                    CrashHandler.setCustomValue("isWIFIConnected", "" + AppState.wifiConnected);
                    CrashHandler.setCustomValue("is4GConnected", "" + is4GConnected);
                    if (AppState.wifiConnected) {
                        if (wifiSticky) {
                            WifiDialogHelper.enabled = false;
                        }
                        // The notice is shown once per pending flag: it is cleared before the UI
                        // post.
                        if (pendingWifiNotice) {
                            pendingWifiNotice = false;
                            // Android 10 and later get a toast here; older versions get a
                            // snackbar.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                CrashHandler.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showLongToast(CrashHandler.currentActivity, AppUtils.getStringSafe(R.string.wifi_reconnected));
                                    }
                                });
                            } else {
                                CrashHandler.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SnackbarHelper.showShortSnackbar(CrashHandler.currentActivity, AppUtils.getStringSafe(R.string.wifi_reconnected));
                                    }
                                });
                            }
                        }
                        RemoteConfigHelper.fetchRemoteConfig();
                        AdsManager.reloadBannerAds();
                        // Returns so the disconnected branch below is skipped.
                        return;
                    }
                } else if (!wifiConnected) {
                    // When Wi-Fi was already off, the extra wait lets another network come up
                    // before isNetworkConnected is checked.
                    ThreadPoolHelper.sleepMillis(2000);
                    CrashHandler.setCustomValue("is4GConnected", "" + is4GConnected);
                    if (WifiHelper.isNetworkConnected()) {
                        RemoteConfigHelper.fetchRemoteConfig();
                        AdsManager.reloadBannerAds();
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Consumes pendingError: finally resets it to "" on every path, including exceptions, so each
     * error is shown at most once. Dialog errors and unknown keys return null; snackbar errors
     * return the snackbar, which is shown for 10000 ms.
     */
    public static Snackbar showErrorSnackbar(final Activity activity) {
        try {
            // An empty key means nothing to show.
            if (!pendingError.isEmpty()) {
                String message;
                Snackbar snack = null;
                if (pendingError.equals("SERVER_OFFLINE")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.server_offline), null);
                    return null;
                } else if (pendingError.equals("CLIENT_OFFLINE_WIFI_DIRECT")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.client_offline_wifi_direct) + "\n\n" + AppUtils.getStringSafe(R.string.wifi_direct_hint), null);
                    return null;
                } else if (pendingError.equals("CLIENT_OFFLINE_OTHER_WIFI")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.client_offline_other_wifi), null);
                    return null;
                } else if (pendingError.equals("CLIENT_OFFLINE")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.client_offline), null);
                    return null;
                } else if (pendingError.equals("ERROR_CAMERA_8080")) {
                    message = AppUtils.formatString(R.string.error_camera_port, AppUtils.formatCount(AppUtils.getPort()))
                            + "\n\n" + AppUtils.getStringSafe(R.string.error_camera_port_hint);
                    cameraErrorCount++;
                    if (cameraErrorCount >= 3) {
                        DialogHelper.showWarningDialog(activity, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishes the activity first, then kills the whole process, so
                                // every static field here is lost.
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                } else if (pendingError.equals("SERVER_OFFLINE_SILENT")) {
                    // Set by the /cgi/offline handler in startOfflineServer before ClientActivity
                    // leaves.
                    message = AppUtils.getStringSafe(R.string.server_offline_silent);
                } else if (pendingError.equals("ERROR_PERMISSIONS")) {
                    message = AppUtils.getStringSafe(R.string.error_permissions);
                } else if (pendingError.equals("ERROR_CAMERA_MEMORY")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.error_camera_memory), null);
                    return null;
                } else if (pendingError.equals("ERROR_CAMERA")) {
                    DialogHelper.showWarningDialog(activity, AppUtils.getStringSafe(R.string.error_camera), null);
                    return null;
                } else {
                    return null;
                }
                snack = SnackbarHelper.showSnackbarWithDuration(activity, message, 10000);
                return snack;
            }
            return null;
        } finally {
            pendingError = "";
        }
    }

    /**
     * One-shot RTC_WAKEUP alarm that opens ServerActivity 3 s from now. It shares request code
     * 1234 with scheduleClientAlarm, but the intents name different classes, so the two
     * PendingIntents are distinct and neither replaces the other.
     */
    public static void scheduleServerAlarm() {
        try {
            if (SystemServices.getAlarmManager() != null) {
                Intent intent = new Intent(CrashHandler.appContext, ServerActivity.class);
                PendingIntent pi = PendingIntent.getActivity(CrashHandler.appContext, 1234, intent, MediaSaver.getPendingIntentFlags(false));
                SystemServices.getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pi);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Drops every client connection before launching, so the new ServerActivity starts with empty
     * maps. It needs a current activity; any failure is recorded and false is returned.
     */
    public static boolean startServerActivity() {
        try {
            resetConnections();
            Intent i = new Intent(CrashHandler.currentActivity, ServerActivity.class);
            CrashHandler.currentActivity.startActivity(i);
            return true;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return false;
    }

    /**
     * Same 3 s wake-up alarm as scheduleServerAlarm, targeting ClientActivity. Calling it again
     * replaces the earlier pending client alarm, because the PendingIntent is equal.
     */
    public static void scheduleClientAlarm() {
        try {
            if (SystemServices.getAlarmManager() != null) {
                Intent intent = new Intent(CrashHandler.appContext, ClientActivity.class);
                PendingIntent pi = PendingIntent.getActivity(CrashHandler.appContext, 1234, intent, MediaSaver.getPendingIntentFlags(false));
                SystemServices.getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pi);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Gated by remote config. The lock is timed by the configured timeout, so it lapses without
     * releaseWakeLock; a new lock is made only when none is held.
     */
    @SuppressLint("InvalidWakeLockTag")
    public static synchronized void acquireWakeLock() {
        try {
            if (!RemoteConfigHelper.isWakeLockServiceEnabled()) {
                return; // wakeLock deshabilitado
            }
            if (cpuWakeLock == null || !cpuWakeLock.isHeld()) {
                PowerManager powerManager = SystemServices.getPowerManager();
                if (powerManager != null) {
                    cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationManagerService");
                    cpuWakeLock.acquire(RemoteConfigHelper.getTimeoutWakeLock());
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            // Nulled on failure so the next call builds a new lock.
            cpuWakeLock = null;
        }
    }

    /**
     * High-performance Wi-Fi lock without a timeout; it stays held until releaseWifiLock runs.
     */
    @SuppressLint("WakelockTimeout")
    public static synchronized void acquireWifiLock() {
        if (wifiLock == null || !wifiLock.isHeld()) {
            try {
                WifiManager wm = SystemServices.getWifiManager();
                if (wm != null) {
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "babycam:wifi_high_perf");
                    wifiLock.acquire();
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
                wifiLock = null;
            }
        }
    }

    /**
     * A lock that has already timed out is no longer held, so it is left in the field.
     * acquireWakeLock then replaces it because isHeld is false.
     */
    public static synchronized void releaseWakeLock() {
        try {
            if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
                cpuWakeLock = null;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            cpuWakeLock = null;
        }
    }

    /**
     * Nulls the field only after a successful stop; a throwing stop is ignored and leaves the
     * server referenced.
     */
    public static void stopOfflineServer() {
        try {
            if (offlineServer != null) {
                offlineServer.stop();
                offlineServer = null;
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Same as stopWebServers.
     */
    public static void resetServers() {
        stopWebServers();
    }

    public static void stopWebServers() {
        // Bumped first so that any secure build still running sees a different generation and
        // stops its own server instead of publishing it.
        serverGeneration++;
        secureStarting = false;
        AssetHttpServer localMainServer;
        AssetHttpServer localSecureServer;
        localMainServer = mainServer;
        localSecureServer = secureServer;
        // Fields are nulled before stopping, so a startWebServers call arriving meanwhile builds
        // new servers rather than reusing these.
        mainServer = null;
        secureServer = null;
        // Each stop has its own try, so a failure on the main server still lets the secure one
        // stop.
        if (localMainServer != null) {
            try {
                localMainServer.stop();
            } catch (Throwable ignored) { }
        }
        if (localSecureServer != null) {
            try {
                localSecureServer.stop();
            } catch (Throwable ignored) { }
        }
    }

    /**
     * All three stops share one try, so if one throws, the servers after it are left as they are
     * and their fields stay set.
     */
    public static void stopAuxServers() {
        try {
            if (auxServerOne != null) {
                auxServerOne.stop();
                auxServerOne = null;
            }
            if (auxServerTwo != null) {
                auxServerTwo.stop();
                auxServerTwo = null;
            }
            if (auxServerThree != null) {
                auxServerThree.stop();
                auxServerThree = null;
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Releases without checking isHeld. Any failure is recorded and the field is nulled anyway, so
     * the next acquireWifiLock creates a fresh lock.
     */
    public static synchronized void releaseWifiLock() {
        try {
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            wifiLock = null;
        }
    }

    /**
     * Unregisters from the application context it was registered on, then releases and drops the
     * receiver so registerPowerReceiver can register anew.
     */
    public static void unregisterPowerReceiver(Activity context) {
        try {
            if (powerReceiver != null) {
                context.getApplicationContext().unregisterReceiver(powerReceiver);
                powerReceiver.release();
                powerReceiver = null;
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Only acts while a current activity exists. The field is nulled even when no
     * ConnectivityManager is available or unregistering throws, so registerNetworkCallback can run
     * again.
     */
    public static void unregisterNetworkCallback() {
        try {
            if (networkCallback != null && CrashHandler.currentActivity != null) {
                ConnectivityManager cm = SystemServices.getConnectivityManager();
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
                networkCallback = null;
            }
        } catch (Throwable e) {
            networkCallback = null;
            CrashHandler.recordError(e);
        }
    }

    public static long getLastNetworkChangeMillis() {
        return lastNetworkChangeMillis;
    }

    public static void setLastNetworkChangeMillis(long value) {
        lastNetworkChangeMillis = value;
    }

    /**
     * Entry point used by the network callback's pool task.
     */
    public static void recheckNetworkState() {
        checkNetworkState();
    }

    /**
     * False whenever the AdConfig version gate is off. Otherwise the configured hours are turned
     * into seconds for isOlderThanSeconds: 24 hours gives 86400 s since the stored time.
     */
    public static boolean isRefreshDue() {
        if (!AdConfig.isVersionAllowedA()) return false;
        return AppUtils.isOlderThanSeconds(AppPreferences.getTimeInterstitialTryPremiumShowed(), RemoteConfigHelper.getTimeHoursElapsedToTryPremiumAgain() * 3600);
    }

    /**
     * Does nothing and returns false unless WifiHelper.isVpnActive is true. Example trace of the
     * counter: call 2 and calls 6, 9 and 12 show the Wi-Fi dialog; calls 3, 15, 18 and so on show
     * the network hint; every other call returns false.
     */
    public static boolean showPromptIfDue(CustomActivity activity) {
        if (WifiHelper.isVpnActive()) {
            cycleCounter++;
            boolean specialCycle = (cycleCounter == 2) || (cycleCounter >= 6 && cycleCounter < 13 && (cycleCounter % 3 == 0));
            if (specialCycle) {
                return WifiDialogHelper.showWifiDialog(activity);
            } else {
                if (cycleCounter % 3 == 0) {
                    return NetworkHintDialog.showNetworkHintDialog(activity);
                }
            }
        }
        return false;
    }

    public static void markClientOffline() {
        // Only when neither role's activity is registered: the flag is set once the app has been
        // open longer than the configured minutes, and nothing here clears it.
        if (AppState.clientActivity == null && AppState.serverActivity == null) {
            if (AppUtils.isOlderThanMinutes(CrashHandler.appStartTime, RemoteConfigHelper.getTimeMinutesShouldKillAppIfAppOpenedTooMuchTime())) {
                AppState.clientOfflineFlag = true;
            }
        }
    }

    /** Stamps the time of an out-of-memory flag set without one, so it can expire (AdsManager.clearExpiredAdFree). */
    public static void checkMemory() {
        // Only a zero time is replaced, so repeated calls keep the first stamp.
        if (alarmScheduled && alarmTimeMillis == 0L) {
            alarmTimeMillis = System.currentTimeMillis();
        }
    }

    public static String getLocalAddress() {
        // A null or empty cached IP falls back to the default device name.
        if (!TextUtils.isEmpty(AppPreferences.getCachedIpServer())) {
            return AppPreferences.getCachedIpServer();
        } else {
            return AppConstants.defaultDeviceName;
        }
    }

    /**
     * Needs a non-null ip and name; a null tag stores the name only. It first closes any other key
     * carrying the same tag. Example: key X holds tag "A", and a call for key Y with tag "A"
     * closes X's socket, writer, address, name and tag, then stores Y.
     */
    public static void putClientName(String ip, String name, String tag) {
        if (ip != null && name != null) {
            if (clientNames == null) {
                clientNames = new ConcurrentHashMap<String, String>();
            }
            if (clientTags == null) {
                clientTags = new ConcurrentHashMap<String, String>();
            }
            try {
                // Buscar un clientId previo que tenga el mismo tag pero distinto clientId
                String duplicateClientId = null;
                for (Map.Entry<String, String> e : clientTags.entrySet()) {
                    String otherClientId = e.getKey();
                    String otherTag = e.getValue();
                    // A null tag never equals a stored tag, so no duplicate is searched for in
                    // that case; if several keys match, only the last one found is closed.
                    if (otherTag.equals(tag) && !otherClientId.equals(ip)) {
                        duplicateClientId = otherClientId;
                    }
                }
                if (duplicateClientId != null) {
                    closeClient(duplicateClientId);
                }
            } catch (Throwable ignored) { }

            try {
                clientNames.put(ip, name);
            } catch (Throwable ignored) { }
            if (tag != null) {
                try {
                    clientTags.put(ip, tag);
                } catch (Throwable ignored) { }
            }
        }
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceName(String value) {
        deviceName = value;
    }

    /**
     * UUID ids are stored under the id itself with an empty IpPort. Other ids are resolved with
     * InetAddress.getByName and stored under normalised address text, so later lookups must use
     * that form. A lookup failure is swallowed and nothing is stored.
     */
    public static void putClientAddress(String clientId, int port) {
        if (clientId != null) {
            if (clientAddresses == null) {
                clientAddresses = new ConcurrentHashMap<String, IpPort>();
            }
            try {
                if (AppUtils.isUuid(clientId)) {
                    clientAddresses.put(clientId, new IpPort(null, 0));
                } else {
                    InetAddress addr = InetAddress.getByName(clientId);
                    IpPort ipPort = new IpPort(addr, port);

                    // Normalizamos clave con brackets si es IPv6
                    String key;
                    // Brackets mark IPv6 keys. Example: "2001:db8::1" resolves to host address
                    // "2001:db8:0:0:0:0:0:1" and is stored as "[2001:db8:0:0:0:0:0:1]".
                    if (ipPort.getAddress() instanceof Inet6Address) {
                        String ip = ipPort.getAddress().getHostAddress();
                        if (ip != null && !ip.startsWith("[")) {
                            key = "[" + ip + "]";
                        } else {
                            key = ip;
                        }
                    } else {
                        key = ipPort.getAddress().getHostAddress(); // sin cambios en IPv4
                    }
                    clientAddresses.put(key, ipPort);
                }
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Replaces any existing pair for ip, closing the old socket and writer first so they are not
     * leaked. ConcurrentHashMap rejects a null ip or a null socket or writer with a
     * NullPointerException.
     */
    public static void putClientConnection(String ip, Socket socket, PrintWriter writer) {
        if (clientSockets == null) {
            clientSockets = new ConcurrentHashMap<String, Socket>();
        }
        if (clientWriters == null) {
            clientWriters = new ConcurrentHashMap<String, PrintWriter>();
        }
        Socket oldSocket = clientSockets.remove(ip);
        SocketCloser.closeSocket(oldSocket);
        PrintWriter oldWriter = clientWriters.remove(ip);
        SocketCloser.closeWriter(oldWriter);
        clientSockets.put(ip, socket);
        clientWriters.put(ip, writer);
    }

    /**
     * Returns the live map; closeAllConnections swaps in a new one, so a held reference can go out
     * of date.
     */
    public static Map<String, String> getClientNames() {
        return clientNames;
    }

    /**
     * Null handler, missing entry or any failure all read as level 0.
     */
    public static int getClientLevel(String handler) {
        if (handler != null) {
            if (clientLevels == null) {
                clientLevels = new ConcurrentHashMap<String, Integer>();
            }
            try {
                Integer level = clientLevels.get(handler);
                if (level == null) {
                    return 0;
                } else {
                    return level;
                }
            } catch (Throwable ignored) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static void removeClientLevel(String client) {
        if (client != null) {
            try {
                clientLevels.remove(client);
            } catch (Throwable ignored) { }
        }
    }

    public static void putClientLevel(String ip, int level) {
        if (ip != null) {
            if (clientLevels == null) {
                clientLevels = new ConcurrentHashMap<String, Integer>();
            }
            try {
                clientLevels.put(ip, level);
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Null handler, missing entry or any failure all read as the default score of 50.
     */
    public static int getClientScore(String handler) {
        if (handler != null) {
            if (clientQuality == null) {
                clientQuality = new ConcurrentHashMap<String, Integer>();
            }
            try {
                Integer score = clientQuality.get(handler);
                if (score == null) {
                    return 50;
                } else {
                    return score;
                }
            } catch (Throwable ignored) {
                return 50;
            }
        } else {
            return 50;
        }
    }

    public static void removeClientScore(String client) {
        if (client != null) {
            try {
                clientQuality.remove(client);
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Overwrites any earlier score for the same ip; a null ip is ignored.
     */
    public static void putClientScore(String ip, int score) {
        if (ip != null) {
            if (clientQuality == null) {
                clientQuality = new ConcurrentHashMap<String, Integer>();
            }
            try {
                clientQuality.put(ip, score);
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Starts only when no offline server exists. An IOException from the constructor is ignored
     * and leaves the field null, so a later call retries; other failures are recorded.
     */
    public static void startOfflineServer() {
        try {
            if (offlineServer == null) {
                offlineServer = new AssetHttpServer(8082, CrashHandler.appContext, null);
                AssetHttpServer.TextHandler offline = new AssetHttpServer.TextHandler() {
                    @Override
                    public String process(Properties headers, Properties parms) {
                        try {
                            // Always answers "OK", even when no live ClientActivity is there to
                            // act on it.
                            if (AppState.clientActivity != null && !AppState.clientActivity.isFinishing()) {
                                AppState.clientActivity.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Checked again on the main thread, since the activity
                                            // can be cleared between posting and running.
                                            if (AppState.clientActivity != null) {
                                                // Setting this before leaving lets the next
                                                // showErrorSnackbar call show the silent-offline
                                                // snackbar.
                                                AppState.pendingError = "SERVER_OFFLINE_SILENT";
                                                AppState.clientActivity.silentOffline = true;
                                                AppState.clientActivity.leaveActivity(true);
                                            }
                                        } catch (final NullPointerException ignored) {
                                        }
                                    }
                                });
                            }
                        } catch (final NullPointerException ignored) {
                        }
                        return "OK";
                    }
                };
                offlineServer.addTextRoute("/cgi/offline", offline);
            }
        } catch (IOException ignored) {
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

}
