/*
 * Runs the device-side camera server. The constructor builds one request handler per HTTP route as
 * a final lambda field, and registerRoutes attaches them to up to three AssetHttpServer instances
 * started by startWebServers and startSecureServer. previewCallback stores each camera frame in
 * lastFrame and bumps frameCount, which isCameraWorking samples to judge camera health.
 * runPeriodicTasks runs every 30 seconds and uses that health check along with network, idle,
 * auto-off, server-probe and storage checks. Network changes arrive through a NetworkCallback, or
 * a broadcast receiver in Wi‑Fi Direct mode, and flow into checkNetworkChanges and InfoStatusTask,
 * which refresh the QR code and info text. Much of the state is static or held in AppState and is
 * shared with other screens; onCreate sets it up and releaseResources tears it down when the
 * server closes.
 */
package com.obmevia.babycam.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.CustomBroadcastReceiver;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.domain.DeviceConnectivityStatus;
import com.obmevia.babycam.domain.InfoStatus4G;
import com.obmevia.babycam.domain.audiobaby.AudioBabyRequest;
import com.obmevia.babycam.domain.audioparents.AudioParentsRequest;
import com.obmevia.babycam.domain.camera.exposure.ExposureRequest;
import com.obmevia.babycam.domain.camera.quality.CameraQualityRequest;
import com.obmevia.babycam.domain.camera.recordvideo.RecordVideoRequest;
import com.obmevia.babycam.domain.camera.resolution.CameraResolutionChangeRequest;
import com.obmevia.babycam.domain.camera.speed.CameraSpeedRequest;
import com.obmevia.babycam.domain.camera.zoom.ZoomRequest;
import com.obmevia.babycam.domain.client.ClientOfflineRequest;
import com.obmevia.babycam.domain.client.ClientOnlineRequest;
import com.obmevia.babycam.domain.lullaby.LullabyRequest;
import com.obmevia.babycam.domain.password.PasswordEnabledResponse;
import com.obmevia.babycam.domain.password.PasswordEnabledStatus;
import com.obmevia.babycam.domain.password.PasswordRequest;
import com.obmevia.babycam.domain.premium.PremiumRequest;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectHotspotHelp;
import com.obmevia.babycam.dialogs.LocalNetworkDialogs;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AdSizeType;
import unnamed.AdConfig;
import unnamed.AdsManager;
import unnamed.MessageDialogHelper;
import unnamed.AppConstants;
import unnamed.AppOpenAdManager;
import unnamed.InterstitialAds;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AudioBabyHandler;
import unnamed.AudioParentsController;
import unnamed.AudioStreamCommand;
import unnamed.DialogHelper;
import unnamed.BatteryState;
import unnamed.BatteryOptimizationHelper;
import unnamed.CameraToggle;
import unnamed.CameraQualityHandler;
import unnamed.CameraSpeedCommand;
import unnamed.MjpegStreamer;
import unnamed.ChromecastManager;
import unnamed.ClientRequestHandler;
import unnamed.ClientEventServer;
import unnamed.DeviceSocket;
import unnamed.CrashHandler;
import unnamed.ExposureCommands;
import unnamed.ExposureHandler;
import unnamed.FlashActions;
import unnamed.FlashState;
import unnamed.ServerDiscovery;
import unnamed.LocalNetworkUtils;
import unnamed.LullabyController;
import unnamed.LullabyPlayer;
import unnamed.ServerDialogs;
import unnamed.WebAccessDialog;
import unnamed.NotificationChannels;
import unnamed.AudioParentPlayer;
import unnamed.PasswordVerifier;
import unnamed.WarningDialog;
import unnamed.PermissionUtils;
import unnamed.PictureInPictureBuilders;
import unnamed.PowerOffAction;
import unnamed.PremiumActivator;
import unnamed.RecordVideoController2;
import unnamed.RecordingState;
import unnamed.ReminderDialog;
import unnamed.RemoteConfigHelper;
import unnamed.CameraResolutionHelper;
import unnamed.RewardedAdManager;
import unnamed.ScreenController;
import unnamed.ScreenControls;
import unnamed.ScreenUtils;
import unnamed.WebStatusFactory;
import unnamed.SnackbarHelper;
import unnamed.ServerStartupCheck;
import unnamed.ServerStreams;
import unnamed.StatusBuilder;
import unnamed.MediaSaver;
import unnamed.CameraSwitchHelper;
import unnamed.SystemServices;
import unnamed.ThreadPoolHelper;
import unnamed.TutorialHelper;
import unnamed.PortManager;
import unnamed.RecordingController;
import unnamed.SettingsDialogHelper;
import unnamed.WifiHelper;
import unnamed.ZoomController2;
import unnamed.ZoomHandler;

public class ServerActivity extends BannerAdsActivity implements CameraController.CameraCallback {
    /**
     * Static, so registerNetworkListeners creates at most one receiver across instances. Only set
     * in Wi‑Fi Direct mode; unregisterNetworkListeners releases it and sets it back to null.
     */
    public static CustomBroadcastReceiver wifiDirectReceiver;
    /**
     * Static callback used outside Wi‑Fi Direct mode. A non-null value means it is already
     * registered, so registerNetworkListeners does not register it again.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Main-looper handler created in onCreate with a HandlerCallback. It is passed to
     * CameraController and AudioParentPlayer, posted to by requestInfoStatusUpdate, and nulled in
     * releaseResources.
     */
    public static Handler handler;
    /**
     * Hotspot credentials read by updateInfoText, showControls, runPeriodicTasks and
     * HotspotQrTask. A null or empty SSID or password keeps the hotspot help button and hotspot QR
     * code from being set up.
     */
    public static String hotspotSsid;
    public static String hotspotPassword;
    /**
     * Frequency compared against MHz thresholds by getWifiFrequencyText; zero makes it fall back
     * to WifiHelper.getCurrentBandLabel.
     */
    public static int wifiFrequency;
    /**
     * Last value seen from WifiHelper.isVpnActive. checkNetworkChanges compares a fresh reading
     * against this cache to detect a change, so it must be updated only after that comparison.
     */
    public static boolean isWifiConnected;
    /**
     * Last cellular state seen; checkNetworkChanges compares a fresh reading against it the same
     * way as isWifiConnected.
     */
    public static boolean isMobileConnected;
    /**
     * Single-thread executor that runs runPeriodicTasks. It is static, so stopScheduler can shut
     * down one left by an earlier instance before startScheduler makes a new one.
     */
    public static ScheduledExecutorService scheduler;
    /**
     * Most recent preview frame. previewCallback does not replace it while frameFrozen is true,
     * and it is cleared when the preview callback is detached or the server closes.
     */
    public byte[] lastFrame;
    public String wifiDirectDeviceName;
    /**
     * Local address used for the QR URL and handed to the cast manager. It is the empty string in
     * Wi‑Fi Direct mode, and InfoStatusTask replaces it with the first IPv6 address when the
     * status is OPEN_IPV6.
     */
    public String serverIp;
    public CameraController cameraController;
    public SurfaceView surfaceView;
    public ChromecastManager chromecast;
    public MaterialButton castAudioButton;
    /**
     * Time of the last onResume. Rotation-driven camera reloads in onConfigurationChanged and
     * reloadCameraAfterRotation are skipped until 3 seconds after it.
     */
    public long resumeTime;
    public MaterialButton hotspotHelpButton;
    public MaterialButton networkInfoButton;
    public MaterialButton mobileDataButton;
    /**
     * Set when leaving the app or stopping in PIP paused a running camera. onResume then calls
     * resumeCamera, and ResumeCameraTask waits 1 second and clears the flag before turning the
     * camera on.
     */
    public boolean resumeCameraOnReturn;
    public MaterialButton lullabyButton;
    public Snackbar lullabySnackbar;
    /**
     * Time onCreate ran. runPeriodicTasks only runs its extra camera check within 15 seconds of
     * it, and detaches the preview callback once 60 seconds have passed.
     */
    public long createTime;
    public MaterialButton blackScreenButton;
    public MaterialButton pauseButton;
    /**
     * Copied from preferences in onCreate. When true the rotate button is hidden, and
     * resetOrientation uses mode 4 instead of 0.
     */
    public boolean orientationLocked;
    public MaterialButton rotateButton;
    public Snackbar clientsSnackbar;
    public Snackbar cameraErrorSnackbar;
    /**
     * True once PortManager.checkPorts has succeeded in InfoStatusTask; later runs call
     * openAllPorts instead. updateServerIp resets it whenever the local address changes, so ports
     * are checked again for the new address.
     */
    public boolean upnpOpened;
    public RelativeLayout qrLayout;
    /**
     * Limits the Wi‑Fi Direct availability warning in runPeriodicTasks to the first tick only,
     * because it is set to true right after that check.
     */
    public boolean firstCheckDone;
    public TextView infoTextView;
    public LinearLayout devicesLayout;
    public Snackbar infoSnackbar;
    public TextView devicesTextView;
    public LinearLayout topLayout;
    public LinearLayout rightLayout;
    public LinearLayout leftTopLayout;
    public LinearLayout menuLayout;
    public LinearLayout leftControls;
    public LinearLayout rightControls;
    public FrameLayout cameraContainer;
    public View leftPanel;
    public View devicesPanel;
    public View contentLayout;
    /**
     * UI action held back while the black-screen or flash-screen panel is visible (used for the
     * auto-off dialog). runPendingTask runs it once both panels are gone.
     */
    public Runnable pendingRunnable;
    public TextView resumeTextView;
    public LinearLayout bottomLayout;
    public Slider zoomSlider;
    public Slider exposureSlider;
    public ImageView qrImageView;
    public FrameLayout portraitBannerContainer;
    public FrameLayout landscapeBannerContainer;
    /**
     * Frame array from the previous preview callback. It is handed back to the camera on the next
     * frame, so the camera reuses buffers instead of allocating new ones.
     */
    public byte[] callbackBuffer;
    public HashSet<String> clients = new HashSet<>();
    /**
     * Set after a non-NullPointerException failure while recycling buffers. From then on
     * previewCallback stops touching buffers but still updates lastFrame and frameCount.
     */
    public boolean previewCallbackFailed = false;
    public boolean restartRequested = false;
    /**
     * First half of the press-back-twice-to-exit gesture; resetBackPressed clears it 2 seconds
     * later.
     */
    public boolean backPressedOnce = false;
    /**
     * Set when closing starts. runPeriodicTasks and its server-restart retry loop stop early once
     * it is true, and onDestroy skips pausing the camera.
     */
    public boolean isClosing = false;
    /**
     * Lets one onDestroy skip pausing a running camera; it is cleared again right after being
     * read.
     */
    public boolean skipPauseOnDestroy = false;
    public boolean castAudioActive = false;
    public boolean chromecastConnected = false;
    /**
     * Counts preview frames. isCameraWorking compares two readings taken a few seconds apart.
     */
    public int frameCount = 0;
    /**
     * Second frame counter that isCameraWorking also compares; if either counter advances enough,
     * the camera counts as working.
     */
    public int secondaryFrameCount = 0;
    /**
     * When set, the next preview frame re-registers the callback with a fresh buffer the size of
     * that frame and drops the held callbackBuffer.
     */
    public boolean resetCallbackBuffer = false;
    public int retryCount = 0;
    public int errorCount = 0;
    public int warningCount = 0;
    public int selectedCameraId = -1;
    /**
     * While true, previewCallback keeps the old lastFrame. It is set before rotation reloads,
     * restarts and rotate clicks so those steps do not overwrite the held image.
     */
    public boolean frameFrozen = false;
    /**
     * Guard that lets only one camera restart or reload run at a time. Rotation handlers,
     * onResume, onPause and the periodic checks all skip their camera work while it is set.
     */
    public boolean cameraRestarting = false;
    /**
     * Result of the last isCameraWorking check. A change from false to true posts
     * UPDATE_INFO_STATUS so clients refresh.
     */
    public boolean cameraWorking = true;
    /**
     * Set by handleServerMessage when a camera error triggers a quick restart.
     * notifyClientsOffline then skips the per-client offline calls and sends END_CONNECTION_TCP
     * instead of SERVER_OFFLINE_SILENT.
     */
    public boolean silentRestart = false;
    /**
     * Set by turnOffScreenForNetwork. The next onStart shows the black panel and clears the wake
     * flags instead of restoring the screen.
     */
    public boolean screenOffPending = false;
    /**
     * When set, the next onStart leaves the black panel as it is instead of hiding it, then clears
     * the flag.
     */
    public boolean skipBlackScreenReset = false;
    /**
     * When turnOffScreenForNetwork last cleared the wake flags; scheduleScreenOff does nothing
     * until 10 seconds after this time.
     */
    public long lastScreenOffTime = 0L;
    /**
     * False until the first onResume, so the restart-on-resume logic only runs on later resumes.
     */
    public boolean resumedOnce = false;
    public boolean audioNotUpdating = false;
    public boolean requestingPermissions = false;
    /**
     * Scheduler ticks since the last touch or lifecycle event. At 8 ticks an idle cast manager is
     * stopped, and every 10 ticks the auto black screen may be shown.
     */
    public int idleTicks = 0;
    /**
     * Total scheduler ticks; used as the modulus base for the remote-config interval that sets
     * ServerDiscovery.refreshNeeded.
     */
    public int tickCount = 0;
    /**
     * True while one of this app's own screens is being opened. It suppresses the PIP entry in
     * onUserLeaveHint and the camera check in onPause, and onStart clears it.
     */
    public boolean openingChildActivity = false;
    /**
     * Counts taps on the preview so the camera-switch hint snackbar is shown only on the first
     * tap.
     */
    public int switchCameraCount = 0;
    public int restartCount = 0;
    public boolean passwordEnabled = false;
    public int lullabyIndex = 0;
    public int pendingCount = 0;
    /**
     * Time of the last network callback that was acted on; events within 1 second of it are
     * dropped.
     */
    public long lastNetworkChange = System.currentTimeMillis();
    public final Object lock = new Object();
    /**
     * When the status snapshot was last logged by handleUpdatingImage; a new one is logged at most
     * every 60 seconds.
     */
    public long lastStatusLog = 0L;
    public boolean created = false;
    public boolean pipSupported = false;
    public boolean isInPictureInPicture = false;
    /**
     * Set when PIP is entered. It stops onResume from restarting the camera after returning from
     * PIP, then is cleared.
     */
    public boolean wasInPictureInPicture = false;
    /**
     * When the periodic server-probe logic last restarted the web servers successfully; it blocks
     * another restart for 180 seconds.
     */
    public long lastServerRestart = 0L;
    /**
     * Set once in onCreate and used only to log the init event the first time; releaseResources
     * resets it to 0.
     */
    public long sessionStart = 0L;
    /**
     * True until the first InfoStatusTask finishes. While it is true, the cloud open/close events
     * are logged and a port check runs even if UPnP is disabled in preferences.
     */
    public boolean firstInfoStatus = true;
    /**
     * Prevents overlapping InfoStatusTask runs. It is cleared in the task's finally block or if
     * submitting the task fails.
     */
    public boolean infoStatusRunning = false;
    /**
     * Route handlers built in the constructor. Each receives two Properties objects: text handlers
     * return a string body and stream handlers an InputStream. registerRoutes attaches the same
     * objects to every server.
     */
    public final AssetHttpServer.StreamHandler photoStreamHandler;
    public final AssetHttpServer.StreamHandler videoStreamHandler;
    public final AssetHttpServer.TextHandler translationsHandler;
    public final AssetHttpServer.TextHandler resolutionsHandler;
    public final AssetHttpServer.TextHandler batteryHandler;
    public final AssetHttpServer.TextHandler flashHandler;
    public final AssetHttpServer.TextHandler flashScreenHandler;
    public final AssetHttpServer.TextHandler audioBabyHandler;
    public final AssetHttpServer.StreamHandler audioStreamHandler;
    public final AssetHttpServer.TextHandler audioParentsHandler;
    public final AssetHttpServer.TextHandler clientOnlineHandler;
    public final AssetHttpServer.TextHandler offlineHandler;
    public final AssetHttpServer.TextHandler clientOfflineHandler;
    public final AssetHttpServer.TextHandler versionHandler;
    public final AssetHttpServer.TextHandler switchCameraHandler;
    public final AssetHttpServer.TextHandler zoomHandler;
    public final AssetHttpServer.TextHandler exposureHandler;
    public final AssetHttpServer.TextHandler nameDeviceHandler;
    public final AssetHttpServer.TextHandler changeResolutionHandler;
    public final AssetHttpServer.TextHandler recordVideoHandler;
    public final AssetHttpServer.StreamHandler downloadVideoHandler;
    public final AssetHttpServer.TextHandler screenOnOffHandler;
    public final AssetHttpServer.TextHandler powerOffHandler;
    public final AssetHttpServer.TextHandler updatingImageHandler;
    public final AssetHttpServer.TextHandler cameraOffHandler;
    public final AssetHttpServer.TextHandler webStatusHandler;
    public final AssetHttpServer.TextHandler statusHandler;
    public final AssetHttpServer.TextHandler screenTemporalHandler;
    public final AssetHttpServer.TextHandler lullabyStartStopHandler;
    public final AssetHttpServer.TextHandler lullabyPreviousHandler;
    public final AssetHttpServer.TextHandler lullabyNextHandler;
    public final AssetHttpServer.TextHandler lullabyVolumeHandler;
    public final AssetHttpServer.TextHandler premiumHandler;
    public final AssetHttpServer.TextHandler cameraOnHandler;
    public final AssetHttpServer.TextHandler passwordCheckHandler;
    public final AssetHttpServer.TextHandler passwordEnabledHandler;
    public final AssetHttpServer.TextHandler speedHandler;
    public final AssetHttpServer.TextHandler qualityHandler;
    public final AssetHttpServer.TextHandler updateAppHandler;
    /**
     * Camera frame callback passed to every CameraController created here; see the constructor for
     * its buffer cycling.
     */
    public final Camera.PreviewCallback previewCallback;

    /**
     * Builds all route handlers and the preview callback. They are final fields rather than
     * per-call lambdas, so startWebServers can register the same objects on each server it
     * creates.
     */
    public ServerActivity() {
        photoStreamHandler = (properties, properties1) -> handlePhotoStream(properties, properties1);
        videoStreamHandler = (properties, properties1) -> handleVideoStream(properties, properties1);
        // Returns JSON with a "locale" key and a "texts" object mapping web-client keys to this
        // device's localized strings, so the web client shows text in the server's language.
        translationsHandler = (properties, properties1) -> {
            JSONObject texts = new JSONObject();
            texts.put("listen", AppUtils.getStringSafe(R.string.listen));
            texts.put("flash", AppUtils.getStringSafe(R.string.flash));
            texts.put("exposure", AppUtils.getStringSafe(R.string.exposure));
            texts.put("rotate", AppUtils.getStringSafe(R.string.rotate));
            texts.put("camera", AppUtils.getStringSafe(R.string.camera));
            texts.put("photo", AppUtils.getStringSafe(R.string.photo));
            texts.put("video", AppUtils.getStringSafe(R.string.video));
            texts.put("lullaby", AppUtils.getStringSafe(R.string.lullaby));
            texts.put("power_off", AppUtils.getStringSafe(R.string.power_off));
            texts.put("pause", AppUtils.getStringSafe(R.string.pause));
            texts.put("activate", AppUtils.getStringSafe(R.string.activate));
            texts.put("night_vision", AppUtils.getStringSafe(R.string.night_vision));
            texts.put("pip", AppUtils.getStringSafe(R.string.pip));
            texts.put("retry", AppUtils.getStringSafe(R.string.retry));
            texts.put("zoom", AppUtils.getStringSafe(R.string.zoom));
            texts.put("resolution", AppUtils.getStringSafe(R.string.resolution));
            texts.put("recommended_resolution", AppUtils.getStringSafe(R.string.recommended_resolution));
            texts.put("connection_error", AppUtils.getStringSafe(R.string.connection_error));
            texts.put("connection_help", AppUtils.getStringSafe(R.string.connection_help));
            texts.put("audio_error", AppUtils.getStringSafe(R.string.audio_error));
            texts.put("battery", AppUtils.getStringSafe(R.string.battery));
            texts.put("battery_level", AppUtils.getStringSafe(R.string.battery_level));
            texts.put("battery_charging", AppUtils.getStringSafe(R.string.battery_charging));
            texts.put("snackbar_zoom", AppUtils.getStringSafe(R.string.snackbar_zoom));
            texts.put("night_vision_activated", AppUtils.getStringSafe(R.string.night_vision_activated));
            texts.put("night_vision_popup_info", AppUtils.getStringSafe(R.string.night_vision_popup_info));
            texts.put("do_not_show_this_again", AppUtils.getStringSafe(R.string.do_not_show_this_again));
            texts.put("night_vision_deactivated", AppUtils.getStringSafe(R.string.night_vision_deactivated));
            texts.put("listening_baby", AppUtils.getStringSafe(R.string.listening_baby));
            texts.put("recording_video", AppUtils.getStringSafe(R.string.recording_video));
            texts.put("connecting_camera", AppUtils.getStringSafe(R.string.connecting_camera));
            texts.put("incorrect_password", AppUtils.getStringSafe(R.string.incorrect_password));
            texts.put("error", AppUtils.getStringSafe(R.string.error));
            texts.put("cancel", AppUtils.getStringSafe(R.string.cancel));
            texts.put("accept", AppUtils.getStringSafe(R.string.accept));
            texts.put("image_quality", AppUtils.getStringSafe(R.string.image_quality));
            texts.put("snackbar_lullaby_volume", AppUtils.getStringSafe(R.string.snackbar_lullaby_volume));
            texts.put("lullaby_volume_warning", AppUtils.getStringSafe(R.string.lullaby_volume_warning));
            texts.put("yes", AppUtils.getStringSafe(R.string.yes));
            texts.put("no", AppUtils.getStringSafe(R.string.no));
            // Uses the same string as "battery", so both keys return identical text.
            texts.put("power_saving_button", AppUtils.getStringSafe(R.string.battery));
            texts.put("power_saving_desc", AppUtils.getStringSafe(R.string.power_saving_desc));
            texts.put("power_saving_button_percent", AppUtils.getStringSafe(R.string.power_saving_button_percent));
            texts.put("power_saving_button_min", AppUtils.getStringSafe(R.string.power_saving_button_min));
            texts.put("power_saving_button_max", AppUtils.getStringSafe(R.string.power_saving_button_max));
            texts.put("image_update_every_seconds", AppUtils.getStringSafe(R.string.image_update_every_seconds));
            texts.put("turn_on_screen", AppUtils.getStringSafe(R.string.turn_on_screen));
            texts.put("turn_off_screen", AppUtils.getStringSafe(R.string.turn_off_screen));
            texts.put("screen_turn_on", AppUtils.getStringSafe(R.string.screen_turn_on));
            texts.put("screen_turn_off", AppUtils.getStringSafe(R.string.screen_turn_off));
            texts.put("screen_turned_off", AppUtils.getStringSafe(R.string.screen_turned_off));
            texts.put("screen_turn_off_prevent", AppUtils.getStringSafe(R.string.screen_turn_off_prevent));
            texts.put("task_toggling_screen", AppUtils.getStringSafe(R.string.task_toggling_screen));
            texts.put("turn_off_camera_confirm", AppUtils.getStringSafe(R.string.turn_off_camera_confirm));
            texts.put("deactivate_camera_desc", AppUtils.getStringSafe(R.string.deactivate_camera_desc));
            texts.put("downloading_video", AppUtils.getStringSafe(R.string.downloading_video));
            texts.put("task_connecting_audio", AppUtils.getStringSafe(R.string.task_connecting_audio));
            texts.put("task_disconnecting_audio", AppUtils.getStringSafe(R.string.task_disconnecting_audio));
            texts.put("task_toggling_flash", AppUtils.getStringSafe(R.string.task_toggling_flash));
            texts.put("task_playing_lullaby", AppUtils.getStringSafe(R.string.task_playing_lullaby));
            texts.put("task_saving_photo", AppUtils.getStringSafe(R.string.task_saving_photo));
            texts.put("task_starting_recording", AppUtils.getStringSafe(R.string.task_starting_recording));
            texts.put("task_stopping_recording", AppUtils.getStringSafe(R.string.task_stopping_recording));
            texts.put("task_saving_video", AppUtils.getStringSafe(R.string.task_saving_video));
            texts.put("task_switching_camera", AppUtils.getStringSafe(R.string.task_switching_camera));
            texts.put("task_changing_resolution", AppUtils.getStringSafe(R.string.task_changing_resolution));
            texts.put("task_pausing_camera", AppUtils.getStringSafe(R.string.task_pausing_camera));
            texts.put("task_resuming_camera", AppUtils.getStringSafe(R.string.task_resuming_camera));
            texts.put("task_turning_off", AppUtils.getStringSafe(R.string.task_turning_off));
            texts.put("task_verifying_password", AppUtils.getStringSafe(R.string.task_verifying_password));
            JSONObject result = new JSONObject();
            // Keeps only the first comma-separated entry of the language tag; a tag of "es-ES,en"
            // yields "es-ES", and a tag without commas is used whole.
            result.put("locale", AppConstants.getLanguageTag().split(",")[0]);
            result.put("texts", texts);
            return result.toString();
        };
        resolutionsHandler = (properties, properties1) -> handleResolutions(properties, properties1);
        batteryHandler = (properties, properties1) -> handleBattery(properties, properties1);
        flashHandler = (properties, properties1) -> handleFlash(properties, properties1);
        flashScreenHandler = (properties, properties1) -> handleFlashScreen(properties, properties1);
        audioBabyHandler = (properties, properties1) -> handleAudioBaby(properties, properties1);
        audioStreamHandler = (properties, properties1) -> handleAudioStream(properties, properties1);
        audioParentsHandler = (properties, properties1) -> handleAudioParents(properties, properties1);
        clientOnlineHandler = (properties, properties1) -> handleClientOnline(properties, properties1);
        offlineHandler = (properties, properties1) -> handleOffline(properties, properties1);
        clientOfflineHandler = (properties, properties1) -> handleClientOffline(properties, properties1);
        // Returns a fixed version string without request validation.
        versionHandler = (properties, properties1) -> "2.56";
        switchCameraHandler = (properties, properties1) -> handleSwitchCamera(properties, properties1);
        zoomHandler = (properties, properties1) -> handleZoom(properties, properties1);
        exposureHandler = (properties, properties1) -> handleExposure(properties, properties1);
        // Returns AppState.getLocalAddress without calling validateRequest.
        nameDeviceHandler = (properties, properties1) -> AppState.getLocalAddress();
        changeResolutionHandler = (properties, properties1) -> handleChangeResolution(properties, properties1);
        recordVideoHandler = (properties, properties1) -> handleRecordVideo(properties, properties1);
        downloadVideoHandler = (properties, properties1) -> handleDownloadVideo(properties, properties1);
        screenOnOffHandler = (properties, properties1) -> handleScreenOnOff(properties, properties1);
        powerOffHandler = (properties, properties1) -> handlePowerOff(properties, properties1);
        updatingImageHandler = (properties, properties1) -> handleUpdatingImage(properties, properties1);
        cameraOffHandler = (properties, properties1) -> handleCameraOff(properties, properties1);
        webStatusHandler = (properties, properties1) -> handleWebStatus(properties, properties1);
        statusHandler = (properties, properties1) -> handleStatus(properties, properties1);
        screenTemporalHandler = (properties, properties1) -> handleScreenTemporal(properties, properties1);
        lullabyStartStopHandler = (properties, properties1) -> handleLullabyStartStop(properties, properties1);
        lullabyPreviousHandler = (properties, properties1) -> handleLullabyPrevious(properties, properties1);
        lullabyNextHandler = (properties, properties1) -> handleLullabyNext(properties, properties1);
        lullabyVolumeHandler = (properties, properties1) -> handleLullabyVolume(properties, properties1);
        premiumHandler = (properties, properties1) -> handlePremium(properties, properties1);
        cameraOnHandler = (properties, properties1) -> handleCameraOn(properties, properties1);
        passwordCheckHandler = (properties, properties1) -> handlePasswordCheck(properties, properties1);
        // Answers without validateRequest, unlike most routes. The message string is attached only
        // when the password preference is on.
        passwordEnabledHandler = (properties, properties1) -> AppUtils.toJson2(AppPreferences.isPasswordEnabled()
                ? PasswordEnabledResponse.builder().status(PasswordEnabledStatus.YES)
                .message(AppUtils.getStringSafe(R.string.password_enabled_message)).build()
                : PasswordEnabledResponse.builder().status(PasswordEnabledStatus.NO).build());
        speedHandler = (properties, properties1) -> handleSpeed(properties, properties1);
        qualityHandler = (properties, properties1) -> handleQuality(properties, properties1);
        updateAppHandler = (properties, properties1) -> handleUpdateApp(properties, properties1);
        // Runs once per preview frame. It keeps each frame for one callback and returns the
        // previous array to the camera, so frames cycle through a small set of buffers.
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Once the activity is finishing, frames are ignored entirely: no buffer is
                // returned and the counter stops.
                if (!ServerActivity.this.isFinishing()) {
                    // A frozen frame keeps the previous lastFrame, so snapshots taken during a
                    // rotation or restart do not pick up a half-reconfigured image.
                    if (!frameFrozen) {
                        lastFrame = data;
                    }
                    if (!previewCallbackFailed) {
                        CameraController controller = cameraController;
                        if (controller != null && controller.getCamera() != null) {
                            try {
                                // Re-registers the callback and seeds it with one new buffer sized
                                // to the current frame. The held buffer is dropped because it may
                                // have a different size after a resolution change.
                                if (resetCallbackBuffer) {
                                    resetCallbackBuffer = false;
                                    callbackBuffer = null;
                                    cameraController.getCamera().setPreviewCallbackWithBuffer(ServerActivity.this.previewCallback);
                                    cameraController.getCamera().addCallbackBuffer(new byte[data.length]);
                                }
                                // Returns last frame's array to the camera before keeping the
                                // current one, so with a steady stream one array is always in
                                // flight and one is held here.
                                if (callbackBuffer != null) {
                                    cameraController.getCamera().addCallbackBuffer(callbackBuffer);
                                }
                                callbackBuffer = data;
                            } catch (NullPointerException e) {
                                CrashHandler.recordError(e);
                            } catch (Throwable e) {
                                previewCallbackFailed = true;
                                CrashHandler.recordError(e);
                            }
                        }
                    }
                    // Frame counter used to detect whether the camera is still delivering frames
                    if (frameCount == Integer.MAX_VALUE) {
                        // Wraps to 0 rather than overflowing to a negative value. A health sample
                        // that spans the wrap sees newFrames below frames and reports no progress
                        // for that one check.
                        frameCount = 0;
                    } else {
                        frameCount++;
                    }
                }
            }
        };
    }

    /**
     * Starts the cast manager 5 seconds later, and only when not in Wi‑Fi Direct mode, when
     * casting is enabled, and when none exists yet.
     */
    private void scheduleChromecastStart() {
        if (!AppState.isWifiDirect && chromecast == null && AppPreferences.isChromecastEnabled()) {
            runOnMainThreadDelayed(5000L, this::startChromecast);
        }
    }

    /**
     * Stops any previous scheduler first so only one periodic loop runs, and clears
     * ServerDiscovery.refreshNeeded before the first tick.
     */
    private void startScheduler() {
        stopScheduler();
        ServerDiscovery.refreshNeeded = false;
        scheduler = Executors.newScheduledThreadPool(1);
        Runnable runnable = this::runPeriodicTasks;
        // With fixed delay, the first tick runs 30 seconds after start. A tick that sleeps
        // (runPeriodicTasks can block for tens of seconds) pushes the next one back instead of
        // overlapping it.
        scheduler.scheduleWithFixedDelay(runnable, 30L, 30L, TimeUnit.SECONDS);
    }

    /**
     * Shuts down the current executor, interrupts any running tick with shutdownNow, and clears
     * the static field so startScheduler builds a new one.
     */
    private void stopScheduler() {
        ExecutorService current = ServerActivity.scheduler;
        if (current != null) {
            current.shutdown();
            ServerActivity.scheduler.shutdownNow();
            ServerActivity.scheduler = null;
        }
    }

    /**
     * Runs on a worker thread, from the debounced network callback and from each scheduler tick.
     * It compares fresh connectivity readings with the cached statics, reconnects or drops
     * DeviceSocket, and updates QR screens and status accordingly.
     */
    private void checkNetworkChanges() {
        try {
            // Waits 1.5 seconds before sampling, and then reads the local address into
            // AppState.currentNetworkType.
            ThreadPoolHelper.sleepMillis(1500L);
            AppState.currentNetworkType = LocalNetworkUtils.getLocalHostAddressString();
            boolean mobileConnected = WifiHelper.isCellularConnected();
            AppState.is4GConnected = mobileConnected;
            // Both change flags are computed against the cached values before those caches are
            // updated further down, so the branches below see the old state.
            boolean wifiChanged = WifiHelper.isVpnActive() != isWifiConnected;
            boolean mobileChanged = mobileConnected != isMobileConnected;
            // On any change, the info text is refreshed and the DeviceSocket connection is decided
            // from the new readings.
            if (wifiChanged || mobileChanged) {
                runOnUiThread(this::updateInfoText);
                // Example: isVpnActive false and no cellular means disconnect. Cellular without
                // active premium also means disconnect. Anything else, such as isVpnActive true or
                // premium on cellular, calls connect3.
                if (!WifiHelper.isVpnActive() && !mobileConnected) {
                    DeviceSocket.disconnect();
                } else if (!AppUtils.hasActivePremium() && mobileConnected) {
                    DeviceSocket.disconnect();
                } else {
                    DeviceSocket.connect3();
                }
            }
            // The Wi‑Fi branch runs only when isVpnActive flipped. It updates the cached flag and
            // crash key first so later steps see the new value.
            if (wifiChanged) {
                isWifiConnected = WifiHelper.isVpnActive();
                CrashHandler.setCustomValue("isWIFIConnected", "" + isWifiConnected);
                // On loss, QR screens that are open are recreated so they redraw for the new
                // state, and onWifiDisconnected runs on the main thread.
                if (!isWifiConnected) {
                    AppState.noWifi = true;
                    CustomActivity current = CrashHandler.currentActivity;
                    if (current instanceof QrCodeActivity) {
                        current.runOnUiThread(current::recreate);
                    }
                    CustomActivity currentUuid = CrashHandler.currentActivity;
                    if (currentUuid instanceof QrCodeUUIDActivity) {
                        currentUuid.runOnUiThread(currentUuid::recreate);
                    }
                    runOnMainThread(this::onWifiDisconnected);
                    // Prepends "|off" and the elapsed time to the existing key, so the newest
                    // transition comes first in the crash log value.
                    CrashHandler.setCustomValue("serverWiFiStatus", "|off " + AppUtils.formatElapsedEnglish(CrashHandler.screenStartTime)
                            + CrashHandler.getCustomValue("serverWiFiStatus"));
                } else {
                    AppState.noWifi = false;
                    CrashHandler.setCustomValue("serverWiFiStatus", "|on  " + AppUtils.formatElapsedEnglish(CrashHandler.screenStartTime)
                            + CrashHandler.getCustomValue("serverWiFiStatus"));
                    CrashHandler.appendExceptionLog("serverWiFiOn");
                    // On reconnect, the server address is refreshed before status is fetched, so
                    // InfoStatusTask and the QR URL use the current IP.
                    updateServerIp();
                    // Waits an extra 5 seconds before refreshing status when the last known info
                    // reported its IPv6 status as OPEN.
                    if (AppState.networkInfo4G != null
                            && DeviceConnectivityStatus.OPEN.equals(AppState.networkInfo4G.getIpv6Status())) {
                        ThreadPoolHelper.sleepMillis(5000L);
                        refreshInfoStatus();
                    } else {
                        refreshInfoStatus();
                    }
                    scheduleScreenOff();
                }
            }
            // In the cellular branch, gaining cellular refreshes status. Losing it hides the QR
            // code only when the last info was a G4 network that was not CLOSE and Wi‑Fi Direct is
            // off.
            if (mobileChanged) {
                isMobileConnected = mobileConnected;
                CrashHandler.setCustomValue("is4GConnected", "" + isMobileConnected);
                if (isMobileConnected) {
                    refreshInfoStatus();
                } else if (AppState.networkInfo4G != null && !AppState.isWifiDirect
                        && InfoStatus4G.Network.G4.equals(AppState.networkInfo4G.getNetwork())
                        && !InfoStatus4G.Status.CLOSE.equals(AppState.networkInfo4G.getStatus())) {
                    runOnMainThread(this::hideQrCode);
                }
                // Open QR screens are recreated on any cellular change, whichever way it went.
                CustomActivity current = CrashHandler.currentActivity;
                if (current instanceof QrCodeActivity) {
                    current.runOnUiThread(current::recreate);
                }
                CustomActivity currentUuid = CrashHandler.currentActivity;
                if (currentUuid instanceof QrCodeUUIDActivity) {
                    currentUuid.runOnUiThread(currentUuid::recreate);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Switches the layout for picture-in-picture. isInPictureInPicture always tracks the argument,
     * and wasInPictureInPicture is only ever set here, never cleared. Below API 26 only the flags
     * change.
     */
    private void updatePipLayout(boolean inPip) {
        this.isInPictureInPicture = inPip;
        // wasInPictureInPicture stays true until onResume clears it, so onResume knows not to
        // restart the camera.
        if (inPip) {
            wasInPictureInPicture = true;
        }
        try {
            // PIP window APIs exist only from API 26, so view changes are limited to those
            // versions.
            if (Build.VERSION.SDK_INT >= 26) {
                if (inPip) {
                    destroyAds();
                    cameraContainer.setVisibility(View.GONE);
                    leftControls.setVisibility(View.GONE);
                    rightControls.setVisibility(View.GONE);
                    resumeTextView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (cameraController != null) {
                        // Entering PIP hides every overlay and, 500 ms later, re-applies the
                        // camera orientation and aspect ratio for the small window.
                        ThreadPoolHelper.executeDelayed(500L, this::enterPipCamera);
                    }
                    return;
                }
                // Returning from PIP makes this activity the current one for CrashHandler again.
                CrashHandler.currentActivity = this;
                cameraContainer.setVisibility(View.VISIBLE);
                // Side controls stay hidden while the camera is stopped, matching showControls.
                if (isCameraStopped()) {
                    leftControls.setVisibility(View.GONE);
                    rightControls.setVisibility(View.GONE);
                } else {
                    leftControls.setVisibility(View.VISIBLE);
                    rightControls.setVisibility(View.VISIBLE);
                }
                resumeTextView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                // Ads, destroyed on entering PIP, come back 1.5 seconds after leaving it.
                runOnMainThreadDelayed(1500L, this::resumeAds);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Typical route handler: AppUtils.validateRequest runs first, and if it throws, nothing else
     * happens and the exception propagates to the server; otherwise the action's result is
     * serialized with AppUtils.toJson2.
     */
    public final String handlePowerOff(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(PowerOffAction.powerOff(this));
    }

    /**
     * Only user drags apply brightness, and it is floored at 10, so a slider value of 3 sets
     * brightness 10. Programmatic changes are ignored.
     */
    public final void onBrightnessChanged(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            ScreenControls.setScreenBrightness(this, Math.max((int) value, 10));
        }
    }

    /**
     * Compares the freshly measured display rotation with the one CameraController last applied,
     * and reloads the camera on a worker thread only when they differ.
     */
    public final void restartCameraIfRotated() {
        if (cameraController != null && ScreenUtils.refreshRotation(this) != cameraController.getDisplayRotation()) {
            ThreadPoolHelper.submitTask(this::reloadCamera);
        }
    }

    /**
     * Polled by clients. It records the request time in AppState.lastAlertMillis, which drives the
     * idle, screen-off, client-clearing and auto-off timers in runPeriodicTasks, and clears noWifi
     * because a request just arrived.
     */
    public final String handleUpdatingImage(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        AppState.lastAlertMillis = System.currentTimeMillis();
        AppState.noWifi = false;
        // The status snapshot is logged at most once per 60 seconds, since this route is polled
        // often.
        if (AppUtils.isOlderThanSeconds(lastStatusLog, 60)) {
            lastStatusLog = AppState.lastAlertMillis;
            CrashHandler.setCustomValue("aa_status_server", AppUtils.toJson2(WebStatusFactory.buildInfoStatus(this, true, properties)));
            CrashHandler.setCustomValue("aa_status_time", "-");
        }
        // Blocks for 1.5 to 4 seconds inside isCameraWorking, so the reply is delayed by that
        // much.
        return getCameraStatus();
    }

    public final void logServerStatus() {
        WebStatusFactory.buildInfoStatus(this, true, new Properties());
    }

    /**
     * Records in preferences which server screen is active, or the empty string when it closes
     * (called from releaseResources).
     */
    public final void registerServerActivity(boolean register) {
        if (register) {
            AppPreferences.setActiveServer(AppState.isWifiDirect ? "ServerActivity WifiDirect" : "ServerActivity");
            return;
        }
        AppPreferences.setActiveServer("");
    }

    public final String handleCameraOff(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraToggle.cameraOff(this));
    }

    /**
     * Starts the shared stream setup on a worker thread (submitted from onCreate).
     */
    public final void runStartupChecks() {
        ServerStreams.initServer(this);
    }

    /**
     * Shows the overlay controls that match the current mode: the QR image normally, or the
     * hotspot help button in Wi‑Fi Direct when an SSID is known. Camera controls appear only while
     * preview is enabled, and the rotate button only when orientation is not locked.
     */
    public void showControls() {
        try {
            if (!AppState.isWifiDirect) {
                qrImageView.setVisibility(View.VISIBLE);
            } else if (hotspotSsid != null) {
                hotspotHelpButton.setVisibility(View.VISIBLE);
            }
            infoTextView.setVisibility(View.VISIBLE);
            if (!cameraController.isPreviewDisabled()) {
                leftControls.setVisibility(View.VISIBLE);
                rightControls.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
            }
            if (!orientationLocked) {
                rotateButton.setVisibility(View.VISIBLE);
            }
            lullabyButton.setVisibility(View.VISIBLE);
            // Re-applies the PIP layout afterwards so controls made visible above are hidden again
            // if the window is in PIP.
            updatePipLayout(isInPictureInPicture);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * A "fast" request property, when present, makes buildWebStatus produce its quick variant.
     */
    public final String handleWebStatus(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(WebStatusFactory.buildWebStatus(this, properties.getProperty("fast") != null, properties));
    }

    public final void showMobileDataDialog() {
        ServerDialogs.showServerDialog(this, true);
    }

    /**
     * Rebuilds the connected-devices banner from AppState's client names. It can run on any
     * thread, since UI changes are posted. It also switches orientation when a cast device
     * connects or disconnects.
     */
    public void updateClients() {
        try {
            if (isFinishing()) {
                return;
            }
            String devices = getConnectedDevicesList();
            CrashHandler.setCustomValue("devicesClients", devices);
            // No clients left closes all connections and hides the banner.
            if (devices.isEmpty()) {
                AppState.closeAllConnections();
                runOnMainThread(this::hideClients);
            } else {
                // The list is joined with " | ", so the number of parts picks the plural form:
                // "Phone | Tablet" gives 2.
                int length = devices.split(" \\| ").length;
                String quantityString = getResources().getQuantityString(R.plurals.connected_devices, length, devices);
                runOnMainThread(() -> showClients(quantityString));
            }
            // Orientation is switched only on transitions: the first list containing a cast device
            // requests landscape-mode orientation 6, and its disappearance restores the normal
            // orientation.
            if (!chromecastConnected && devices.contains("Chromecast")) {
                runOnUiThread(this::setChromecastOrientation);
            }
            if (chromecastConnected && !devices.contains("Chromecast")) {
                runOnUiThread(this::resetOrientation);
            }
            chromecastConnected = devices.contains("Chromecast");
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Does not call validateRequest. It stores the serialized status in the crash keys before
     * returning it.
     */
    public final String handleStatus(Properties properties, Properties properties1) throws Exception {
        String status = AppUtils.toJson2(StatusBuilder.buildInfoStatus(this, properties.getProperty("fast") != null, properties));
        CrashHandler.setCustomValue("aa_status_server", status);
        CrashHandler.setCustomValue("aa_status_time", " ");
        return status;
    }

    public final void pauseCamera() {
        CameraToggle.cameraOff(this);
    }

    /**
     * Wi‑Fi Direct shows a label, frequency band and optional peer device name, and sets up
     * hotspot help once credentials exist. Otherwise the text is cleared and the network info
     * button is shown only when a local address is found.
     */
    public void updateInfoText() {
        try {
            TextView infoText = this.infoTextView;
            if (infoText == null) {
                return;
            }
            // Wi‑Fi Direct example: name "Pixel" at 5180 MHz gives the Wi‑Fi Direct label, then "
            // (5 GHz)", then a newline and "Pixel".
            if (AppState.isWifiDirect) {
                String text = wifiDirectDeviceName == null
                        ? AppUtils.getStringSafe(R.string.wifi_direct) + getWifiFrequencyText()
                        : AppUtils.getStringSafe(R.string.wifi_direct) + getWifiFrequencyText() + "\n" + wifiDirectDeviceName;
                String ssid = ServerActivity.hotspotSsid;
                if (ssid != null && !ssid.isEmpty()) {
                    String password = ServerActivity.hotspotPassword;
                    // The GONE check makes the listener and hotspot QR load happen once, not on
                    // every refresh.
                    if (password != null && !password.isEmpty() && hotspotHelpButton.getVisibility() == View.GONE) {
                        hotspotHelpButton.setVisibility(View.VISIBLE);
                        hotspotHelpButton.setOnClickListener(this::onHotspotHelpClick);
                        loadHotspotQrCode();
                    }
                }
                this.infoTextView.setText(text);
                this.infoTextView.setOnClickListener(this::onWifiDirectInfoClick);
                return;
            }
            // Outside Wi‑Fi Direct the info text stays empty and the QR layout background becomes
            // transparent.
            infoText.setText("");
            qrLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            // Also caches the current local address in AppState.currentNetworkType as a side
            // effect.
            boolean empty = TextUtils.isEmpty(AppState.currentNetworkType = LocalNetworkUtils.getLocalHostAddressString());
            View view = networkInfoButton;
            if (!empty) {
                view.setVisibility(View.VISIBLE);
                return;
            }
            view.setVisibility(View.GONE);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public final String handleScreenTemporal(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        ScreenController.stopActivity(this);
        return "OK";
    }

    public final void stopRecording() {
        RecordingController.stop(this, false);
    }

    /**
     * Schedules the tutorial 1 second later, only outside Wi‑Fi Direct, not during a permission
     * request, with no stored client UUID, not yet shown, and enabled in TutorialHelper.
     */
    public final void showTutorialIfNeeded() {
        if (!AppState.isWifiDirect && !requestingPermissions && AppPreferences.getClientUuid().isEmpty()
                && !AppPreferences.isTutorialShown() && TutorialHelper.tutorialEnabled) {
            runOnMainThreadDelayed(1000L, this::showTutorial);
        }
    }

    public final String handleLullabyStartStop(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(LullabyController.toggleStartStop(this));
    }

    /**
     * Run 1 second after leaving PIP (checkRotationLater runs 3 seconds after); each reloads the
     * camera only if refreshDisplayState returns true and the rotation changed.
     */
    public final void checkRotationAfterPip() {
        if (ScreenUtils.refreshDisplayState()) {
            restartCameraIfRotated();
        }
    }

    public final String handleLullabyPrevious(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(LullabyController.playPrevious(this));
    }

    public final void checkRotationLater() {
        if (ScreenUtils.refreshDisplayState()) {
            restartCameraIfRotated();
        }
    }

    /**
     * Returns the camera controller's resolutions list as JSON.
     */
    public final String handleResolutions(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(cameraController.getResolutions());
    }

    public final void onPermissionSettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Runs verifyCamera on a worker thread, because it sleeps for several seconds.
     */
    public void checkCameraWorking() {
        ThreadPoolHelper.submitTask(this::verifyCamera);
    }

    public final String handleLullabyNext(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(LullabyController.playNext(this));
    }

    public final void onAudioSettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Starts or reuses the HTTP servers, registers routes, and makes sure the event server and
     * AudioParentPlayer exist. It returns false only when an unexpected failure escapes, which
     * lets runPeriodicTasks retry.
     */
    public final boolean startWebServers(boolean restart) {
        try {
            // Servers are rebuilt only on the first call or when restart is true; otherwise only
            // route registration and the helpers below run.
            if (AppState.auxServerOne == null || restart) {
                AppState.stopAuxServers();
                int port = AppPreferences.getPort();
                // The configured port is skipped when it is 8443 or 6060, since those are the
                // fixed ports of the other two servers.
                if (port != 8443 && port != 6060) {
                    try {
                        AppState.auxServerOne = new AssetHttpServer(AppPreferences.getPort(), getApplicationContext(), this);
                        AppUtils.setPort(0);
                    } catch (Throwable e) {
                        // If binding the configured port throws, the server on 6060 is created
                        // here and the port is set to 6060, so QR URLs built from the port point
                        // at a server that exists.
                        AppState.auxServerTwo = new AssetHttpServer(6060, getApplicationContext(), this);
                        AppUtils.setPort(6060);
                    }
                }
                try {
                    // A server on 6060 is always attempted if absent; failure is ignored and only
                    // leaves auxServerTwo null.
                    if (AppState.auxServerTwo == null) {
                        AppState.auxServerTwo = new AssetHttpServer(6060, getApplicationContext(), this);
                    }
                } catch (Throwable e) {}
                // The server on 8443 is started on a worker thread through startSecureServer.
                ThreadPoolHelper.submitTask(this::startSecureServer);
            }
            // Routes are registered on every call, including the non-restart path; registerRoutes
            // ignores a null server.
            registerRoutes(AppState.auxServerOne);
            registerRoutes(AppState.auxServerTwo);
            // The event server is created once and restarted whenever it is not running.
            ClientEventServer events = AppState.clientEventServer;
            if (events == null) {
                events = new ClientEventServer();
                AppState.clientEventServer = events;
            }
            if (!events.isRunning()) {
                AppState.clientEventServer.start();
            }
            // The existing AudioParentPlayer is reused and given this activity's current handler.
            AudioParentPlayer parentsAudio = AppState.hotspotService;
            if (parentsAudio == null) {
                AppState.hotspotService = new AudioParentPlayer(handler);
            } else {
                parentsAudio.setHandler(handler);
            }
            return true;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            return false;
        }
    }

    /**
     * Reads the volume from the request properties mapped to LullabyRequest.
     */
    public final String handleLullabyVolume(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(LullabyController.changeVolume(AppUtils.fromJsonProperties(properties, LullabyRequest.class).getVolume()));
    }

    public final void onCameraSettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Runs without validateRequest and passes the parsed PremiumRequest to PremiumActivator.
     */
    public final String handlePremium(Properties properties, Properties properties1) throws Exception {
        return AppUtils.toJson2(PremiumActivator.activatePremium(this, AppUtils.fromJsonProperties(properties, PremiumRequest.class)));
    }

    public final void onNotificationSettingsClick(View view) {
        PermissionUtils.openNotificationSettings(this);
    }

    /**
     * Throttled to once per 10 seconds through lastScreenOffTime, and only when the remote-config
     * switch is on. The actual work runs on the UI thread.
     */
    public void scheduleScreenOff() {
        if (RemoteConfigHelper.isEnableTurnOnScreenOnForError() && AppUtils.isOlderThanSeconds(lastScreenOffTime, 10)) {
            runOnUiThread(this::turnOffScreenForNetwork);
        }
    }

    public final String handleCameraOn(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraToggle.cameraOn(this));
    }

    public final void turnOffScreen() {
        ScreenUtils.clearWakeFlags(this);
    }

    /**
     * Unregisters whichever listener was registered and nulls the static. Errors while
     * unregistering are swallowed so a second release does not throw.
     */
    public final void unregisterNetworkListeners() {
        CustomBroadcastReceiver receiver = ServerActivity.wifiDirectReceiver;
        if (receiver != null) {
            try {
                receiver.release();
                // The receiver was registered on the application context, so it is unregistered
                // from the same context.
                getApplicationContext().unregisterReceiver(ServerActivity.wifiDirectReceiver);
            } catch (Throwable e) {}
            ServerActivity.wifiDirectReceiver = null;
        }
        // The network callback is nulled even if unregistering failed, so registerNetworkListeners
        // can register a new one.
        if (networkCallback != null) {
            try {
                ConnectivityManager manager = SystemServices.getConnectivityManager();
                if (manager != null) {
                    manager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Throwable e) {}
            networkCallback = null;
        }
    }

    /**
     * Runs without validateRequest, since it is the route that checks the password itself.
     */
    public final String handlePasswordCheck(Properties properties, Properties properties1) throws Exception {
        return AppUtils.toJson2(PasswordVerifier.verifyPassword(this, AppUtils.fromJsonProperties(properties, PasswordRequest.class).getPassword()));
    }

    /**
     * If refreshDisplayState returns true it only keeps the screen awake; otherwise it wakes and
     * unlocks the screen.
     */
    public final void restoreScreen() {
        if (ScreenUtils.refreshDisplayState()) {
            ScreenUtils.wakeAndKeepAwake(this);
            return;
        }
        ScreenUtils.wakeScreenAndUnlock(this);
    }

    public void updateLullabyState() {
        runOnMainThread(this::updateLullabyButton);
    }

    /**
     * Parses a CameraSpeedRequest and returns CameraSpeedCommand's result as JSON.
     */
    public final String handleSpeed(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraSpeedCommand.execute(AppUtils.fromJsonProperties(properties, CameraSpeedRequest.class)));
    }

    public final void pauseCameraOnStop() {
        CameraToggle.cameraOff(this);
    }

    /**
     * Updates the PIP window aspect ratio (9:16 when portrait, 16:9 otherwise) on API 26+ while
     * not finishing; failures are only logged.
     */
    public void updatePipParams(boolean portrait) {
        try {
            if (!isFinishing() && Build.VERSION.SDK_INT >= 26) {
                setPictureInPictureParams(PictureInPictureBuilders.newBuilder().setAspectRatio(getPipAspectRatio(portrait)).build());
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public final String handleQuality(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraQualityHandler.setQuality(AppUtils.fromJsonProperties(properties, CameraQualityRequest.class)));
    }

    public final void pauseCameraOnLeave() {
        CameraToggle.cameraOff(this);
    }

    /**
     * Returns "" when the camera is stopped, "OK" when frames advanced during the sample, and "KO"
     * otherwise. It blocks for the sampling time, so it must not be called on the UI thread.
     */
    public String getCameraStatus() {
        if (isCameraStopped()) {
            return "";
        }
        if (isCameraWorking()) {
            return "OK";
        }
        return "KO";
    }

    /**
     * Runs without validateRequest and returns "" at once; the update check happens later on the
     * UI thread.
     */
    public final String handleUpdateApp(Properties properties, Properties properties1) throws Exception {
        runOnUiThread(this::checkForUpdate);
        return "";
    }

    public final void pauseCameraFromButton() {
        CameraToggle.cameraOff(this);
    }

    /**
     * Returns BatteryState's string directly rather than wrapping it with toJson2.
     */
    public final String handleBattery(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return BatteryState.getBattery(this, false);
    }

    /**
     * Stops the recording first, then detaches the preview callback and releases the camera, so
     * the recorder is done before the camera goes away.
     */
    public final void stopRecordingAndRelease() {
        RecordingController.stop(this, false);
        CameraController controller = cameraController;
        if (controller != null) {
            controller.applyPreviewCallback(null);
            cameraController.releaseCamera();
        }
    }

    /**
     * Outside Wi‑Fi Direct this starts InfoStatusTask. In Wi‑Fi Direct a plain worker fetches the
     * 4G status, and a null result keeps the previous AppState.networkInfo4G.
     */
    public final void refreshInfoStatus() {
        if (!AppState.isWifiDirect) {
            startInfoStatusTask();
            return;
        }
        ThreadPoolHelper.submitTask(() -> {
            InfoStatus4G info = ServerDiscovery.fetchStatus4G(false);
            if (info != null) {
                AppState.networkInfo4G = info;
            }
        });
    }

    public final String handleFlash(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(FlashActions.toggleFlash(this));
    }

    public final void releaseCamera() {
        cameraController.applyPreviewCallback(null);
        cameraController.releaseCamera();
    }

    /**
     * Starts InfoStatusTask unless one is running. The flag is set before submitting, and reset
     * here only if submitting throws.
     */
    public final void startInfoStatusTask() {
        try {
            if (!infoStatusRunning) {
                infoStatusRunning = true;
                new InfoStatusTask().executeOnExecutor(ThreadPoolHelper.getExecutor(), new Void[0]);
            }
        } catch (Throwable e) {
            infoStatusRunning = false;
        }
    }

    public final String handleFlashScreen(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(FlashActions.toggleFlashScreen(this));
    }

    public final void releaseChromecast() {
        chromecast.removeCastStateListener();
        chromecast.disconnectCast();
    }

    /**
     * Runs the deferred action only when neither screen panel is visible, and clears it so it runs
     * once.
     */
    public void runPendingTask() {
        if (pendingRunnable != null && !ScreenControls.isPanelVisible() && !ScreenControls.isControlsVisible()) {
            runOnUiThread(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public final String handleAudioBaby(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(AudioBabyHandler.handleAudioBaby(this, AppUtils.fromJsonProperties(properties, AudioBabyRequest.class)));
    }

    /**
     * Reapplies display orientation unless the camera is stopped or restarting, with frameFrozen
     * set so the old frame is served meanwhile.
     */
    public final void reloadCamera() {
        if (!isCameraStopped() && !cameraRestarting) {
            frameFrozen = true;
            cameraController.updateDisplayOrientation(true);
            frameFrozen = true;
        }
    }

    /**
     * Sleeps and compares frame counters to decide whether the camera still delivers frames; a
     * caller blocks for 1.5 seconds, or 4 seconds while recording.
     */
    public boolean isCameraWorking() {
        int frames = this.frameCount;
        int secondaryFrames = this.secondaryFrameCount;
        // Recording gets a longer window, 4 seconds instead of 1.5.
        if (RecordingState.recording) {
            ThreadPoolHelper.sleepMillis(4000L);
        } else {
            ThreadPoolHelper.sleepMillis(1500L);
        }
        int newFrames = this.frameCount;
        int newSecondaryFrames = this.secondaryFrameCount;
        // Working when either counter advanced by more than two frames during the wait
        boolean working = (frames != newFrames && newFrames > frames + 2)
                || (secondaryFrames != newSecondaryFrames && newSecondaryFrames > secondaryFrames + 2);
        // Needs more than two new frames on either counter: 100 rising to 140 is working, 100
        // rising to 102 is not.
        if (!working) {
            cameraWorking = false;
            return false;
        }
        // A recovery from not working to working posts UPDATE_INFO_STATUS so clients refresh their
        // status.
        if (!cameraWorking) {
            requestInfoStatusUpdate();
        }
        cameraWorking = true;
        return true;
    }

    public final InputStream handleAudioStream(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AudioStreamCommand.open(this, properties);
    }

    /**
     * Clears and hides the devices banner and hides the cast-audio button.
     */
    public final void hideClients() {
        devicesTextView.setText("");
        devicesLayout.setVisibility(View.GONE);
        View view = castAudioButton;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public final String handleAudioParents(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(AudioParentsController.handleAudioParents(AppUtils.fromJsonProperties(properties, AudioParentsRequest.class), false));
    }

    /**
     * Shows the device list. The cast-audio button is hidden when no cast device is listed, and
     * shown only when chromecastConnected is already true. Any clients snackbar is dismissed.
     */
    public final void showClients(String text) {
        devicesTextView.setText(text);
        devicesLayout.setVisibility(View.VISIBLE);
        if (castAudioButton != null) {
            if (!text.contains("Chromecast")) {
                castAudioButton.setVisibility(View.GONE);
            } else if (chromecastConnected) {
                castAudioButton.setVisibility(View.VISIBLE);
            }
        }
        clientsSnackbar = SnackbarHelper.dismissSafely(this, clientsSnackbar);
    }

    /**
     * Registers exactly one of two listeners depending on mode. Each is created only when its
     * static is null, so calling this again does not add a duplicate.
     */
    public final void registerNetworkListeners() {
        try {
            // In Wi‑Fi Direct, a broadcast with a "nameDeviceServer" extra updates the peer device
            // name shown in the info text.
            if (AppState.isWifiDirect) {
                if (wifiDirectReceiver == null) {
                    wifiDirectReceiver = new CustomBroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (!isDisabled() && intent.getExtras() != null) {
                                ServerActivity.this.wifiDirectDeviceName = intent.getExtras().getString("nameDeviceServer");
                                ServerActivity.this.updateInfoText();
                            }
                        }
                    };
                    // Registered on the application context with RECEIVER_EXPORTED, so it can
                    // receive this action from other senders; unregisterNetworkListeners uses the
                    // same context.
                    ContextCompat.registerReceiver(getApplicationContext(), wifiDirectReceiver,
                            new IntentFilter("com.obmevia.babycam.wifiDirect.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION"),
                            ContextCompat.RECEIVER_EXPORTED);
                }
            } else if (networkCallback == null) {
                // Outside Wi‑Fi Direct, every network appearing or being lost triggers
                // checkNetworkChanges on a worker thread.
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    public final void onNetworkChanged() {
                        // Debounce: events within 1 second of the last handled one are dropped, so
                        // a burst of onAvailable/onLost calls runs checkNetworkChanges once.
                        if (AppUtils.isOlderThanSeconds(lastNetworkChange, 1)) {
                            lastNetworkChange = System.currentTimeMillis();
                            ThreadPoolHelper.submitTask(ServerActivity.this::checkNetworkChanges);
                        }
                    }

                    @Override
                    public void onAvailable(Network network) {
                        onNetworkChanged();
                    }

                    @Override
                    public void onLost(Network network) {
                        onNetworkChanged();
                    }
                };
                ConnectivityManager manager = SystemServices.getConnectivityManager();
                if (manager != null) {
                    // An empty NetworkRequest matches every network, so changes on any transport
                    // are reported.
                    manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public final void onBatteryRetryClick(View view) {
        BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
    }

    public final void setChromecastOrientation() {
        setOrientationSafely(6);
    }

    /**
     * Regenerates the QR code outside Wi‑Fi Direct. The image view is looked up again and its
     * click handler reset on every call.
     */
    public final void loadQrCode(boolean firstLoad, boolean useUuid) {
        try {
            if (!AppState.isWifiDirect) {
                (qrImageView = findViewById(R.id.qr_image)).setOnClickListener(this::onQrClick);
                // Skips regeneration only when a UUID QR is wanted and that exact UUID URL is
                // already shown and visible; any other case starts a new QrCodeTask.
                if (!useUuid || !AppPreferences.getUuidUrl().equals(qrImageView.getTag()) || qrImageView.getVisibility() != View.VISIBLE) {
                    new QrCodeTask(firstLoad, useUuid).executeOnExecutor(ThreadPoolHelper.getExecutor(), new Void[0]);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public final void onBatterySettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Uses orientation mode 0 when orientation is not locked and mode 4 when it is.
     */
    public final void resetOrientation() {
        if (!orientationLocked) {
            setOrientationSafely(0);
            return;
        }
        setOrientationSafely(4);
    }

    /**
     * In Wi‑Fi Direct, rebinds the QR image to open the hotspot QR screen and builds the hotspot
     * QR in the background.
     */
    public final void loadHotspotQrCode() {
        try {
            if (AppState.isWifiDirect) {
                (qrImageView = findViewById(R.id.qr_image)).setOnClickListener(this::onHotspotQrClick);
                new HotspotQrTask().executeOnExecutor(ThreadPoolHelper.getExecutor(), new Void[0]);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Does nothing when the battery prompt can be skipped. Otherwise it shows a 10-second snackbar
     * whose action depends on timing.
     */
    public final void checkBatteryOptimization() {
        if (!BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
            // If the last prompt was more than 1 second ago, the action retries the system prompt;
            // if it was just shown, the action opens app settings instead.
            if (AppUtils.isOlderThanSeconds(BatteryOptimizationHelper.lastPromptTime, 1)) {
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.battery) + " - " + AppUtils.getStringSafe(R.string.battery_optimization_required),
                        AppUtils.getStringSafe(R.string.retry), 10000, this::onBatteryRetryClick);
                return;
            }
            showActionSnackbarTimed(AppUtils.getStringSafe(R.string.battery_optimization_required), AppUtils.getStringSafe(R.string.settings), 10000,
                    this::onBatterySettingsClick);
        }
    }

    /**
     * Marks a child screen as opening so the coming onUserLeaveHint does not enter PIP.
     */
    public final void onHotspotHelpClick(View view) {
        openingChildActivity = true;
        startActivityChecked(WiFiDirectHotspotHelp.class);
    }

    /**
     * CameraController failure callback; it shows the camera error and turns the camera off, on
     * the main thread.
     */
    @Override
    public void onFailure() {
        runOnMainThread(this::showCameraError);
    }

    /**
     * Logs a different init event depending on whether this is the Wi‑Fi Direct server.
     */
    public final void logInitEvent() {
        if (AppState.isWifiDirect) {
            UtilsFirebaseEvent.initServerActivityWiFiDirect();
            return;
        }
        UtilsFirebaseEvent.initServerActivity();
    }

    public final void resetBackPressed() {
        backPressedOnce = false;
    }

    public final void onWifiDirectInfoClick(View view) {
        SettingsDialogHelper.showSettingsDialog(this);
    }

    /**
     * CameraController success callback. It clears the error, samples camera health on a worker
     * thread, refreshes parameters, and enables the sliders only when parameters are available.
     */
    @Override
    public void onSuccess() {
        runOnMainThread(this::dismissCameraError);
        // The health sample runs only for its side effect on cameraWorking (and the status update
        // on recovery); the result is discarded.
        ThreadPoolHelper.submitTask(this::isCameraWorking);
        CameraController controller = cameraController;
        if (controller != null) {
            controller.refreshParameters();
        }
        CameraController current = cameraController;
        // Zoom and exposure sliders need camera parameters, so they stay disabled when none are
        // available.
        if (current != null && current.getParameters() != null) {
            runOnMainThread(this::enableSliders);
        } else {
            runOnMainThread(this::disableSliders);
        }
        if (surfaceView != null) {
            runOnUiThread(this::setupSurfaceListeners);
        }
    }

    /**
     * Closing always happens on the main thread; openMain chooses whether the start screen reopens
     * afterwards.
     */
    public void finishServer(boolean openMain) {
        runOnMainThread(() -> closeServer(openMain));
    }

    public final void finishAfterAd() {
        finishServer(true);
    }

    public final void showTutorial() {
        TutorialHelper.showTutorial(this);
    }

    /**
     * Touching the black-screen panel hides it.
     */
    public void blackScreenOfTouchingScreen(View view) {
        ScreenControls.setPanelVisible(this, false);
    }

    /**
     * Joins connected client names with " | ". The web-client name is added only once, however
     * many web clients are connected. Returns "" when there are none.
     */
    public String getConnectedDevicesList() {
        Map<String, String> clientNames = AppState.getClientNames();
        StringBuilder builder = new StringBuilder();
        for (String name : clientNames.values()) {
            // Names like "Web, Phone, Web" (all web clients) give "Web | Phone"; the duplicate
            // check uses contains on the text built so far.
            if ("BabyCam Web".equals(name)) {
                if (!builder.toString().contains("BabyCam Web")) {
                    builder.append(name);
                    builder.append(" | ");
                }
                continue;
            }
            builder.append(name);
            builder.append(" | ");
        }
        String result = builder.toString();
        // Removes the trailing three-character separator: "A | B | " becomes "A | B".
        if (result.length() > 3) {
            return result.substring(0, result.length() - 3);
        }
        return "";
    }

    /**
     * Shows the error for 10 seconds and turns the camera off, so the stopped-camera UI and checks
     * take over.
     */
    public final void showCameraError() {
        cameraErrorSnackbar = showTimedSnackbar(AppUtils.getStringSafe(R.string.camera_error), 10000);
        CameraToggle.cameraOff(this);
    }

    /**
     * Creates the cast manager once, if not finishing. When the cast services check fails, casting
     * is disabled in preferences instead.
     */
    public final void startChromecast() {
        if (!isFinishing() && chromecast == null) {
            if (AppUtils.checkPlayServicesForCast(this)) {
                findViewById(R.id.cast_placeholder).setVisibility(View.GONE);
                (chromecast = new ChromecastManager(this, null, serverIp)).initCast();
                chromecast.registerRouteCallback();
                return;
            }
            AppPreferences.setChromecastEnabled(false);
        }
    }

    /**
     * Returns a 9:16 ratio for portrait and 16:9 otherwise; below API 26 it returns null, and
     * callers only use it on 26+.
     */
    public final Rational getPipAspectRatio(boolean portrait) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (portrait) {
                return new Rational(1080, 1920);
            }
            return new Rational(1920, 1080);
        }
        return null;
    }

    /**
     * Acts only with more than one camera and the camera running. It shows a hint on the first tap
     * while not recording, then only calls restartCameraIfRotated.
     */
    public final void onSurfaceClick(View view) {
        if (!isCameraStopped() && cameraController.getCameraCount() > 1) {
            if (!RecordingState.recording && ++switchCameraCount <= 1) {
                showSnackbar(AppUtils.getStringSafe(R.string.camera_switch_hint));
            }
            restartCameraIfRotated();
        }
    }

    public final void reloadBanner() {
        reloadAds();
    }

    /**
     * Any touch resets the idle counter, which keeps the auto black screen and cast cleanup in
     * runPeriodicTasks from firing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        idleTicks = 0;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Maps a frequency in MHz to a band label: 2412 gives " (2,4 GHz)", 5180 gives " (5 GHz)",
     * 5955 gives " (6 GHz)"; 0 asks WifiHelper instead.
     */
    public final String getWifiFrequencyText() {
        int frequency = ServerActivity.wifiFrequency;
        if (frequency == 0) {
            return WifiHelper.getCurrentBandLabel();
        }
        if (frequency >= 5925) {
            return " (6 GHz)";
        }
        if (frequency >= 4900) {
            return " (5 GHz)";
        }
        return " (2,4 GHz)";
    }

    /**
     * Zoom 0 and exposure 50 are the same neutral values that enableSliders and disableSliders
     * set.
     */
    public final void resetCameraSettings() {
        ZoomController2.applyZoom(this, 0);
        ExposureCommands.handleExposure(this, 50);
    }

    public final void loadBannerIfNeeded() {
        if (!isBannerLoaded()) {
            resumeAds();
        }
    }

    /**
     * Refreshes serverIp from the current local address. Returns true only when the address
     * changed; callers use that to know a new QR or cast URL is needed.
     */
    public final boolean updateServerIp() {
        String ip = LocalNetworkUtils.getLocalHostAddressString();
        // No address means Wi‑Fi is treated as disconnected.
        if (ip == null) {
            isWifiConnected = false;
            return false;
        }
        if (ip.equals(serverIp)) {
            return false;
        }
        // A new address invalidates the UPnP result, so InfoStatusTask checks ports again.
        upnpOpened = false;
        // The first address found is stored without touching the cast manager; later changes are
        // also pushed to it.
        if (serverIp == null) {
            serverIp = ip;
            return true;
        }
        serverIp = ip;
        ChromecastManager cast = chromecast;
        if (cast != null) {
            cast.setServerIp(ip);
        }
        return true;
    }

    /**
     * Long press resets zoom and exposure on a worker thread and sets the sliders to match, under
     * the same multi-camera condition as a tap but not while recording. It always consumes the
     * event.
     */
    public final boolean onSurfaceLongClick(View view) {
        try {
            if (!isCameraStopped() && cameraController.getCameraCount() > 1 && !RecordingState.recording) {
                ThreadPoolHelper.submitTask(this::resetCameraSettings);
                zoomSlider.setValue(0.0F);
                exposureSlider.setValue(50.0F);
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return true;
    }

    public final void showWifiDirectWarning() {
        MessageDialogHelper.showMessageDialog(this, "\u26a0\ufe0f " + AppUtils.getStringSafe(R.string.wifi_direct),
                AppUtils.getStringSafe(R.string.wifi_direct_unavailable_with_wifi), null);
    }

    public void flashScreenOfTouchingScreen(View view) {
        ScreenControls.setControlsVisible(this, false);
    }

    /**
     * Hides the QR image and clears the info text and QR background; the QR becomes visible again
     * through loadQrCode or showControls.
     */
    public final void hideQrCode() {
        ImageView qrImage = this.qrImageView;
        if (qrImage != null) {
            qrImage.setVisibility(View.GONE);
        }
        infoTextView.setText("");
        qrLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    public final void setupSurfaceListeners() {
        surfaceView.setOnClickListener(this::onSurfaceClick);
        surfaceView.setOnLongClickListener(this::onSurfaceLongClick);
    }

    /**
     * Drops all client connections and redraws the devices banner (from the 10-minute idle path in
     * runPeriodicTasks).
     */
    public final void clearClientsAndUpdate() {
        AppState.closeAllConnections();
        updateClients();
    }

    /**
     * Treats a missing controller the same as a disabled preview, so every caller can use this
     * without a null check.
     */
    public boolean isCameraStopped() {
        CameraController controller = cameraController;
        return controller == null || controller.isPreviewDisabled();
    }

    public final void dismissCameraError() {
        SnackbarHelper.dismissSafely(this, cameraErrorSnackbar);
    }

    /**
     * Tells the user the camera was turned off automatically, including the configured minute
     * count in its plural form.
     */
    public final void showAutoOffDialog() {
        DialogHelper.showWarningDialog(this, AppUtils.formatString(R.string.auto_off_camera,
                AppUtils.getPlural(R.plurals.minutes, AppPreferences.getAutoOffMinutes(), AppUtils.formatCount(AppPreferences.getAutoOffMinutes()))), null);
    }

    public boolean isRecordingVideo() {
        return RecordingState.recording;
    }

    /**
     * Resets both sliders. Zoom is enabled only if the camera supports it, and exposure is always
     * enabled; it needs non-null camera parameters.
     */
    public final void enableSliders() {
        zoomSlider.setValue(0.0F);
        zoomSlider.setEnabled(cameraController.getParameters().isZoomSupported());
        exposureSlider.setValue(50.0F);
        exposureSlider.setEnabled(true);
    }

    public final void turnOffScreenAfterAutoOff() {
        ScreenUtils.clearWakeFlags(this);
    }

    /**
     * Hides the QR code and shows a Wi‑Fi-lost snackbar here, and also on whatever other screen is
     * in front. It schedules a screen-off and ends any active cast session.
     */
    public final void onWifiDisconnected() {
        hideQrCode();
        CustomActivity current = CrashHandler.currentActivity;
        // When another activity is in front, the message is also shown there, because this
        // activity's snackbar would not be visible.
        if (!(current instanceof ServerActivity)) {
            current.showMessage(AppUtils.getStringSafe(R.string.wifi_disconnected));
        }
        clientsSnackbar = SnackbarHelper.showSnackbar(this, AppUtils.getStringSafe(R.string.wifi_disconnected), 10000);
        scheduleScreenOff();
        ChromecastManager cast = chromecast;
        if (cast != null && cast.isSessionStarted()) {
            chromecast.disconnectCast();
        }
    }

    public final void disableSliders() {
        zoomSlider.setValue(0.0F);
        zoomSlider.setEnabled(false);
        exposureSlider.setValue(50.0F);
        exposureSlider.setEnabled(false);
    }

    public final void turnOffScreenWhenStopped() {
        ScreenUtils.clearWakeFlags(this);
    }

    /**
     * Opens the UUID QR screen when the UUID URL is shown, otherwise the plain QR screen, and
     * marks a child screen as opening.
     */
    public final void onQrClick(View view) {
        openingChildActivity = true;
        if (AppPreferences.getUuidUrl().equals(qrImageView.getTag())) {
            startActivityChecked(QrCodeUUIDActivity.class);
            return;
        }
        startActivityChecked(QrCodeActivity.class);
    }

    /**
     * Runs on a worker thread after a configuration change. It waits 500 ms, re-applies
     * orientation if still valid, then checks the rotation again 3 seconds later.
     */
    public final void reloadCameraAfterRotation() {
        if (ScreenUtils.refreshDisplayState()) {
            // After the wait the background, stopped, restarting and 3-seconds-after-resume guards
            // are checked again, since state may have changed.
            ThreadPoolHelper.sleepMillis(500L);
            if (!inBackground && !isCameraStopped() && !cameraRestarting && System.currentTimeMillis() > resumeTime + 3000L) {
                // A second refreshDisplayState check just before reloading aborts the whole
                // follow-up, including the later rotation check.
                if (!ScreenUtils.refreshDisplayState()) {
                    return;
                }
                frameFrozen = true;
                cameraController.updateDisplayOrientation(false);
                frameFrozen = true;
            }
            // Catches rotations that finished during the first reload, by comparing against the
            // controller's rotation again.
            ThreadPoolHelper.sleepMillis(3000L);
            restartCameraIfRotated();
        }
    }

    /**
     * Unregisters the cast manager's callbacks and drops it without disconnecting a session; it is
     * called when idle with no session.
     */
    public final void stopChromecast() {
        ChromecastManager cast = chromecast;
        if (cast != null) {
            cast.unregisterRouteCallback();
            chromecast.removeCastStateListener();
            chromecast = null;
        }
    }

    public final void onHotspotQrClick(View view) {
        openingChildActivity = true;
        startActivityChecked(QrCodeActivityWiFiDirectHotspot.class);
    }

    /**
     * Insets listener for the right-side layout. The end margin becomes the system-bar/cutout
     * inset on the end side plus 15 dp.
     */
    public final WindowInsetsCompat applyEndInsets(View view, WindowInsetsCompat compat) {
        Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // Layout direction 1 is right-to-left, where the end side is the left inset.
        int inset = getResources().getConfiguration().getLayoutDirection() == 1 ? insets.left : insets.right;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: density 2.75 with no inset gives (int) 41.25, so a margin of 41 px.
        layoutParams.setMarginEnd(inset + (int) (getResources().getDisplayMetrics().density * 15.0F));
        view.setLayoutParams(layoutParams);
        return compat;
    }

    /**
     * The 30-second scheduler tick. It performs idle and ad upkeep, network and cloud
     * reconnection, a web server health probe with restarts, screen and auto-off timers, camera
     * health and preview detaching, and a low-storage recording stop. Any failure is logged and
     * the next tick runs normally.
     */
    public final void runPeriodicTasks() {
        try {
            // Ticks after closing has started do nothing.
            if (!isClosing) {
                idleTicks++;
                tickCount++;
                AppState.checkMemory();
                // Reloads the banner when an alarm is scheduled and an ad unit is configured for
                // this screen.
                if (AppState.alarmScheduled && AppState.alarmTimeMillis != 0L) {
                    String adUnit = AdConfig.getAdUnitIdForScreen(this, getClass().getSimpleName(), AdSizeType.BANNER, false);
                    if (adUnit != null && adUnit.length() > 1) {
                        runOnUiThread(this::reloadBanner);
                    }
                }
                // Ad caches are refreshed and expired ads cleared on every tick.
                InterstitialAds.loadAdmob(false);
                InterstitialAds.loadApplovin();
                AppOpenAdManager.resetIfExpired();
                RewardedAdManager.clearIfExpired();
                RemoteConfigHelper.fetchRemoteConfig();
                // Example: an interval of 4 sets refreshNeeded on ticks 4, 8, 12, that is every 2
                // minutes; an interval of 0 turns this off.
                if (RemoteConfigHelper.getCallDeviceConnectivityCommandScheduler() != 0 && tickCount % RemoteConfigHelper.getCallDeviceConnectivityCommandScheduler() == 0) {
                    ServerDiscovery.refreshNeeded = true;
                }
                // Without active premium, cellular connectivity drops the device socket on every
                // tick.
                if (!AppUtils.hasActivePremium() && WifiHelper.isCellularConnected()) {
                    DeviceSocket.disconnect();
                }
                // With a network, this keeps the socket registered, loads a missing banner when
                // the screen is in plain foreground use, and reconnects when the resolved cloud
                // URL differs from the one in the last status.
                if (WifiHelper.isNetworkConnected()) {
                    DeviceSocket.registerOrConnect();
                    // The banner is loaded only in the foreground, outside PIP, while not
                    // recording, with no panels shown, with banners enabled remotely, and when
                    // none is loaded.
                    if (!inBackground && !isInPictureInPicture && !isRecordingVideo() && !ScreenControls.isPanelVisible()
                            && !ScreenControls.isControlsVisible() && RemoteConfigHelper.isEnableBannerServerActivity() && !isBannerLoaded()) {
                        runOnUiThread(this::loadBannerIfNeeded);
                    }
                    // Status is refreshed only when something asked for it and cloud use is
                    // enabled.
                    if (ServerDiscovery.refreshNeeded && AppPreferences.isCloudEnabled()) {
                        refreshInfoStatus();
                    }
                    // The cloud URL check is skipped while a socket connection is in progress.
                    if (!DeviceSocket.connecting) {
                        String cloudUrl = DeviceSocket.resolveServerUrl();
                        if (!TextUtils.isEmpty(cloudUrl)) {
                            InfoStatus4G info = AppState.networkInfo4G;
                            // Reconnects only when a status exists, the resolved URL differs from
                            // the status's cloud URL, and the new server is reachable.
                            if (info != null && !TextUtils.equals(cloudUrl, info.getCloudConnectionUrl())
                                    && DeviceSocket.isServerReachable(cloudUrl)) {
                                DeviceSocket.connect3();
                                refreshInfoStatus();
                            }
                        }
                    }
                }
                // The Wi‑Fi Direct warning appears only on the first tick, and only if the peer
                // name or hotspot credentials are still missing and no client has connected.
                if (AppState.isWifiDirect && isWifiConnected && !firstCheckDone
                        && (wifiDirectDeviceName == null || ServerActivity.hotspotSsid == null || ServerActivity.hotspotPassword == null)
                        && getConnectedDevicesList().isEmpty()) {
                    UtilsFirebaseEvent.wifiDirectNotAvailableIfWiFiConnected();
                    runOnUiThread(this::showWifiDirectWarning);
                }
                // Set unconditionally, so the warning check above can only ever pass once.
                firstCheckDone = true;
                // One display-state sample is reused by the screen-off, auto-off and camera checks
                // below.
                boolean screenOn = ScreenUtils.refreshDisplayState();
                if (!screenOn) {
                    AppState.onScreenOff();
                }
                // Seconds since the last client request (lastAlertMillis); this drives the probe,
                // screen-off, client-clearing and auto-off timers below.
                long elapsed = AppUtils.elapsedSeconds(AppState.lastAlertMillis);
                // Network changes are also polled here outside Wi‑Fi Direct, in case a callback
                // was missed.
                if (!AppState.isWifiDirect) {
                    checkNetworkChanges();
                    updateServerIp();
                }
                // Probes the local server only when clients went quiet between 2 and 20 minutes
                // ago, recording is not paused, Wi‑Fi is on, and there was no restart in the last
                // 3 minutes.
                if (!RecordingState.paused && isWifiConnected && !AppState.isWifiDirect && elapsed > 120L && elapsed < 1200L
                        && !LocalNetworkUtils.probeBabyCamServer("localhost", 20000) && AppUtils.isOlderThanSeconds(this.lastServerRestart, 180)) {
                    scheduleScreenOff();
                    // Waits 5 seconds and probes again, so a single slow reply does not trigger a
                    // restart.
                    ThreadPoolHelper.sleepMillis(5000L);
                    boolean restartNeeded = false;
                    // After a second failed probe, a restart is wanted only when the last
                    // connection error was not the unresolved-localhost message and a QR or
                    // lullaby screen is in front.
                    if (isWifiConnected && !LocalNetworkUtils.probeBabyCamServer("localhost", 20000)) {
                        if (isClosing) {
                            return;
                        }
                        if (!CrashHandler.getCustomValue("aa_error_connection").contains("Unable to resolve host \"localhost\"")) {
                            CustomActivity current = CrashHandler.currentActivity;
                            restartNeeded = current instanceof QrCodeActivity || current instanceof QrCodeUUIDActivity
                                    || current instanceof QrCodeActivityWiFiDirectHotspot
                                    || current instanceof LullabyActivity;
                        }
                    }
                    // Also restarts when neither main server exists. It logs local addresses and
                    // the pool state, then tries up to four times with waits of 10, 10 and 30
                    // seconds, stopping early if closing starts.
                    if (restartNeeded || (AppState.auxServerOne == null && AppState.auxServerTwo == null)) {
                        CrashHandler.setCustomValue("aaa_ipsMap", LocalNetworkUtils.getLocalAddresses().toString());
                        CrashHandler.setCustomValue("aa_mPoolWhenServerSocketClosed", ThreadPoolHelper.executor.toString());
                        boolean started = startWebServers(true);
                        if (!started) {
                            ThreadPoolHelper.sleepMillis(10000L);
                            if (isClosing) {
                                return;
                            }
                            started = startWebServers(true);
                            if (!started) {
                                ThreadPoolHelper.sleepMillis(10000L);
                                if (isClosing) {
                                    return;
                                }
                                started = startWebServers(true);
                                if (!started) {
                                    ThreadPoolHelper.sleepMillis(30000L);
                                    if (isClosing) {
                                        return;
                                    }
                                    started = startWebServers(true);
                                }
                            }
                        }
                        // Only a successful start resets the 3-minute restart cooldown.
                        if (started) {
                            this.lastServerRestart = System.currentTimeMillis();
                        }
                    }
                }
                // With clients connected but silent for 1 to 10 minutes and refreshDisplayState
                // false, a screen-off is scheduled.
                if (elapsed > 60L && elapsed < 600L && !getConnectedDevicesList().isEmpty() && !screenOn) {
                    scheduleScreenOff();
                } else if (elapsed > 600L && !getConnectedDevicesList().isEmpty()) {
                    // After 10 minutes without requests, clients still listed are treated as gone
                    // and cleared.
                    runOnUiThread(this::clearClientsAndUpdate);
                }
                // Auto-off example: 30 minutes configured fires once elapsed exceeds 1800 seconds;
                // 0 disables it.
                if (AppPreferences.getAutoOffMinutes() != 0 && elapsed > AppPreferences.getAutoOffMinutes() * 60L) {
                    if (!isCameraStopped()) {
                        CameraToggle.cameraOff(this);
                        // The dialog is shown now, or deferred through pendingRunnable if a panel
                        // covers the screen. Because the camera is then stopped, it appears once,
                        // not on every tick.
                        Runnable runnable = this::showAutoOffDialog;
                        if (!ScreenControls.isPanelVisible() && !ScreenControls.isControlsVisible()) {
                            runOnUiThread(runnable);
                        } else {
                            pendingRunnable = runnable;
                        }
                    }
                    // Wake flags are also cleared once the display is on past the auto-off limit.
                    if (screenOn) {
                        runOnUiThread(this::turnOffScreenAfterAutoOff);
                    }
                }
                // A stopped camera without the keep-screen-on preference lets the screen go off.
                if (screenOn && isCameraStopped() && !AppPreferences.isKeepScreenOn()) {
                    runOnUiThread(this::turnOffScreenWhenStopped);
                }
                // Extra camera check only in the first 15 seconds after creation, with the preview
                // callback active and not recording or restarting. It requires the display on
                // unless power saving is off, and isCameraWorking itself blocks here.
                if (!isCameraStopped() && !cameraRestarting && !RecordingState.recording
                        && (screenOn || !AppPreferences.isPowerSavingEnabled()) && cameraController.previewCallbackActive
                        && !isCameraWorking() && AppUtils.isWithinSeconds(createTime, 15) && !isFinishing() && !isDestroyed()) {
                    checkCameraWorking();
                }
                // Every 10 idle ticks (5 minutes without touch), the black panel is shown if auto
                // black screen is enabled.
                int ticks = idleTicks;
                if (ticks > 1 && ticks % 10 == 0 && AppPreferences.isAutoBlackScreenEnabled() && !isFinishing()) {
                    ScreenControls.setPanelVisible(this, true);
                }
                // After 8 idle ticks (4 minutes) with no active session, the cast manager is
                // stopped.
                if (idleTicks == 8) {
                    ChromecastManager cast = chromecast;
                    if (cast != null && !cast.isSessionStarted()) {
                        runOnMainThread(this::stopChromecast);
                    }
                }
                // An expired sleep timer stops the lullaby and updates its button.
                if (LullabyPlayer.isSleepTimerExpired()) {
                    LullabyPlayer.stopPlayback(true);
                    updateLullabyState();
                }
                // Sampled each tick for its side effects: it updates cameraWorking and posts a
                // status update on recovery.
                isCameraWorking();
                if (!isClosing) {
                    // Restarts the event server if it was lost or stopped.
                    ClientEventServer events = AppState.clientEventServer;
                    if (events == null || !events.isRunning()) {
                        (AppState.clientEventServer = new ClientEventServer()).start();
                    }
                    // After 60 seconds of life, the preview callback is detached and frame buffers
                    // dropped while the camera keeps running.
                    if (!isCameraStopped() && cameraController.previewCallbackActive && AppUtils.isOlderThanSeconds(createTime, 60)) {
                        cameraController.applyPreviewCallback(null);
                        callbackBuffer = null;
                        lastFrame = null;
                    }
                    // While recording, free storage is checked; -1 means unknown and is ignored.
                    if (RecordingState.recording) {
                        long freeBytes = AppUtils.getFreeStorageBytes();
                        if (freeBytes != -1L) {
                            // Bytes are converted to MiB by dividing by 1048576: 95 MiB free stops
                            // the recording, 150 MiB does not.
                            int freeMegabytes = (int) (freeBytes / 1048576L);
                            if (freeMegabytes <= 100) {
                                CrashHandler.recordError(new Exception("stopRecordVideo " + freeMegabytes));
                                RecordingController.stop(this, false);
                            }
                        }
                    }
                    // Sends the collected crash data on each tick.
                    CrashHandler.reportToCrashlytics();
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Closes the server screen and optionally reopens the start screen for the current mode.
     */
    public final void closeServer(boolean openMain) {
        // isClosing and the cleared AppState reference come first, so scheduler ticks and other
        // screens stop treating this activity as active during teardown.
        isClosing = true;
        AppState.serverActivity = null;
        finish();
        // Resources are released right after finish is requested, not in onDestroy, so servers and
        // the camera stop before the next screen starts.
        releaseResources();
        if (openMain) {
            startActivityChecked(AppState.isWifiDirect ? WiFiDirectActivity.class : MainActivity.class);
        }
    }

    /**
     * Insets listener for the left controls: start margin equals the start-side inset plus 15 dp,
     * using the right inset when the layout is right-to-left.
     */
    public final WindowInsetsCompat applyStartInsets(View view, WindowInsetsCompat compat) {
        Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int inset = getResources().getConfiguration().getLayoutDirection() == 1 ? insets.right : insets.left;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(inset + (int) (getResources().getDisplayMetrics().density * 15.0F));
        view.setLayoutParams(layoutParams);
        return compat;
    }

    /**
     * Creates the 8443 server once, with the extra constructor flag set, and registers the routes
     * on it. Failures are ignored, leaving it null for the next attempt.
     */
    public final void startSecureServer() {
        try {
            if (AppState.auxServerThree == null) {
                registerRoutes(AppState.auxServerThree = new AssetHttpServer(8443, getApplicationContext(), this, true));
            }
        } catch (Throwable e) {}
    }

    /**
     * Re-applies camera orientation for PIP, then sets the PIP aspect ratio from the display
     * rotation.
     */
    public final void enterPipCamera() {
        cameraController.updateDisplayOrientation(false);
        // Display rotation 1 or 3 (90 or 270 degrees) gives a landscape window; 0 or 2 gives
        // portrait.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == 1 || rotation == 3) {
            updatePipParams(false);
        } else if (rotation == 0 || rotation == 2) {
            updatePipParams(true);
        }
    }

    public final WindowInsetsCompat applyControlsEndInsets(View view, WindowInsetsCompat compat) {
        Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int inset = getResources().getConfiguration().getLayoutDirection() == 1 ? insets.left : insets.right;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginEnd(inset + (int) (getResources().getDisplayMetrics().density * 15.0F));
        view.setLayoutParams(layoutParams);
        return compat;
    }

    /**
     * Clears the wake flags when refreshDisplayState returns false and the system screen-off
     * timeout is finite. It records the time and marks screenOffPending for onStart.
     */
    public final void turnOffScreenForNetwork() {
        if (!ScreenUtils.refreshDisplayState() && ScreenUtils.getScreenOffTimeoutSeconds() != Integer.MAX_VALUE) {
            screenOffPending = true;
            lastScreenOffTime = System.currentTimeMillis();
            ScreenUtils.clearWakeFlags(this);
        }
    }

    /**
     * Returns null when no snapshot is available; otherwise the JPEG bytes from MjpegStreamer are
     * wrapped in a stream. Validation, if any, happens inside takeSnapshot.
     */
    public final InputStream handlePhotoStream(Properties properties, Properties properties1) throws Exception {
        byte[] photo = MjpegStreamer.takeSnapshot(this, properties, properties1, false);
        if (photo != null) {
            return new ByteArrayInputStream(photo);
        }
        return null;
    }

    public final void onNetworkInfoClick(View view) {
        WebAccessDialog.showWebAccessDialog(this, AppState.currentNetworkType, AppState.networkInfo4G);
    }

    /**
     * Syncs the lullaby button icon and the persistent snackbar with the player state; the
     * snackbar stays until playback stops.
     */
    public final void updateLullabyButton() {
        if (lullabyButton != null) {
            boolean playing = LullabyPlayer.isPlaying();
            MaterialButton button = lullabyButton;
            if (playing) {
                button.setIconResource(R.drawable.ic_lullaby_playing);
            } else {
                button.setIconResource(R.drawable.ic_lullaby);
            }
        }
        // The snackbar is indefinite, so updateLullabyState must run again when playback stops to
        // dismiss it.
        if (LullabyPlayer.isPlaying()) {
            lullabySnackbar = SnackbarHelper.showSnackbar(this,
                    AppUtils.formatString(R.string.lullaby_playing, LullabyPlayer.getCurrentFileName()), Snackbar.LENGTH_INDEFINITE);
            return;
        }
        lullabySnackbar = SnackbarHelper.dismissSafely(this, lullabySnackbar);
    }

    /**
     * After any returned activity, ads resume 1 second later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        runOnMainThreadDelayed(1000L, this::resumeAds);
        // For request code 109, the battery check is repeated after 1 second, and a camera
        // controller is created and turned on if permission now exists and none was made.
        if (requestCode == 109) {
            runOnMainThreadDelayed(1000L, this::checkBatteryOptimization);
            if (PermissionUtils.hasCameraPermission(this) && cameraController == null) {
                (cameraController = new CameraController(surfaceView, handler, this, this, previewCallback)).tryStartCamera();
                ThreadPoolHelper.submitTask(() -> CameraToggle.cameraOn(this));
            }
        }
    }

    /**
     * Ads are torn down and the banner container for the new orientation is picked before super,
     * so the base class reloads into the right container.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        destroyAds();
        bannerLayout = ScreenUtils.isPortrait() ? portraitBannerContainer : landscapeBannerContainer;
        super.onConfigurationChanged(configuration);
        CrashHandler.setCustomValue("aa_onConfigurationChanged", "- ");
        TextView infoText = this.infoTextView;
        // The info text is refreshed only if it already shows something (the Wi‑Fi Direct case),
        // since it is left empty otherwise.
        if (infoText != null && !infoText.getText().toString().isEmpty()) {
            updateInfoText();
        }
        // A rotation while in the foreground with a running camera, after the 3-second post-resume
        // window, freezes frames and starts reloadCameraAfterRotation.
        if (ScreenUtils.refreshDisplayState() && !inBackground && !isCameraStopped() && !cameraRestarting
                && System.currentTimeMillis() > resumeTime + 3000L) {
            frameFrozen = true;
            ThreadPoolHelper.submitTask(this::reloadCameraAfterRotation);
        }
    }

    /**
     * Sets up the whole server. Order matters: the layout and views come first, then the main
     * handler, which setupCamera and startWebServers hand on, then camera, listeners, QR,
     * scheduler and servers. Any failure records an error code and closes back to the start
     * screen.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        try {
            // Old network status is cleared before anything can read it, so the first
            // InfoStatusTask starts fresh.
            AppState.networkInfo4G = null;
            super.onCreate(bundle);
            // Back presses go to handleBackPressed for the two-press exit and panel handling.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    ServerActivity.this.handleBackPressed();
                }
            });
            // sessionStart is 0 only before the first creation after releaseResources, so the init
            // event is logged once per session.
            if (sessionStart == 0L) {
                sessionStart = System.currentTimeMillis();
                logInitEvent();
            }
            ScreenUtils.applyCutoutMode(this);
            AppPreferences.setRestartPending(false);
            // The cast layout is used only when casting is enabled. If it fails to inflate,
            // casting is disabled and the plain layout is used with an error snackbar.
            if (!AppPreferences.isChromecastEnabled()) {
                setContentView(R.layout.activity_server);
            } else {
                try {
                    setContentView(R.layout.activity_server_cast);
                } catch (Throwable e) {
                    AppPreferences.setChromecastEnabled(false);
                    setContentView(R.layout.activity_server);
                    showSnackbar("Chromecast " + AppUtils.getStringSafe(R.string.error));
                }
            }
            // Stale connections are reset and the request timestamp set to now, so idle timers in
            // runPeriodicTasks start from creation.
            AppState.resetConnections();
            AppState.lastAlertMillis = System.currentTimeMillis();
            AppState.noWifi = false;
            createTime = System.currentTimeMillis();
            // Both connectivity caches are filled on worker threads, so they can still hold old
            // static values briefly after onCreate returns.
            ThreadPoolHelper.submitTask(() -> isWifiConnected = WifiHelper.isVpnActive());
            ThreadPoolHelper.submitTask(() -> isMobileConnected = WifiHelper.isCellularConnected());
            // The mode comes from the "WiFiDirect" intent extra and is stored globally in
            // AppState.
            AppState.isWifiDirect = getIntent().getBooleanExtra("WiFiDirect", false);
            wifiDirectDeviceName = getIntent().getStringExtra("nameDeviceServerWiFiDirect");
            // Wi‑Fi Direct mode keeps serverIp as the empty string instead of reading a LAN
            // address.
            serverIp = AppState.isWifiDirect ? "" : LocalNetworkUtils.getLocalHostAddressString();
            this.orientationLocked = AppPreferences.isOrientationLocked();
            // Password protection counts as on only when enabled and a non-empty password is
            // stored.
            passwordEnabled = AppPreferences.isPasswordEnabled() && !AppPreferences.getPassword().isEmpty();
            pipSupported = PermissionUtils.canEnterPipWithOp(this);
            // Created before setupCamera and startWebServers, which pass it to CameraController
            // and AudioParentPlayer.
            handler = new Handler(Looper.getMainLooper(), new HandlerCallback(this));
            qrLayout = findViewById(R.id.qr_layout);
            infoTextView = findViewById(R.id.info_text);
            devicesTextView = findViewById(R.id.devices_text);
            devicesLayout = findViewById(R.id.devices_layout);
            topLayout = findViewById(R.id.top_layout);
            rightLayout = findViewById(R.id.right_layout);
            leftTopLayout = findViewById(R.id.left_top_layout);
            leftControls = findViewById(R.id.left_controls);
            rightControls = findViewById(R.id.right_controls);
            cameraContainer = findViewById(R.id.camera_container);
            leftPanel = findViewById(R.id.black_screen_layout);
            devicesPanel = findViewById(R.id.flash_screen_layout);
            contentLayout = findViewById(R.id.flash_screen_controls);
            // Side layouts and controls get margins, and the camera container gets padding, so
            // content clears system bars and display cutouts.
            ViewCompat.setOnApplyWindowInsetsListener(rightLayout, this::applyEndInsets);
            ViewCompat.setOnApplyWindowInsetsListener(cameraContainer, (view1, compat) -> {
                Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                view1.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return compat;
            });
            ViewCompat.setOnApplyWindowInsetsListener(leftControls, this::applyStartInsets);
            ViewCompat.setOnApplyWindowInsetsListener(rightControls, this::applyControlsEndInsets);
            bottomLayout = findViewById(R.id.bottom_layout);
            menuLayout = findViewById(R.id.menu_layout);
            hotspotHelpButton = findViewById(R.id.hotspot_help_button);
            (networkInfoButton = findViewById(R.id.network_info_button)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            networkInfoButton.setOnClickListener(this::onNetworkInfoClick);
            (mobileDataButton = findViewById(R.id.mobile_data_button)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            mobileDataButton.setOnClickListener(this::onMobileDataClick);
            View view = findViewById(R.id.resume_icon);
            view.setOnTouchListener(AppUtils.createPressFeedbackListener());
            view.setOnClickListener(this::onResumeIconClick);
            (this.resumeTextView = findViewById(R.id.resume_text)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            this.resumeTextView.setOnClickListener(this::onResumeTextClick);
            MaterialSwitch keepScreenOnSwitch = findViewById(R.id.keep_screen_on_switch);
            keepScreenOnSwitch.setChecked(AppPreferences.isKeepScreenOn());
            keepScreenOnSwitch.setOnCheckedChangeListener(this::onKeepScreenOnChanged);
            (lullabyButton = findViewById(R.id.lullaby_button)).setOnTouchListener(AppUtils.createLongPressListener());
            lullabyButton.setOnClickListener(this::openLullaby);
            lullabyButton.setOnLongClickListener(this::onLullabyLongClick);
            (blackScreenButton = findViewById(R.id.black_screen_button)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            blackScreenButton.setOnClickListener(this::onBlackScreenClick);
            (pauseButton = findViewById(R.id.pause_button)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            pauseButton.setOnClickListener(this::pauseCameraView);
            (rotateButton = findViewById(R.id.rotate_button)).setOnTouchListener(AppUtils.createPressFeedbackListener());
            rotateButton.setOnClickListener(this::onRotateClick);
            (castAudioButton = findViewById(R.id.cast_audio_button)).setOnClickListener(this::onCastAudioClick);
            (zoomSlider = findViewById(R.id.zoom_slider)).setEnabled(false);
            zoomSlider.setValue(0.0F);
            // Zoom is applied once, on release, on a worker thread, not on every drag step.
            zoomSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                public final void applyZoom(Slider slider) {
                    ZoomController2.applyZoom(ServerActivity.this, (int) slider.getValue());
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider1) {
                    // The slider value is read on the worker thread when the task runs.
                    ThreadPoolHelper.submitTask(() -> applyZoom(slider1));
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {}
            });
            (exposureSlider = findViewById(R.id.exposure_slider)).setEnabled(false);
            exposureSlider.setValue(50.0F);
            exposureSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                private void applyExposure(Slider slider) {
                    ExposureCommands.handleExposure(ServerActivity.this, (int) slider.getValue());
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider1) {
                    ThreadPoolHelper.submitTask(() -> applyExposure(slider1));
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {}
            });
            // The brightness slider starts from the saved value. The change listener applies
            // brightness live while dragging, and release persists it, both floored at 10.
            Slider slider = findViewById(R.id.brightness_slider);
            slider.setValue(AppPreferences.getBrightness());
            slider.addOnChangeListener((slider1, value, fromUser) -> onBrightnessChanged(slider1, value, fromUser));
            slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    ScreenControls.setScreenBrightness(ServerActivity.this, Math.max((int) slider.getValue(), 10));
                    AppPreferences.setBrightness(Math.max((int) slider.getValue(), 10));
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {}
            });
            // A locked orientation hides the rotate button; otherwise orientation mode 0 is
            // applied.
            if (this.orientationLocked) {
                findViewById(R.id.rotate_button).setVisibility(View.GONE);
            } else {
                setOrientationSafely(0);
            }
            // Status is fetched early, so the QR code and info text can update once the result
            // arrives.
            refreshInfoStatus();
            if (WifiHelper.isCaptivePortal()) {
                showSnackbar(AppUtils.getStringSafe(R.string.network_warning));
            }
            // setupCamera may start a permission request, and sets requestingPermissions so
            // tutorial and pause handling wait for the result.
            setupCamera();
            // Listeners are registered after the handler and views exist, since their callbacks
            // update the info text.
            registerNetworkListeners();
            loadQrCode(true, false);
            updateInfoText();
            updateClients();
            scheduleChromecastStart();
            ThreadPoolHelper.submitTask(this::logServerStatus);
            // Marks this as the active server screen and takes the wake lock before the heavier
            // startup work.
            registerServerActivity(true);
            AppState.onServerStarted();
            AppState.acquireWakeLock();
            AppState.registerActivity(this);
            BatteryState.apply(this, false);
            ScreenUtils.setShowWhenLocked(this, true);
            ScreenUtils.wakeAndKeepAwake(this);
            MediaSaver.initMediaSaver(this);
            AppState.registerPowerReceiver(this);
            MediaSaver.clearPhotoCache(getApplicationContext());
            MediaSaver.clearVideoCache(getApplicationContext());
            MediaSaver.clearAudioCache(getApplicationContext());
            MediaSaver.clearTempFiles(getApplicationContext());
            RecordingState.reset();
            if (AppPreferences.getClientUuid().isEmpty() && AppUtils.shouldShowConnectTip()) {
                showTimedSnackbar(AppUtils.getStringSafe(R.string.connection_tip), 5000);
            }
            CrashHandler.logActivityHistory();
            CrashHandler.setCustomValue("aaa_ipServer", serverIp);
            CrashHandler.setCustomValue("isWifiDirectServer", "" + AppState.isWifiDirect);
            // The scheduler starts before the servers; its first tick comes 30 seconds later,
            // after startWebServers has run.
            startScheduler();
            // Restart is false, so servers left by an earlier instance are reused and only get
            // routes re-registered.
            startWebServers(false);
            ThreadPoolHelper.submitTask(this::runStartupChecks);
            // Banner containers are looked up only when banners are enabled remotely;
            // onConfigurationChanged reads the same fields.
            if (RemoteConfigHelper.isEnableBannerServerActivity()) {
                portraitBannerContainer = findViewById(R.id.banner_portrait);
                landscapeBannerContainer = findViewById(R.id.banner_landscape);
                bannerLayout = ScreenUtils.isPortrait() ? portraitBannerContainer : landscapeBannerContainer;
            }
            if (CustomActivity.useForegroundService) {
                startForegroundServiceSafely(ServerActivityService.class);
            }
            ScreenControls.setPanelVisible(this, false);
            // Without active premium the mobile data button is shown. On cellular a dialog
            // explains the limitation; otherwise the cloud socket connects.
            if (!AppUtils.hasActivePremium()) {
                mobileDataButton.setVisibility(View.VISIBLE);
            }
            if (!AppUtils.hasActivePremium() && WifiHelper.isCellularConnected()) {
                runOnMainThreadDelayed(1000L, this::showMobileDataDialog);
            } else {
                DeviceSocket.connect3();
            }
            // Set last, so PIP callbacks and onUserLeaveHint ignore events from a partly created
            // activity.
            created = true;
        } catch (OutOfMemoryError e) {
            // An out-of-memory error records a memory-specific error code for the next screen and
            // closes back to the start screen.
            AppState.alarmScheduled = true;
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA_MEMORY";
            finishServer(true);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA";
            // A failure mentioning the media route button or media router disables casting, so the
            // next start uses the plain layout.
            if (e.getMessage() != null
                    && (e.getMessage().contains("MediaRouteButton") || e.getMessage().contains("mediarouter"))) {
                AppPreferences.setChromecastEnabled(false);
            }
            finishServer(true);
        }
    }

    /**
     * If the camera is still running and closing was not started by this screen, the camera is
     * paused on a worker thread unless skipPauseOnDestroy asked to skip it once.
     */
    @Override
    public void onDestroy() {
        pendingRunnable = null;
        if (!isClosing && !isCameraStopped()) {
            if (!skipPauseOnDestroy) {
                ThreadPoolHelper.submitTask(this::pauseCamera);
            }
            skipPauseOnDestroy = false;
        }
        // Unregistered before super so AppState stops referring to a destroyed activity.
        AppState.unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * On pause, other than finishing or a permission request, this notifies AppState of screen
     * off, stops any recording, and checks camera health on API 26+. Errors close the server with
     * an error code.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // The display state is re-read 2 seconds later, after the screen transition settles.
            ThreadPoolHelper.executeDelayed(2000L, ScreenUtils::refreshDisplayState);
            idleTicks = 0;
            if (!isFinishing() && !requestingPermissions) {
                AppState.onScreenOff();
                if (!isCameraStopped()) {
                    // Recording is stopped on pause, on a worker thread.
                    if (RecordingState.recording) {
                        ThreadPoolHelper.submitTask(this::stopRecording);
                    }
                    CameraController controller = cameraController;
                    // The health check is skipped while restarting or when opening one of this
                    // app's own screens.
                    if (controller != null && controller.previewCallbackActive && Build.VERSION.SDK_INT >= 26 && !cameraRestarting
                            && !openingChildActivity) {
                        checkCameraWorking();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            AppState.alarmScheduled = true;
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA_MEMORY";
            finishServer(true);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA";
            finishServer(true);
        }
    }

    /**
     * Ignored until onCreate finished. Entering PIP pauses ads and clears inBackground; leaving
     * schedules rotation checks at 1 and 3 seconds. updatePipLayout then switches the views.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean inPip, Configuration configuration) {
        super.onPictureInPictureModeChanged(inPip, configuration);
        if (!created) {
            return;
        }
        if (inPip) {
            pauseAds();
            inBackground = false;
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName().concat(" onPip"));
        } else {
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName().concat(" onExitPip"));
        }
        if (!inPip) {
            ThreadPoolHelper.executeDelayed(1000L, this::checkRotationAfterPip);
            ThreadPoolHelper.executeDelayed(3000L, this::checkRotationLater);
        }
        updatePipLayout(inPip);
    }

    /**
     * Handles results by request code. Several blocks can apply to one code: 101 passes both the
     * combined 101/102 block and the 101 block, and an early return in the first skips the rest. A
     * grant result of 0 means granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        runOnMainThreadDelayed(1000L, this::resumeAds);
        requestingPermissions = false;
        // For codes 101 and 102, at least one grant is enough to go on; with none, a settings
        // snackbar is shown and every later block is skipped.
        if ((requestCode == 101 || requestCode == 102) && permissions.length > 0 && grantResults.length > 0) {
            boolean anyGranted = false;
            for (int result : grantResults) {
                if (result == 0) {
                    anyGranted = true;
                    break;
                }
            }
            if (!anyGranted) {
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required), AppUtils.getStringSafe(R.string.settings), 5000,
                        this::onPermissionSettingsClick);
                return;
            }
            if (CustomActivity.useForegroundService) {
                startForegroundServiceSafely(ServerActivityService.class);
            }
            // If the battery prompt is still needed, it is shown now and the camera start waits
            // for a later pass.
            if (!BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
                BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
                showTutorialIfNeeded();
            }
            // The camera starts only with camera permission, battery optimization settled, and no
            // existing controller, so repeated results do not create a second one.
            if (PermissionUtils.hasCameraPermission(this) && BatteryOptimizationHelper.canSkipBatteryPrompt(this)
                    && cameraController == null) {
                (cameraController = new CameraController(surfaceView, handler, this, this, previewCallback)).tryStartCamera();
                ThreadPoolHelper.submitTask(() -> CameraToggle.cameraOn(this));
                showTutorialIfNeeded();
            }
        }
        // Code 105 needs every permission granted; the first denial shows a settings snackbar and
        // stops.
        if (requestCode == 105 && permissions.length > 0 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != 0) {
                    showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required), AppUtils.getStringSafe(R.string.settings), 5000,
                            this::onAudioSettingsClick);
                    return;
                }
            }
            if (CustomActivity.useForegroundService) {
                startForegroundServiceSafely(ServerActivityService.class);
            }
            AppPreferences.setAudioPermissionAsked();
            if (PermissionUtils.hasAudioPermission(this)) {
                WarningDialog.showWarning(this, "\ud83c\udfa4", null);
            }
        }
        // Code 106 also needs every permission granted; the warning dialog appears only on API 30
        // and above.
        if (requestCode == 106 && permissions.length > 0 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != 0) {
                    showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required), AppUtils.getStringSafe(R.string.settings), 5000,
                            this::onCameraSettingsClick);
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= 30) {
                WarningDialog.showWarning(this, "\ud83d\udcf7 \ud83c\udfa4", null);
            }
        }
        // Code 101 marks both permissions as asked and shows a warning if either was granted. A
        // denied ACCESS_LOCAL_NETWORK while isVpnActive shows the rationale or the denied dialog.
        if (requestCode == 101 && permissions.length > 0 && grantResults.length > 0) {
            AppPreferences.setCameraPermissionAsked();
            AppPreferences.setAudioPermissionAsked();
            if (PermissionUtils.hasCameraPermission(this) || PermissionUtils.hasAudioPermission(this)) {
                WarningDialog.showWarning(this, "\ud83d\udcf7 \ud83c\udfa4", null);
            }
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != 0 && "android.permission.ACCESS_LOCAL_NETWORK".equals(permissions[index])
                        && WifiHelper.isVpnActive()) {
                    if (PermissionUtils.shouldShowLocalNetworkRationale(this)) {
                        LocalNetworkDialogs.showRationale(this);
                    } else {
                        LocalNetworkDialogs.showDenied(this);
                    }
                }
            }
        }
        // Code 102 marks camera permission as asked and shows a warning once it is granted.
        if (requestCode == 102 && permissions.length > 0 && grantResults.length > 0) {
            AppPreferences.setCameraPermissionAsked();
            if (PermissionUtils.hasCameraPermission(this)) {
                WarningDialog.showWarning(this, "\ud83d\udcf7", null);
            }
        }
        if (requestCode == 112 && permissions.length > 0) {
            for (int result : grantResults) {
                // A denied notification permission shows the settings snackbar only on even launch
                // counts, so about every other launch.
                if (result != 0 && AppPreferences.getLaunchCount() % 2 == 0) {
                    showActionSnackbarTimed("\ud83d\udd14 " + AppUtils.getStringSafe(R.string.notifications_permission_required),
                            AppUtils.getStringSafe(R.string.settings), 10000, this::onNotificationSettingsClick);
                    return;
                }
            }
        }
        // Code 113 shows a local network dialog for each denied result.
        if (requestCode == 113 && permissions.length > 0) {
            for (int result : grantResults) {
                if (result != 0) {
                    if (PermissionUtils.shouldShowLocalNetworkRationale(this)) {
                        LocalNetworkDialogs.showRationale(this);
                    } else {
                        LocalNetworkDialogs.showDenied(this);
                    }
                }
            }
        }
    }

    /**
     * Resets idle state and records the resume time. A camera paused on leaving is resumed and the
     * method returns early, leaving the PIP flag for the next resume. Later resumes may freeze the
     * frame and restart the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        idleTicks = 0;
        resumeTime = System.currentTimeMillis();
        // In Wi‑Fi Direct with the black panel up, a 7-second hint is shown.
        if (AppState.isWifiDirect && ScreenControls.isPanelVisible()) {
            SnackbarHelper.showSnackbar(this, AppUtils.getStringSafe(R.string.black_screen_wifi_direct_info), 7000);
        }
        if (resumeCameraOnReturn && cameraController != null && isCameraStopped()) {
            resumeCamera();
            return;
        }
        // Skipped on the first resume, which follows onCreate's own camera start.
        if (resumedOnce) {
            long lastRequest = AppState.lastAlertMillis;
            // A client request within the last 20 seconds with a running camera freezes the frame
            // so the restart below does not serve a blank image.
            if (lastRequest != 0L && AppUtils.isWithinSeconds(lastRequest, 20) && !isCameraStopped()) {
                frameFrozen = true;
            }
            // On API 26+ the camera is restarted on a worker thread, except right after PIP, where
            // updatePipLayout already handled it.
            if (!wasInPictureInPicture && Build.VERSION.SDK_INT >= 26) {
                CameraController controller = cameraController;
                if (controller != null && controller.getCamera() != null && !cameraRestarting) {
                    ThreadPoolHelper.submitTask(this::restartCamera);
                }
            }
        }
        if (!resumedOnce) {
            resumedOnce = true;
        }
        if (wasInPictureInPicture) {
            wasInPictureInPicture = false;
        }
    }

    /**
     * Resets idle and child-screen flags and re-binds the lullaby player. It either honours a
     * pending network screen-off or restores the screen, and re-registers the cast route callback
     * that onStop removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            idleTicks = 0;
            openingChildActivity = false;
            LullabyPlayer.setActivity(this);
            updateLullabyState();
            ThreadPoolHelper.executeDelayed(2000L, ScreenUtils::refreshDisplayState);
            // A pending screen-off from the network path shows the black panel and clears the wake
            // flags after 2 seconds, instead of waking the screen.
            if (screenOffPending) {
                screenOffPending = false;
                ScreenControls.setPanelVisible(this, true);
                runOnMainThreadDelayed(2000L, this::turnOffScreen);
            } else {
                // Otherwise the screen is kept on if the camera runs or keep-screen-on is set, and
                // the black panel is hidden unless a skip was requested.
                if (!isCameraStopped() || isCameraStopped() && AppPreferences.isKeepScreenOn()) {
                    runOnMainThreadDelayed(2000L, this::restoreScreen);
                }
                if (skipBlackScreenReset) {
                    skipBlackScreenReset = false;
                } else {
                    ScreenControls.setPanelVisible(this, false);
                }
            }
            ChromecastManager cast = chromecast;
            if (cast != null) {
                cast.registerRouteCallback();
            }
        } catch (OutOfMemoryError e) {
            AppState.alarmScheduled = true;
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA_MEMORY";
            finishServer(true);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA";
            finishServer(true);
        }
    }

    /**
     * Warns when the battery prompt was shown in the last second and is still needed. It
     * unregisters cast route updates and, in PIP, pauses a running camera and remembers to resume
     * it.
     */
    @Override
    public void onStop() {
        if (AppUtils.isWithinSeconds(BatteryOptimizationHelper.lastPromptTime, 1)
                && !BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
            showMessage(AppUtils.getStringSafe(R.string.battery_optimization_warning));
        }
        super.onStop();
        idleTicks = 0;
        ChromecastManager cast = chromecast;
        if (cast != null) {
            cast.unregisterRouteCallback();
        }
        // Stopping in PIP pauses the camera; resumeCameraOnReturn tells onResume to turn it back
        // on.
        if (isInPictureInPicture) {
            if (cameraController != null) {
                resumeCameraOnReturn = !isCameraStopped();
                if (!isCameraStopped()) {
                    ThreadPoolHelper.submitTask(this::pauseCameraOnStop);
                }
            } else {
                resumeCameraOnReturn = false;
            }
        }
    }

    /**
     * On leaving by Home or a similar action, this tries to enter PIP. If PIP is not possible, a
     * running camera is paused and marked for resume. Nothing happens during a permission request,
     * and AppState.skipPipOnce skips one call.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!requestingPermissions) {
            // The one-shot skip flag is consumed here and this leave is ignored.
            if (AppState.skipPipOnce) {
                AppState.skipPipOnce = false;
                return;
            }
            try {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                // PIP needs API 26+, support, full creation, and no child screen opening. It needs
                // a running camera, or a stopped one with Wi‑Fi ready on API 29+.
                if (sdk >= 26 && pipSupported && created && !openingChildActivity
                        && (!isCameraStopped() || isCameraStopped() && AppState.isWifiReady() && sdk >= 29)) {
                    enterPictureInPictureMode(PictureInPictureBuilders.newBuilder().setAspectRatio(getPipAspectRatio(ScreenUtils.isPortrait())).build());
                    return;
                }
            } catch (Throwable e) {
                // Known refusal messages from the platform are not recorded as errors; the camera
                // is then paused below like any failed PIP entry.
                if (e.getMessage() != null
                        && !e.getMessage().contains("Current activity does not support picture-in-picture")
                        && !e.getMessage().contains("enterPictureInPictureMode: Current activity is not visible")
                        && !e.getMessage().contains("No collecting transition to defer readiness for")
                        && !e.getMessage().contains("Device doesn't support picture-in-picture mode")
                        && !e.getMessage().contains("Activity must be resumed to enter picture-in-picture")) {
                    CrashHandler.recordError(e);
                }
            }
            // Reached when PIP was not entered. The camera state is remembered so onResume can
            // restart it.
            resumeCameraOnReturn = !isCameraStopped();
            if (!isCameraStopped()) {
                ThreadPoolHelper.submitTask(this::pauseCameraOnLeave);
            }
        }
    }

    /**
     * Opens the MJPEG stream; any validation happens inside MjpegStreamer.openMjpegStream.
     */
    public final InputStream handleVideoStream(Properties properties, Properties properties1) throws Exception {
        return MjpegStreamer.openMjpegStream(this, properties, properties1);
    }

    public final void onMobileDataClick(View view) {
        ServerDialogs.showServerDialog(this, false);
    }

    /**
     * The pause button turns the camera off on a worker thread.
     */
    public void pauseCameraView(View view) {
        ThreadPoolHelper.submitTask(this::pauseCameraFromButton);
    }

    public final String handleClientOnline(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(ClientRequestHandler.handleClientOnline(this, AppUtils.fromJsonProperties(properties, ClientOnlineRequest.class)));
    }

    public final void onResumeIconClick(View view) {
        resumeCamera();
    }

    /**
     * Creates the camera controller if permission allows, then runs at most one permission or
     * battery prompt per call: battery optimization, then notifications, then local network.
     */
    public final void setupCamera() {
        surfaceView = findViewById(R.id.surface_view);
        // Without camera permission, all permissions are requested (only if core media ones are
        // missing) and the camera is marked off.
        if (!PermissionUtils.hasCameraPermission(this)) {
            if (!PermissionUtils.hasCoreMediaPermissions(this)) {
                requestingPermissions = true;
                PermissionUtils.requestAllPermissions(this);
            }
            CameraToggle.cameraOff(this);
        } else {
            // The controller gets the handler, this activity as both context and callback, and the
            // shared preview callback.
            cameraController = new CameraController(surfaceView, handler, this, this, previewCallback);
            if (isCameraStopped()) {
                CameraToggle.cameraOff(this);
            }
        }
        // Each branch below returns after its prompt, so only one system dialog is shown at a
        // time; the next comes on a later call.
        if (PermissionUtils.hasCoreMediaPermissions(this)) {
            if (!BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
                BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
                return;
            }
            // The rationale reminder is preferred when the platform says one should be shown;
            // otherwise the permission is requested directly.
            if (!PermissionUtils.hasNotificationPermission(this)) {
                if (PermissionUtils.shouldShowNotificationRationale(this)) {
                    ReminderDialog.showReminder(this);
                    return;
                }
                PermissionUtils.requestNotificationPermission(this);
                return;
            }
            // Local network permission is only requested while isVpnActive is true.
            if (!PermissionUtils.hasLocalNetworkPermission(this) && WifiHelper.isVpnActive()) {
                if (PermissionUtils.shouldShowLocalNetworkRationale(this)) {
                    LocalNetworkDialogs.showRationale(this);
                    return;
                }
                PermissionUtils.requestLocalNetworkPermission(this);
            }
        }
    }

    /**
     * Legacy route: reads the client address from the "ip" property and returns "OK" whatever the
     * handler returns.
     */
    public final String handleOffline(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        String ip = properties.getProperty("ip");
        ClientRequestHandler.handleClientOffline(this, ClientOfflineRequest.builder().ip(ip).build());
        return "OK";
    }

    public final void onResumeTextClick(View view) {
        resumeCamera();
    }

    /**
     * Back hides the black panel, then closes the flash screen if it is on. Two presses within 2
     * seconds close the server, possibly after an interstitial. Errors close it without reopening
     * the start screen.
     */
    public void handleBackPressed() {
        try {
            if (isFinishing()) {
                return;
            }
            // The black panel is hidden first; the flash-screen check below then decides whether
            // this press ends here.
            if (ScreenControls.isPanelVisible()) {
                ScreenControls.setPanelVisible(this, false);
            }
            if (FlashState.isScreenFlashOn()) {
                ScreenControls.setControlsVisible(this, false);
                return;
            }
            if (ScreenControls.isPanelVisible()) {
                ScreenControls.setPanelVisible(this, false);
                return;
            }
            // The first press only arms the exit and shows a 2-second hint; resetBackPressed
            // disarms it after 2 seconds.
            if (!backPressedOnce) {
                backPressedOnce = true;
                showTimedSnackbar(AppUtils.getStringSafe(R.string.press_back_again), 2000);
                runOnMainThreadDelayed(2000L, this::resetBackPressed);
                return;
            }
            // isClosing is set before the interstitial, so scheduler ticks stop even while the ad
            // is on screen.
            isClosing = true;
            if (RemoteConfigHelper.isEnabledInterstitialOnExit()) {
                InterstitialAds.showAd(this, this::finishAfterAd);
                return;
            }
            finishServer(true);
        } catch (Throwable e) {
            // On failure the resources are released directly and the activity finished, without
            // reopening the start screen.
            CrashHandler.recordError(e);
            isClosing = true;
            releaseResources();
            finish();
        }
    }

    public final String handleClientOffline(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(ClientRequestHandler.handleClientOffline(this, AppUtils.fromJsonProperties(properties, ClientOfflineRequest.class)));
    }

    /**
     * Saves the preference, shows a notice, and immediately keeps the screen on or clears the wake
     * flags to match.
     */
    public final void onKeepScreenOnChanged(CompoundButton button, boolean checked) {
        AppPreferences.setKeepScreenOn(checked);
        showTimedSnackbar(AppUtils.getStringSafe(R.string.keep_screen_on_changed), 5000);
        if (checked) {
            ScreenUtils.wakeAndKeepAwake(this);
            return;
        }
        ScreenUtils.clearWakeFlags(this);
    }

    /**
     * Tears down the server session: notifies clients, stops audio, lullaby, recording, camera,
     * servers, scheduler, listeners, cast, ports and the cloud socket. Camera and port work is
     * queued on worker threads.
     */
    public void releaseResources() {
        InterstitialAds.lastAdCheck = System.currentTimeMillis();
        AppState.networkInfo4G = null;
        // The active-server marker is cleared first, so other screens stop treating this one as
        // live.
        registerServerActivity(false);
        stopServiceSafely(ServerActivityService.class);
        // Clients are told the server is going offline before the servers and event server are
        // stopped.
        notifyClientsOffline();
        sessionStart = 0L;
        AppOpenAdManager.showCount = 0;
        AppState.resetCounters();
        AppState.stopAudioServices();
        ThreadPoolHelper.submitTask(() -> {
            LullabyPlayer.stopPlayback(true);
            LullabyPlayer.resetTimer();
        });
        // Child screens that depend on this server are finished with it.
        Activity current = CrashHandler.currentActivity;
        if (current instanceof QrCodeActivity || current instanceof QrCodeUUIDActivity
                || current instanceof QrCodeActivityWiFiDirectHotspot || current instanceof WiFiDirectHotspotHelp
                || current instanceof LullabyActivity) {
            current.finish();
        }
        // While recording, stopping and camera release happen together on a worker. The wake lock
        // is released only in the non-recording branch.
        if (RecordingState.recording) {
            ThreadPoolHelper.submitTask(this::stopRecordingAndRelease);
        } else {
            RecordingController.release(this);
            if (cameraController != null) {
                ThreadPoolHelper.submitTask(this::releaseCamera);
            }
            AppState.releaseWakeLock();
        }
        // Servers are stopped after clients have been notified.
        AppState.stopAuxServers();
        callbackBuffer = null;
        lastFrame = null;
        AppState.wifiHelper.stop();
        // Parent-audio playback is stopped and its handler detached on a worker thread.
        if (AppState.hotspotService != null) {
            ThreadPoolHelper.submitTask(() -> {
                AppState.hotspotService.stopPlayback();
                AppState.hotspotService.setHandler(null);
            });
        }
        // The handler is dropped before the scheduler stops; messages still queued reach
        // HandlerCallback, which only holds a weak reference.
        handler = null;
        stopScheduler();
        unregisterNetworkListeners();
        AppState.unregisterActivity(this);
        AppState.unregisterPowerReceiver(this);
        if (chromecast != null) {
            // Cast cleanup runs on the main thread.
            runOnMainThread(this::releaseChromecast);
        }
        // Port mappings are closed on a worker thread because it may do network work.
        ThreadPoolHelper.submitTask(PortManager::closePorts);
        AppState.clearCache();
        DeviceSocket.disconnect();
        UtilsFirebaseEvent.closeServerActivity();
    }

    /**
     * Returns the CameraSwitchHelper response as JSON after validation.
     */
    public final String handleSwitchCamera(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraSwitchHelper.getCameraSwitchResponse(this));
    }

    public final void openLullaby(View view) {
        openingChildActivity = true;
        startActivityChecked(LullabyActivity.class);
    }

    /**
     * Handles messages posted to the main handler. Audio errors show a snackbar and forward the
     * event to clients; status updates go to the event server and the socket. Camera errors close
     * the server and restart it, or report failure if the last restart was under 30 seconds ago.
     */
    public boolean handleServerMessage(@NonNull Message message) {
        try {
            String text = message.getData().getString("message");
            // Messages without a "message" string are ignored but still reported as handled.
            if (text == null) {
                return true;
            }
            switch (text) {
                // Baby-audio failure: notifies the user and clients, then stops the WifiHelper.
                case "STOP_AUDIO_ERROR": {
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.audio_error), 5000);
                    ClientEventServer events = AppState.clientEventServer;
                    if (events != null) {
                        events.sendEvent(null, "STOP_AUDIO_ERROR");
                    }
                    AppState.wifiHelper.stop();
                    return true;
                }
                // Only records that audio stopped updating; nothing else reacts here.
                case "TURN_ON_SCREEN_AUDIO_NOT_UPDATING":
                    audioNotUpdating = true;
                    return true;
                // Both camera error codes break out of the switch into the restart path below.
                case "ERROR_CAMERA":
                    break;
                // Pushes a status refresh to local event clients and over the cloud socket.
                case "UPDATE_INFO_STATUS": {
                    ClientEventServer events = AppState.clientEventServer;
                    if (events != null) {
                        events.sendEvent(null, "UPDATE_INFO_STATUS");
                    }
                    DeviceSocket.broadcastStatus();
                    return true;
                }
                // Parent-audio failure: notifies the user and clients, and stops playback on a
                // worker thread.
                case "STOP_AUDIO_PARENT_ERROR": {
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.audio_error), 5000);
                    ClientEventServer events = AppState.clientEventServer;
                    if (events != null) {
                        events.sendEvent(null, "STOP_AUDIO_PARENT_ERROR");
                    }
                    ThreadPoolHelper.submitTask(() -> AppState.hotspotService.stopPlayback());
                    UtilsFirebaseEvent.STOP_AUDIO_PARENT_ERROR_SERVER();
                    return true;
                }
                // Audio ended with the screen off, so the screen-off path runs again.
                case "AUDIO_STOP_WITH_SCREEN_OFF":
                    scheduleScreenOff();
                    AppState.onScreenOff();
                    return true;
                case "ERROR_CAMERA_MEMORY":
                    break;
                // Unknown messages are ignored.
                default:
                    return true;
            }
            // Wakes the screen before closing, so the restarted screen can open on top.
            ScreenUtils.wakeAndKeepAwake(this);
            // If the last camera restart was over 30 seconds ago, this is a silent restart:
            // silentRestart changes what clients are told, and the restart time is recorded.
            if (AppUtils.isOlderThanSeconds(AppState.lastCameraRestartTime, 30)) {
                silentRestart = true;
                AppState.startupDone = true;
                AppState.lastCameraRestartTime = System.currentTimeMillis();
                CrashHandler.recordError(new Exception("ServerActivity - Camera restart silent", CrashHandler.lastError));
            } else {
                // A second failure within 30 seconds passes the error code on through
                // AppState.pendingError instead of restarting silently.
                AppState.pendingError = text;
                CrashHandler.recordError(new Exception("ServerActivity - Camera fails < 30 seg", CrashHandler.lastError));
            }
            // Both paths close this screen and reopen the start screen.
            finishServer(true);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return true;
    }

    public final String handleZoom(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(ZoomHandler.handleZoom(this, AppUtils.fromJsonProperties(properties, ZoomRequest.class)));
    }

    public final void stopLullaby() {
        LullabyPlayer.stopPlayback(true);
        updateLullabyState();
    }

    /**
     * Attaches every handler to one server; a null server is ignored. The legacy /cgi and /stream
     * paths share the same handler objects as their /api equivalents.
     */
    public final void registerRoutes(AssetHttpServer server) {
        if (server == null) {
            return;
        }
        // Legacy paths and their /api equivalents point at the same handlers, for example battery
        // and version.
        server.addTextRoute("/cgi/nameDevice", nameDeviceHandler);
        server.addTextRoute("/cgi/batteryQuery", batteryHandler);
        server.addTextRoute("/cgi/offline", offlineHandler);
        server.addTextRoute("/cgi/version", versionHandler);
        server.addTextRoute("/cgi/getUpdatingImage", updatingImageHandler);
        server.addTextRoute("/api/v1/client/online", clientOnlineHandler);
        server.addTextRoute("/api/v1/client/offline", clientOfflineHandler);
        server.addTextRoute("/api/v1/lullaby/start-stop", lullabyStartStopHandler);
        server.addTextRoute("/api/v1/lullaby/previous", lullabyPreviousHandler);
        server.addTextRoute("/api/v1/lullaby/next", lullabyNextHandler);
        server.addTextRoute("/api/v1/lullaby/change-media-volume", lullabyVolumeHandler);
        server.addTextRoute("/api/v1/camera/exposure", exposureHandler);
        server.addTextRoute("/api/v1/camera/zoom", zoomHandler);
        server.addTextRoute("/api/v1/camera/flash", flashHandler);
        server.addTextRoute("/api/v1/camera/flash-screen", flashScreenHandler);
        server.addTextRoute("/api/v1/camera/record-video", recordVideoHandler);
        server.addTextRoute("/api/v1/camera/on", cameraOnHandler);
        server.addTextRoute("/api/v1/camera/off", cameraOffHandler);
        server.addTextRoute("/api/v1/camera/power-off", powerOffHandler);
        server.addTextRoute("/api/v1/camera/switch", switchCameraHandler);
        server.addTextRoute("/api/v1/camera/quality", qualityHandler);
        server.addTextRoute("/api/v1/camera/speed", speedHandler);
        server.addTextRoute("/api/v1/camera/resolutions", resolutionsHandler);
        server.addTextRoute("/api/v1/camera/change-resolution", changeResolutionHandler);
        server.addTextRoute("/api/v1/screen/on-off", screenOnOffHandler);
        server.addTextRoute("/api/v1/screen/on-temporal", screenTemporalHandler);
        server.addTextRoute("/api/v1/password/check", passwordCheckHandler);
        server.addTextRoute("/api/v1/password/enabled", passwordEnabledHandler);
        server.addTextRoute("/api/v1/web/translations", translationsHandler);
        server.addTextRoute("/api/v1/premium", premiumHandler);
        server.addTextRoute("/api/v1/battery", batteryHandler);
        server.addTextRoute("/api/v1/status", statusHandler);
        server.addTextRoute("/api/v1/web/status", webStatusHandler);
        server.addTextRoute("/api/v1/version", versionHandler);
        server.addTextRoute("/api/v1/name-device", nameDeviceHandler);
        server.addTextRoute("/api/v1/audio/baby/start-stop", audioBabyHandler);
        server.addTextRoute("/api/v1/audio/parents/start-stop", audioParentsHandler);
        // Stream routes return an InputStream body; video and audio are also served on the older
        // /stream paths.
        server.addStreamRoute("/api-stream/v1/download-video", downloadVideoHandler);
        server.addStreamRoute("/api-stream/v1/audio", audioStreamHandler);
        server.addStreamRoute("/api-stream/v1/photo", photoStreamHandler);
        server.addStreamRoute("/api-stream/v1/video", videoStreamHandler);
        server.addStreamRoute("/stream/video", videoStreamHandler);
        server.addStreamRoute("/stream/audioHttp", audioStreamHandler);
        server.addTextRoute("/api/v1/update-app", updateAppHandler);
    }

    public final String handleExposure(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(ExposureHandler.handleExposure(this, AppUtils.fromJsonProperties(properties, ExposureRequest.class)));
    }

    /**
     * Long-pressing the lullaby button stops playback on a worker thread; the return value of
     * submitTask is used as the long-click result.
     */
    public final boolean onLullabyLongClick(View view) {
        return ThreadPoolHelper.submitTask(this::stopLullaby);
    }

    /**
     * Restarts the camera unless a restart is running or the activity is finishing, retrying once
     * after 1 second if the first attempt reports failure.
     */
    public void restartCamera() {
        if (!cameraRestarting && !isFinishing()) {
            // The flag is set and frames frozen before any check, so concurrent callers back off
            // and clients keep the last image.
            cameraRestarting = true;
            frameFrozen = true;
            if (cameraController != null) {
                // A stopped camera is left alone and the flag released.
                if (isCameraStopped()) {
                    cameraRestarting = false;
                    return;
                }
                // restart returning false means the first attempt failed, so one more attempt is
                // made after 1 second.
                if (!cameraController.restart()) {
                    ThreadPoolHelper.sleepMillis(1000L);
                    cameraController.restart();
                }
            }
            // The guard is cleared whether or not the retry worked; if restart throws,
            // verifyCamera's catch clears it instead.
            cameraRestarting = false;
        }
    }

    public final String handleChangeResolution(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(CameraResolutionHelper.changeResolution(this, AppUtils.fromJsonProperties(properties, CameraResolutionChangeRequest.class)));
    }

    public final void onBlackScreenClick(View view) {
        ScreenControls.setPanelVisible(this, true);
    }

    /**
     * Waits 4 seconds and samples health repeatedly; a stuck camera is restarted and a persistent
     * freeze with refreshDisplayState false is reported. Any failure releases and restarts the
     * camera, calling onFailure if it cannot start.
     */
    public final void verifyCamera() {
        try {
            if (!isCameraStopped() && !isFinishing()) {
                // The initial wait gives a freshly started camera time to deliver frames before
                // judging it.
                ThreadPoolHelper.sleepMillis(4000L);
                // With power saving on, the camera is only judged while refreshDisplayState
                // returns true.
                if (!isCameraWorking() && !isCameraStopped() && (!AppPreferences.isPowerSavingEnabled() || ScreenUtils.refreshDisplayState())) {
                    if (!isCameraWorking()) {
                        if (isCameraStopped()) {
                            return;
                        }
                        // Restarts only if still not working on a second sample and not stopped
                        // meanwhile.
                        restartCamera();
                    }
                    // Frozen is reported only if two more samples fail and the display reads off
                    // both times.
                    if (!isCameraWorking() && !ScreenUtils.refreshDisplayState() && !isCameraWorking() && !ScreenUtils.refreshDisplayState()) {
                        AppPreferences.reportCameraFrozen();
                    }
                }
            }
        } catch (Throwable e) {
            // The restart guard is cleared, since the error may have happened mid-restart.
            CrashHandler.recordError(e);
            cameraRestarting = false;
            try {
                CameraController controller = cameraController;
                if (controller != null) {
                    controller.releaseCamera();
                    // A failed start after releasing reports through onFailure, which shows the
                    // error and turns the camera off.
                    if (!cameraController.tryStartCamera()) {
                        onFailure();
                    }
                }
            } catch (Throwable e2) {
                CrashHandler.recordError(e2);
            }
        }
    }

    public final String handleRecordVideo(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(RecordVideoController2.handleRecordVideo(this, AppUtils.fromJsonProperties(properties, RecordVideoRequest.class)));
    }

    /**
     * Freezes frames and requests the opposite orientation: a sideways display (rotation 1 or 3)
     * gets mode 7, an upright one gets mode 6. ScreenUtils is told the rotation is stale.
     */
    public final void onRotateClick(View view) {
        frameFrozen = true;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == 1 || rotation == 3) {
            setOrientationSafely(7);
            ScreenUtils.setRotationStale(true);
        } else if (rotation == 0 || rotation == 2) {
            setOrientationSafely(6);
            ScreenUtils.setRotationStale(true);
        }
    }

    /**
     * Turns the camera on in a background task with a progress dialog; if submitting fails, the
     * error is logged and an error dialog shown.
     */
    public final void resumeCamera() {
        try {
            new ResumeCameraTask().executeOnExecutor(ThreadPoolHelper.getExecutor(), new Void[0]);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            showErrorDialog();
        }
    }

    public final InputStream handleDownloadVideo(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return RecordVideoController2.streamRecordingDownload(this, properties);
    }

    public final void onMicrophoneSettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Posts UPDATE_INFO_STATUS to the main handler, so the status push runs on the main thread.
     */
    public void requestInfoStatusUpdate() {
        AppUtils.postMessage(handler, "UPDATE_INFO_STATUS");
    }

    public final String handleScreenOnOff(Properties properties, Properties properties1) throws Exception {
        AppUtils.validateRequest(this, properties, properties1);
        return AppUtils.toJson2(ScreenController.updateScreenState(this));
    }

    /**
     * Toggles live audio to the cast device. Without microphone permission it requests it and
     * shows a settings snackbar; without a cast manager it shows an error dialog.
     */
    public final void onCastAudioClick(View view) {
        try {
            if (!PermissionUtils.hasAudioPermission(this)) {
                requestingPermissions = true;
                PermissionUtils.requestRecordAudioPermission(this);
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required), AppUtils.getStringSafe(R.string.settings), 5000,
                        this::onMicrophoneSettingsClick);
                return;
            }
            ChromecastManager cast = chromecast;
            if (cast == null) {
                showErrorDialog();
                return;
            }
            // Turning on only changes state and icon when sendAudioStart succeeds.
            if (!castAudioActive) {
                if (cast.sendAudioStart()) {
                    castAudioActive = true;
                    castAudioButton.setIconResource(R.drawable.ic_cast_audio_on);
                    showSnackbar(AppUtils.getStringSafe(R.string.listening_baby) + " - Chromecast");
                }
                return;
            }
            // Turning off updates the state and icon whatever sendAudioStop reports.
            castAudioActive = false;
            cast.sendAudioStop();
            castAudioButton.setIconResource(R.drawable.ic_cast_audio_off);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            showErrorDialog();
        }
    }

    /**
     * Tells clients the server is going away: direct HTTP calls to IPv4 clients, an event on the
     * event server, and a disconnect over the cloud socket. In Wi‑Fi Direct with clients, it waits
     * 1.5 seconds so the messages can leave.
     */
    public final void notifyClientsOffline() {
        if (!silentRestart) {
            // Silent restarts skip per-client offline calls, so clients keep waiting for the
            // restarted server.
            for (Map.Entry<String, String> entry : AppState.getClientNames().entrySet()) {
                if (!"BabyCam".equals(entry.getValue()) && !"Chromecast".equals(entry.getValue())
                        && !"1.1.1.1".equals(entry.getKey()) && LocalNetworkUtils.isIpv4Address(entry.getKey())) {
                    ThreadPoolHelper.submitTask(() -> AppUtils.httpGet("http://" + entry.getKey() + ":8082/cgi/offline", 5000));
                }
            }
        }
        ClientEventServer events = AppState.clientEventServer;
        if (events != null) {
            // A normal close sends SERVER_OFFLINE_SILENT; a silent restart sends
            // END_CONNECTION_TCP.
            if (!silentRestart) {
                events.sendEvent(null, "SERVER_OFFLINE_SILENT");
            } else {
                events.sendEvent(null, "END_CONNECTION_TCP");
            }
        }
        DeviceSocket.emitServerDisconnected();
        if (!silentRestart && AppState.isWifiDirect && !getConnectedDevicesList().isEmpty()) {
            ThreadPoolHelper.sleepMillis(1500L);
        }
    }

    /**
     * Main-handler callback holding the activity weakly, so a queued message does not keep a
     * closed activity reachable. Messages are dropped once it is collected.
     */
    public static class HandlerCallback implements Handler.Callback {
        public final WeakReference<ServerActivity> activityRef;

        public HandlerCallback(ServerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(@NonNull Message message) {
            ServerActivity activity = activityRef.get();
            if (activity == null) {
                return true;
            }
            return activity.handleServerMessage(message);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ResumeCameraTask extends AsyncTask<Void, Integer, Boolean> {
        public ResumeCameraTask() {}

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                if (resumeCameraOnReturn) {
                    ThreadPoolHelper.sleepMillis(1000L);
                    resumeCameraOnReturn = false;
                }
                CameraToggle.cameraOn(ServerActivity.this);
                return Boolean.TRUE;
            } catch (Throwable e) {
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            ServerActivity.this.hideProgressDialog();
        }

        @Override
        public void onCancelled() {
            ServerActivity.this.hideProgressDialog();
        }

        @Override
        public void onPreExecute() {
            ServerActivity.this.showProgressDialog(this, AppUtils.getStringSafe(R.string.task_resuming_camera), true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class QrCodeTask extends AsyncTask<Void, Integer, Bitmap> {
        /**
         * URL encoded in the bitmap; it is saved as the image view's tag so later runs can detect
         * it is already shown.
         */
        public String url = null;
        public final boolean firstLoad;
        public final boolean useUuid;

        public QrCodeTask(boolean firstLoad, boolean useUuid) {
            this.firstLoad = firstLoad;
            this.useUuid = useUuid;
        }

        @Override
        @SuppressLint("WrongThread")
        public Bitmap doInBackground(Void... voids) {
            if (firstLoad) {
                if (useUuid) {
                    url = AppPreferences.getUuidUrl();
                } else if (serverIp != null) {
                    url = AppUtils.getCurrentProtocol() + serverIp + ":" + AppPreferences.getPort();
                }
                try {
                    // An unchanged URL only re-shows a hidden image and returns null, so
                    // onPostExecute does nothing.
                    if (url.equals(qrImageView.getTag())) {
                        if (qrImageView.getVisibility() == View.GONE) {
                            ServerActivity.this.runOnMainThread(this::showQrImage);
                        }
                        return null;
                    }
                } catch (Throwable e) {}
                // The QR is 200 px on large screens and 100 px otherwise.
                return AppUtils.createQrCode(url, ScreenUtils.isLargeScreen() ? 200 : 100);
            }
            // Non-first loads ignore useUuid and choose the UUID URL whenever a 4G status is
            // known.
            if (ServerDiscovery.lastStatus4G != null) {
                url = AppPreferences.getUuidUrl();
            } else if (serverIp != null) {
                url = AppUtils.getCurrentProtocol() + serverIp + ":" + AppPreferences.getPort();
            }
            try {
                if (url.equals(qrImageView.getTag())) {
                    if (qrImageView.getVisibility() == View.GONE) {
                        ServerActivity.this.runOnMainThread(this::revealQrImage);
                    }
                    return null;
                }
            } catch (Throwable e) {}
            return AppUtils.createQrCode(url, ScreenUtils.isLargeScreen() ? 200 : 100);
        }

        public final void showQrImage() {
            qrImageView.setVisibility(View.VISIBLE);
        }

        public final void revealQrImage() {
            qrImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && qrImageView != null) {
                try {
                    if (!ServerActivity.this.isFinishing()) {
                        Drawable drawable = qrImageView.getDrawable();
                        Bitmap previous;
                        if (drawable instanceof BitmapDrawable) {
                            previous = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            previous = null;
                        }
                        qrImageView.setImageBitmap(bitmap);
                        // The old bitmap is recycled in a posted runnable, after the view has
                        // switched to the new one, and only if it is a different, unrecycled
                        // bitmap.
                        if (previous != null && previous != bitmap && !previous.isRecycled()) {
                            Bitmap toRecycle = previous;
                            qrImageView.post(() -> {
                                try {
                                    if (!toRecycle.isRecycled()) {
                                        toRecycle.recycle();
                                    }
                                } catch (Throwable e2) {}
                            });
                        }
                        qrImageView.setTag(url);
                        qrImageView.setVisibility(View.VISIBLE);
                        // The first QR shown is also the point where the tutorial may start.
                        ServerActivity.this.showTutorialIfNeeded();
                        if (CrashHandler.currentActivity instanceof QrCodeActivity && AppPreferences.getUuidUrl().equals(url)) {
                            CrashHandler.currentActivity.finish();
                            ServerActivity.this.startActivityChecked(QrCodeUUIDActivity.class);
                        }
                    }
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class HotspotQrTask extends AsyncTask<Void, Integer, Bitmap> {
        public HotspotQrTask() {}

        @Override
        public Bitmap doInBackground(Void... voids) {
            return AppUtils.createQrCode(WifiHelper.buildWifiConfigString(ServerActivity.hotspotSsid, ServerActivity.hotspotPassword), 200);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && qrImageView != null) {
                try {
                    if (!ServerActivity.this.isFinishing()) {
                        Drawable drawable = qrImageView.getDrawable();
                        Bitmap previous;
                        if (drawable instanceof BitmapDrawable) {
                            previous = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            previous = null;
                        }
                        qrImageView.setImageBitmap(bitmap);
                        if (previous != null && previous != bitmap && !previous.isRecycled()) {
                            Bitmap toRecycle = previous;
                            qrImageView.post(() -> {
                                try {
                                    if (!toRecycle.isRecycled()) {
                                        toRecycle.recycle();
                                    }
                                } catch (Throwable e2) {}
                            });
                        }
                        qrImageView.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class InfoStatusTask extends AsyncTask<Void, Integer, InfoStatus4G> {
        public InfoStatusTask() {}

        @Override
        public InfoStatus4G doInBackground(Void... voids) {
            try {
                // With no network, a closed status is returned at once and a refresh requested for
                // a later tick.
                if (!WifiHelper.isNetworkConnected()) {
                    ServerDiscovery.refreshNeeded = true;
                    return InfoStatus4G.ofClose();
                }
                // A known discovery status with no stored info reloads the UUID QR, but only with
                // premium or when not on cellular.
                if (AppState.networkInfo4G == null && ServerDiscovery.lastStatus4G != null
                        && (AppUtils.hasActivePremium() || !WifiHelper.isCellularConnected())) {
                    ServerActivity.this.runOnMainThread(this::reloadQr);
                }
                // Router ports are handled only off cellular. Until a check succeeds, ports are
                // checked on the first run or when UPnP is enabled; after that, all ports are
                // reopened on each run.
                if (!WifiHelper.isCellularConnected()) {
                    if (!upnpOpened) {
                        if (firstInfoStatus || AppPreferences.isUpnpEnabled()) {
                            upnpOpened = PortManager.checkPorts();
                            if (upnpOpened) {
                                AppPreferences.markUpnpOpened();
                            }
                        }
                    } else {
                        PortManager.openAllPorts();
                    }
                }
                // A null fetch requests another refresh and returns null, which onPostExecute
                // treats as closed.
                InfoStatus4G status = ServerDiscovery.fetchStatus4G(true);
                if (status == null) {
                    ServerDiscovery.refreshNeeded = true;
                    return null;
                }
                // Direct-IP statuses adopt the status port for the QR URL; cloud statuses log an
                // event on the first run; other unknown statuses return null.
                switch (status.getStatus()) {
                    case OPEN_IP:
                    case OPEN_IPV4:
                    case OPEN_IPV6:
                        AppUtils.setPort(status.getPort());
                        ServerActivity.this.runOnUiThread(ServerActivity.this::updateInfoText);
                        break;
                    case OPEN_ALL:
                    case OPEN_CLOUD:
                        if (firstInfoStatus) {
                            UtilsFirebaseEvent.openCloud();
                        }
                        ServerActivity.this.runOnUiThread(ServerActivity.this::updateInfoText);
                        break;
                    case CLOSE:
                        if (firstInfoStatus) {
                            UtilsFirebaseEvent.closeCloud();
                        }
                        break;
                    default:
                        return null;
                }
                return status;
            } catch (Throwable e) {
                CrashHandler.recordError(e);
                return null;
            } finally {
                // Runs on every path, including errors, so a new task can start and the first-run
                // behaviour happens once.
                infoStatusRunning = false;
                firstInfoStatus = false;
            }
        }

        /**
         * Runs on the main thread and reloads the QR with the UUID URL.
         */
        public final void reloadQr() {
            ServerActivity.this.loadQrCode(true, true);
        }

        /**
         * On the main thread: a closed 4G status hides the QR. Null becomes a closed status
         * without replacing the stored info; otherwise the status is stored.
         */
        @Override
        public void onPostExecute(InfoStatus4G status) {
            if (ServerActivity.this.isFinishing()) {
                return;
            }
            if (status != null && status.is4GAndClosed()) {
                ServerActivity.this.hideQrCode();
                return;
            }
            if (status == null) {
                status = InfoStatus4G.ofClose();
            } else {
                AppState.networkInfo4G = status;
            }
            try {
                // An open status reloads the QR; for OPEN_IPV6 the server address becomes the
                // first listed IPv6 address first.
                if (status.isOpen()) {
                    if (InfoStatus4G.Status.OPEN_IPV6.equals(status.getStatus())) {
                        serverIp = status.getIpv6().get(0);
                    }
                    // firstLoad is false, so QrCodeTask picks the UUID URL whenever a discovery
                    // status exists.
                    ServerActivity.this.loadQrCode(false, true);
                } else if (InfoStatus4G.Network.G4.equals(status.getNetwork())
                        && InfoStatus4G.Status.CLOSE.equals(status.getStatus())) {
                    // A closed G4 status hides the QR and skips the info text refresh.
                    ServerActivity.this.hideQrCode();
                    return;
                }
                ServerActivity.this.updateInfoText();
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
    }
}
