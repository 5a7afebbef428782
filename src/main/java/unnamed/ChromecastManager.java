/*
 * Manages casting for either the server or the client screen. It discovers cast routes to show or
 * hide the route button, connects to the selected device, launches the receiver app and sends it
 * text messages. initCast must run first, because it sets up the cast context, buttons, router and
 * selector that registerRouteCallback, onCastStateChanged and the route callbacks rely on.
 * Selecting a route stores the device and starts a GoogleApiClient connection; onConnected then
 * launches the receiver, and a successful launch registers the message callback and sends the
 * server address. disconnectCast is the shared teardown for failures, unselection and receiver
 * disconnects.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.client.ClientOfflineRequest;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ChromecastManager {

    public final ServerActivity serverActivity;
    public final ClientActivity clientActivity;
    /**
     * Used for contexts, view lookups and the skipRestart check. When both activities are given,
     * the constructor leaves this as the client activity.
     */
    public CustomActivity activity;
    public String serverIp;

    // Route
    public int routeCount = 0;
    public MediaRouter.Callback routerCallback;
    public MediaRouter mediaRouter;
    public MediaRouteSelector routeSelector;
    /**
     * True while at least one cast route is known. initCast and the route callbacks set it; it is
     * cleared when the route count drops to zero or the cast state reports no devices.
     */
    public boolean castAvailable = false;

    // Cast
    public CastConnectionCallbacks connectionCallbacks;
    public CastConnectionFailedListener connectionFailedListener;
    public CastMessageCallback messageCallback;
    public GoogleApiClient apiClient;
    /**
     * Set when the connection is suspended, so that the next onConnected re-registers the message
     * callback instead of launching the receiver again. Cleared by onConnected and by
     * disconnectCast.
     */
    public boolean reconnecting;
    /**
     * True only after a successful launch in handleLaunchResult. disconnectCast stops the receiver
     * app only while this is set.
     */
    public boolean sessionStarted = false;
    public CastStateListener castStateListener;
    public CastContext castContext;
    /**
     * Device of the last selected route. It is read when the GoogleApiClient is built, and its
     * address is read again in disconnectCast.
     */
    public CastDevice castDevice;
    /**
     * Session id returned by the launch, passed to stopApplication when disconnecting.
     */
    public String sessionId;

    // Button
    public MediaRouteButton mediaRouteButton;
    /**
     * Shown on the server screen once the server address reaches the receiver, and hidden again by
     * disconnectCast.
     */
    public Button statusButton;

    public ChromecastManager(ServerActivity serverActivity, ClientActivity clientActivity, String serverIp) {
        this.serverActivity = serverActivity;
        this.clientActivity = clientActivity;
        this.serverIp = serverIp;

        // Either activity may be null. If both are non-null, the client activity is assigned last
        // and wins.
        if (serverActivity != null) {
            activity = serverActivity;
        }
        if (clientActivity != null) {
            activity = clientActivity;
        }
    }

    public final void showClientToast() {
        SnackbarHelper.showShortSnackbar(clientActivity,"Chromecast " + AppUtils.getStringSafe(R.string.cast_error));
    }

    /**
     * Stops the route discovery started by registerRouteCallback. Does nothing before initCast has
     * created the router, and any failure is only recorded.
     */
    public void unregisterRouteCallback() {
        try {
            if (mediaRouter != null) {
                mediaRouter.removeCallback(routerCallback);
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    /**
     * Detaches the listener added in initCast. Does nothing when initCast never obtained a cast
     * context.
     */
    public void removeCastStateListener() {
        try {
            if (castContext != null) {
                castContext.removeCastStateListener(castStateListener);
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    /**
     * Starts an asynchronous connection to castDevice, which onRouteSelected sets just before the
     * call. The outcome arrives in CastConnectionCallbacks or CastConnectionFailedListener; a
     * failure while building or connecting is reported and torn down at once.
     */
    public void startCastConnection() {
        try {
            // If the receiver app disconnects, the whole session is torn down.
            final Cast.Listener cast = new Cast.Listener() {
                @Override
                public void onApplicationDisconnected(int errorCode) {
                    disconnectCast();
                }
            };

            connectionCallbacks = new CastConnectionCallbacks();
            connectionFailedListener = new CastConnectionFailedListener();

            apiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Cast.API, Cast.CastOptions.builder(castDevice, cast).build())
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();

            apiClient.connect();
        } catch (Throwable error) {
            CrashHandler.recordError(error);
            notifyCastError();
            disconnectCast();
        }
    }

    /**
     * Can be called with nothing connected: when apiClient is null, it only resets the session
     * flags and hides the status button. Exceptions are recorded unless their message is null or
     * contains the not-connected text.
     */
    public void disconnectCast() {
        try {
            if (apiClient != null) {

                // Stopping the receiver app and removing callbacks is only tried while a session
                // was launched and the client is still live; the client is disconnected either way.
                if (sessionStarted && (apiClient.isConnected() || apiClient.isConnecting())) {
                    try {
                        Cast.CastApi.stopApplication(apiClient, sessionId);
                        // The peer cleanup below runs only when a message callback was registered,
                        // which happens only after a successful launch.
                        if (messageCallback != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(apiClient, messageCallback.getNamespace());
                            messageCallback = null;
                            if (castDevice != null && castDevice.getInetAddress() != null) {
                                final String ip = castDevice.getInetAddress().toString().replace("/", "");
                                if (serverActivity != null && !serverActivity.isFinishing()) {
                                    AppState.closeClient(ip);
                                    AppState.closeClient("2.2.2.2");
                                    serverActivity.updateClients();
                                }

                                // On the client, local cast audio stops and the offline notice is
                                // posted on the shared executor.
                                if (clientActivity != null && !clientActivity.isFinishing()) {
                                    clientActivity.stopChromecastAudio();
                                    new OfflineNotifyTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
                                }
                            }
                        }
                    } catch (Throwable exception) {
                        if (exception.getMessage() != null && !exception.getMessage().contains("GoogleApiClient is not connected yet.")) {
                            CrashHandler.recordError(exception);
                        }
                    }
                }

                // The client is disconnected whether or not a session was launched.
                apiClient.disconnect();

                // Cleared so that a late connection callback finds no client; onConnected returns
                // early in that case.
                apiClient = null;
            }

            // The session state is reset even when no client existed.
            reconnecting = false;
            sessionId = null;
            sessionStarted = false;

            if (serverActivity != null && statusButton != null && !serverActivity.isFinishing()) {
                statusButton.setVisibility(View.GONE);
            }
        } catch (Throwable exception) {
            if (exception.getMessage() != null && !exception.getMessage().contains("GoogleApiClient is not connected yet.")) {
                CrashHandler.recordError(exception);
            }
        }
    }

    /**
     * Must run before the other route and state methods, since it creates the context, buttons,
     * router and selector they use. A failure part way is only recorded, so any fields after the
     * failing step stay null.
     */
    public void initCast() {
        try {
            castContext = CastContext.getSharedInstance(activity);
            mediaRouteButton = activity.findViewById(R.id.media_route_button);
            statusButton = activity.findViewById(R.id.cast_status_button);
            // Only the no-devices state is acted on; see onCastStateChanged.
            castStateListener = this::onCastStateChanged;
            castContext.addCastStateListener(castStateListener);

            CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), mediaRouteButton);

            routerCallback = new RouteCallback();
            mediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
            // Routes are filtered to cast devices able to run the receiver app id, and onConnected
            // launches that same id.
            routeSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID"))
                    .build();
            mediaRouteButton.setRouteSelector(routeSelector);

            connectionCallbacks = new CastConnectionCallbacks();
            connectionFailedListener = new CastConnectionFailedListener();
            reconnecting = false;

            // Checks the routes already known at start. The first route with a description marks
            // casting available and shows the button, unless the activity has skipRestart set;
            // routes without a description are passed over.
            for (MediaRouter.RouteInfo routeInfo : mediaRouter.getRoutes()) {
                if (routeInfo.getDescription() != null) {
                    if (!activity.skipRestart) {
                        mediaRouteButton.setVisibility(View.VISIBLE);
                    }
                    castAvailable = true;
                    break;
                }
            }

        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    public final void showServerToast() {
        SnackbarHelper.showShortSnackbar(serverActivity,"Chromecast " + AppUtils.getStringSafe(R.string.cast_error));
    }

    /**
     * Asks the receiver to start audio. Returns whether the message was handed to a cast session.
     */
    public boolean sendAudioStart() {
        return sendMessage("audioStart");
    }

    public boolean sendAudioStop() {
        return sendMessage("audioStop");
    }

    public boolean sendServerAddress() {
        return sendMessage(AppUtils.getCurrentProtocol() + serverIp + ":" + AppUtils.getPort() + "/");
    }

    /**
     * Wraps the text as JSON and sends it on the app namespace. It returns true once a session
     * accepts the call, and false if there is no session or the call throws.
     */
    public final boolean sendMessage(final String message) {
        try {
            // The session comes from the shared cast context, not from apiClient.
            final CastSession castSession = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();

            if (castSession != null) {
                final String data = wrapMessage(message);
                // This namespace must match CastMessageCallback.getNamespace for both sides to use
                // the same channel.
                castSession.sendMessage("urn:x-cast:com.example.babycam", data);
                return true;
            }

            // With no session, the error is shown but nothing is torn down.
            notifyCastError();
        } catch (Throwable error) {
            CrashHandler.recordError(error);
            // A throwing send is treated as a broken connection and torn down.
            notifyCastError();
            disconnectCast();
        }

        return false;
    }

    public void setServerIp(final String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Posts the error snackbar on the main thread of each activity that was supplied, so both get
     * it if both are non-null.
     */
    public void notifyCastError() {
        if (serverActivity != null) {
            serverActivity.runOnMainThread(this::showServerToast);
        }

        if (clientActivity != null) {
            clientActivity.runOnMainThread(this::showClientToast);
        }
    }

    /**
     * Adds the route callback with active discovery, so that route add and remove events arrive.
     * Does nothing until initCast has created the router.
     */
    public void registerRouteCallback() {
        try {
            if (mediaRouter != null) {
                mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            }
        } catch (Throwable error) {
            CrashHandler.recordError(error);
        }
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public boolean isCastAvailable() {
        return castAvailable;
    }

    /**
     * Only the no-devices state is handled. Resetting routeCount to 0 lets the next onRouteAdded
     * take the count to 1 and show the button again.
     */
    public final void onCastStateChanged(final int state) {
        if (state == CastState.NO_DEVICES_AVAILABLE) {
            mediaRouteButton.setVisibility(View.GONE);
            castAvailable = false;
            routeCount = 0;
        }
    }

    /**
     * Keeps routeCount in step with discovered routes. The button is shown only when the count
     * goes from zero to one, and hidden when it falls back to zero.
     */
    public class RouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(final MediaRouter router, final MediaRouter.RouteInfo routeInfo) {
            // With one route already counted, a second add takes the count to 2 and changes
            // nothing visible.
            routeCount += 1;
            if (routeCount == 1) {
                if (!getActivity(ChromecastManager.this).skipRestart) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
                castAvailable = true;
            }
        }

        @Override
        public void onRouteRemoved(final MediaRouter router, final MediaRouter.RouteInfo routeInfo) {
            // Removing the last route brings the count to 0 and hides the button.
            routeCount -= 1;
            if (routeCount == 0) {
                mediaRouteButton.setVisibility(View.GONE);
                castAvailable = false;
            }
        }

        @Override
        public void onRouteSelected(final MediaRouter router, final MediaRouter.RouteInfo routeInfo) {
            // The route's extras give the CastDevice that startCastConnection builds its client
            // for.
            castDevice = CastDevice.getFromBundle(routeInfo.getExtras());
            startCastConnection();
        }

        @Override
        public void onRouteUnselected(final MediaRouter router, final MediaRouter.RouteInfo routeInfo) {
            // Deselecting the route ends the session through the shared teardown.
            disconnectCast();
        }

        @Override
        public void onRouteChanged(final MediaRouter router, final MediaRouter.RouteInfo routeInfo) {
            routeCount += 1;
            if (routeCount == 1) {
                if (!getActivity(ChromecastManager.this).skipRestart) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
                castAvailable = true;
            }
        }
    }

    /**
     * A failed connection attempt is torn down without showing an error.
     */
    public class CastConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(final ConnectionResult result) {
            disconnectCast();
        }
    }

    /**
     * Receives the connection results of the client built in startCastConnection and drives the
     * receiver launch or resumption.
     */
    public class CastConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnectionSuspended(final int cause) {
            // Marks the next onConnected as a resumption rather than a fresh launch.
            reconnecting = true;
        }

        /**
         * Handles the outcome of launchApplication. On success it records the session, registers
         * the message callback and sends the server address; on failure it tears down without a
         * message.
         */
        public final void handleLaunchResult(final Cast.ApplicationConnectionResult result) {
            if (result.getStatus().isSuccess()) {
                sessionId = result.getSessionId();
                // Setting this lets disconnectCast stop the receiver app later.
                sessionStarted = true;
                messageCallback = new CastMessageCallback();

                try {
                    Cast.CastApi.setMessageReceivedCallbacks(getApiClient(ChromecastManager.this), messageCallback.getNamespace(), messageCallback);
                } catch (NullPointerException nullPointerException) {
                    notifyCastError();
                    disconnectCast();
                    return;
                } catch (Throwable error) {
                    CrashHandler.recordError(error);
                    notifyCastError();
                    disconnectCast();
                    return;
                }

                // The event is logged and the status button shown only when the server address was
                // handed to the session.
                if (sendServerAddress()) {
                    UtilsFirebaseEvent.initChromecast();

                    // Only the server screen has a status button to show.
                    if (getServerActivity(ChromecastManager.this) != null && !getServerActivity(ChromecastManager.this).isFinishing()) {
                        getServerActivity(ChromecastManager.this).runOnMainThread(this::showButton);
                    }
                }
            } else {
                disconnectCast();
            }
        }

        public final void showButton() {
            getStatusButton(ChromecastManager.this).setVisibility(View.VISIBLE);
        }

        /**
         * Chooses among three paths: ignore a stale callback, resume after a suspension, or launch
         * the receiver. Errors are recorded unless they carry the not-connected text, and they
         * always tear down and notify.
         */
        @Override
        public void onConnected(final Bundle bundle) {
            try {
                final GoogleApiClient apiClient = getApiClient(ChromecastManager.this);

                // A connection callback with no client is stale and is ignored rather than
                // launching on null.
                if (apiClient == null) {
                    return;
                } else if (isReconnecting(ChromecastManager.this)) {
                    setReconnecting(ChromecastManager.this, false);
                    // The receiver app stopped during the suspension, so the session ends instead
                    // of resuming.
                    if (bundle != null && bundle.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                        disconnectCast();
                        return;
                    }
                    try {
                        // The callback is recreated if teardown cleared it, then registered again
                        // on the resumed client.
                        if (getMessageCallback(ChromecastManager.this) == null) {
                            setMessageCallback(ChromecastManager.this, new CastMessageCallback());
                        }
                        Cast.CastApi.setMessageReceivedCallbacks(getApiClient(ChromecastManager.this), getMessageCallback(ChromecastManager.this).getNamespace(), getMessageCallback(ChromecastManager.this));
                    } catch (Throwable e) {
                        notifyCastError();
                        disconnectCast();
                    }
                } else if (Cast.CastApi == null) {
                    notifyCastError();
                    disconnectCast();
                } else {
                    // Launches the receiver with relaunch set to false, so an already running
                    // receiver is not restarted. The result goes to handleLaunchResult.
                    Cast.CastApi.launchApplication(getApiClient(ChromecastManager.this), "YOUR_CAST_APP_ID", false).setResultCallback(this::handleLaunchResult);
                }
            } catch (Throwable error) {
                if (error.getMessage() != null && !error.getMessage().contains("GoogleApiClient is not connected yet.")) {
                    CrashHandler.recordError(error);
                }

                disconnectCast();
                notifyCastError();
            }
        }
    }

    /**
     * The namespace from getNamespace is used to register and remove this callback, and it equals
     * the one sendMessage writes to.
     */
    public static class CastMessageCallback implements Cast.MessageReceivedCallback {

        public String getNamespace() {
            return "urn:x-cast:com.example.babycam";
        }

        @Override
        public void onMessageReceived(final CastDevice device, final String namespace, final String data) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static class OfflineNotifyTask extends AsyncTask<Void, Integer, String> {

        @Override
        public String doInBackground(final Void... unused) {
            // Tags crash reports with this backend action before the request is made.
            CrashHandler.setCustomValue("actionBackend", "sendOfflineChromecast");
            return AppUtils.postJsonSafe(AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort() + "/api/v1/client/offline", 5000, ClientOfflineRequest.builder()
                    .ip("2.2.2.2")
                    .build());
        }
    }

    /**
     * For example, "audioStop" becomes {"type":"text", "data":"audioStop"}.
     */
    public static String wrapMessage(final String message) {
        return String.format("{\"type\":\"%s\", \"data\":\"%s\"}", "text", message);
    }

    /**
     * Static accessors and setters read or write the owner's fields directly. The inner callbacks
     * use several of them to reach the enclosing manager's state.
     */
    public static CustomActivity getActivity(ChromecastManager owner) {
        return owner.activity;
    }

    public static Button getStatusButton(ChromecastManager owner) {
        return owner.statusButton;
    }

    public static GoogleApiClient getApiClient(ChromecastManager owner) {
        return owner.apiClient;
    }

    public static CastMessageCallback getMessageCallback(ChromecastManager owner) {
        return owner.messageCallback;
    }

    public static MediaRouteButton getMediaRouteButton(ChromecastManager owner) {
        return owner.mediaRouteButton;
    }

    public static int getRouteCount(ChromecastManager owner) {
        return owner.routeCount;
    }

    public static boolean isReconnecting(ChromecastManager owner) {
        return owner.reconnecting;
    }

    public static ServerActivity getServerActivity(ChromecastManager owner) {
        return owner.serverActivity;
    }

    public static void setSessionStarted(ChromecastManager owner, boolean value) {
        owner.sessionStarted = value;
    }

    public static void setCastAvailable(ChromecastManager owner, boolean value) {
        owner.castAvailable = value;
    }

    public static void setMessageCallback(ChromecastManager owner, CastMessageCallback value) {
        owner.messageCallback = value;
    }

    public static void setRouteCount(ChromecastManager owner, int value) {
        owner.routeCount = value;
    }

    public static void setCastDevice(ChromecastManager owner, CastDevice value) {
        owner.castDevice = value;
    }

    public static void setSessionId(ChromecastManager owner, String value) {
        owner.sessionId = value;
    }

    public static void setReconnecting(ChromecastManager owner, boolean value) {
        owner.reconnecting = value;
    }
}
