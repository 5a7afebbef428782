package com.obmevia.babycam.client;

import com.obmevia.babycam.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;

import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.DeviceConnectivityWebResponse;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

import unnamed.AlarmController;
import unnamed.AppOpenAdManager;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AudioBabyAlerts;
import unnamed.AudioBabyController;
import unnamed.AudioParentsHelper;
import unnamed.AudioPlayer;
import unnamed.AudioUtils;
import unnamed.BatteryOptimizationHelper;
import unnamed.BatteryState;
import unnamed.ByteArrayPool;
import unnamed.ByteChunk;
import unnamed.CameraOnOffHelper;
import unnamed.CameraUtils;
import unnamed.CheckboxDialog;
import unnamed.ChromecastManager;
import unnamed.ClientDialogManager;
import unnamed.ClientStatusHelper;
import unnamed.ColorFilterFactory;
import unnamed.DialogHelper2;
import unnamed.ConnectionChecker;
import unnamed.CrashHandler;
import unnamed.ExposureController;
import unnamed.FlashCommands;
import unnamed.HttpResponseReader;
import unnamed.SliderChangeListener4;
import unnamed.InfoDialogHelper;
import unnamed.InterstitialAds;
import unnamed.DialogUtils2;
import unnamed.LocalNetworkUtils;
import unnamed.LullabyController2;
import unnamed.MediaSaver;
import unnamed.MemoryWarningDialog;
import unnamed.ScreenOnOffHelper;
import unnamed.ReminderDialog;
import unnamed.NotificationReceiver;
import unnamed.OnlineRequestHelper;
import unnamed.OptionsLauncher;
import unnamed.ParentRecorder;
import unnamed.PasswordDialogs;
import unnamed.PermissionUtils;
import unnamed.PhotoSender;
import unnamed.PictureInPictureBuilders;
import unnamed.NoOp;
import unnamed.PopupHelper;
import unnamed.PowerOffHelper;
import unnamed.MessageDialogHelper;
import unnamed.RecordVideoController;
import unnamed.RemoteActionFactory;
import unnamed.RemoteConfigHelper;
import unnamed.ResolutionChangeHelper;
import unnamed.RewardAdPrompt;
import unnamed.RewardedAdManager;
import unnamed.ScreenRefresher;
import unnamed.ScreenUtils;
import unnamed.SensitivityWarningDialog;
import unnamed.OfflineReporter;
import unnamed.ServerDiscovery;
import unnamed.SnackbarHelper;
import unnamed.SocketClient;
import unnamed.SocketController;
import unnamed.SliderChangeListener;
import unnamed.StartupTipsHelper;
import unnamed.SystemServices;
import unnamed.SliderChangeListener2;
import unnamed.TextFormatter;
import unnamed.ThreadPoolHelper;
import unnamed.SliderListener;
import unnamed.UpdateAppHelper;
import unnamed.WarningDialog;
import unnamed.WifiHelper;
import unnamed.ZoomController;

@SuppressLint("SimpleDateFormat")
public class ClientActivity extends BannerAdsActivity {
    public static boolean chromecastAudioActive;
    public static boolean localAudioActive;
    public static boolean wifiConnected;
    public static boolean mobileDataConnected;
    public static ScheduledExecutorService scheduler;
    public static Handler handler;
    public static Bitmap currentImage;
    public static boolean parentAudioActive;
    public static int failureCount;
    public static long firstFailureTime;
    public static boolean wasWifiConnected;
    public static ConnectivityManager.NetworkCallback networkCallback;
    public static boolean offlineDialogEnabled;
    public static AlertDialog currentDialog;
    public static boolean offlineDialogLoopRunning;
    public static boolean offlineDialogForceShow;
    public static long startTime;
    public static boolean soundMissing;
    public static boolean connectionOk = true;
    public static long cloudCheckCounter;
    public static boolean serverNoticeShown;
    public Button lullabyButton;
    public String currentSoundName;
    public LinearLayout lullabyLayout;
    public boolean soundRequested;
    public Button soundAlertButton;
    public List<String> resolutions;
    public Button recordButton;
    public boolean downloading;
    public Snackbar batterySnackbar;
    public boolean offlineNotified;
    public Button detectionButton;
    public Button detectionPipButton;
    public Button pauseButton;
    public Slider zoomSlider;
    public Slider volumeSlider;
    public Slider thresholdSlider;
    public Slider alertLevelSlider;
    public Slider talkVolumeSlider;
    public Slider imageDelaySlider;
    public Slider speakerVolumeSlider;
    public Slider imageQualitySlider;
    public ProgressBar levelBar1;
    public FrameLayout infoLayout;
    public ProgressBar levelBar2;
    public LinearLayout controlsLayout1;
    public ProgressBar levelBar3;
    public LinearLayout controlsLayout2;
    public int levelColor;
    public LinearLayout controlsLayout3;
    public int audioLevel;
    public LinearLayout controlsLayout4;
    public LinearLayout controlsLayout5;
    public Snackbar statusSnackbar;
    public boolean fromSearch;
    public LinearLayout controlsLayout6;
    public boolean showingNoAudioMsg;
    public boolean passwordPrompted;
    public LinearLayout controlsLayout7;
    public RelativeLayout pausedLayout;
    public SocketClient requestManager;
    public RelativeLayout pausedBatteryLayout;
    public AlertDialog downloadDialog;
    public RelativeLayout rewardLayout;
    public TextView rewardText;
    public boolean showClock;
    public String selectedResolution;
    public ZoomableImageView imageView;
    public boolean soundActive;
    public long lastClockUpdate;
    public ChromecastManager castHelper;
    public MediaRouteButton castButton;
    public Snackbar offlineSnackbar;
    public LinearLayout pausedPipLayout;
    public TextView clockText;
    public LinearLayout levelLayout;
    public LinearLayout levelPipLayout;
    public TextView warningText1;
    public TextView warningText2;
    public TextView warningText3;
    public ImageView lightImage;
    public TextView detectionText;
    public TextView detectionPipText;
    public TextView pauseText;
    public TextView resolutionText;
    public Button modeButton;
    public Button startButton;
    public Button talkButton;
    public ImageView batteryImage1;
    public ImageView batteryImage2;
    public TextView batteryText;
    public ImageView delayIcon;
    public ImageView serverIndicator;
    public final Object lock = new Object();
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public boolean sliderLocked = false;
    public boolean directWifi = false;
    public boolean screenRestorePending = false;
    public int rotation = 0;
    public boolean rotationLocked = false;
    public boolean rotationPending = false;
    public boolean recordingVideo = false;
    public boolean modeButtonActive = false;
    public boolean pendingFlag = false;
    public boolean okState = true;
    public boolean statusOk = true;
    public boolean checkPending = false;
    public boolean permissionsGranted = false;
    public String lastState = "";
    public boolean batteryLowFlag1 = false;
    public boolean batteryLowFlag2 = false;
    public boolean batteryLowFlag3 = false;
    public int batteryLevel = 100;
    public boolean charging = true;
    public boolean retrying = false;
    public String clientIp = "";
    public boolean pendingPrompt = false;
    public boolean serverShutdownRequested = false;
    public boolean showingImage = true;
    public boolean paused = false;
    public boolean lightOn = false;
    public boolean created = false;
    public float serverVersion = 0.0F;
    public boolean pipSupported = false;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int frameLimit = 600;
    public boolean frameReceived = false;
    public boolean silentOffline = false;
    public boolean cleanupDone = false;
    public boolean backPressedOnce = false;
    public boolean serverFound = false;
    public long lastNetworkEvent = System.currentTimeMillis();
    public String connectedServer = null;
    public List<String> serverCandidates = null;
    public String deviceIp = null;
    public boolean pendingToast = false;
    public int tickCount = 0;
    public long noSoundSince = 0L;
    public boolean showDownloadProgress = true;
    public boolean downloadingVideo = false;
    public String serverName = "";
    public boolean hasServerFrame = false;
    public boolean cameraHasFlash;
    public boolean inPip;
    public boolean fullscreen;
    public boolean pipChangePending;
    public boolean pipSkipped;
    public boolean leavingForResult;
    public boolean forceChangeResolution;
    public boolean resolutionChangeDisabled;
    public String downloadFolder = Environment.DIRECTORY_MOVIES + "/BabyCam";

    public static void setFailureCount(int count) {
        ClientActivity.failureCount = count;
    }

    public static void onImageDelaySliderChanged(ClientActivity activity, Slider slider, float value, boolean fromUser) {
        activity.handleImageDelayChange(slider, value, fromUser);
    }

    public static void setWifiConnected(boolean connected) {
        ClientActivity.wifiConnected = connected;
    }

    public static void setOfflineDialogEnabled(boolean enabled) {
        ClientActivity.offlineDialogEnabled = enabled;
    }

    public static void setSoundMissing(boolean missing) {
        ClientActivity.soundMissing = missing;
    }

    public static void setWasWifiConnected(boolean connected) {
        ClientActivity.wasWifiConnected = connected;
    }

    public static void onThresholdSliderChanged(ClientActivity activity, Slider slider, float value, boolean fromUser) {
        activity.handleThresholdChange(slider, value, fromUser);
    }

    public static ImageView getDelayIcon(ClientActivity activity) {
        return activity.delayIcon;
    }

    private void onImageClick(View view) {
        toggleFullscreen();
    }

    public static boolean isFrameReceived(ClientActivity activity) {
        return activity.frameReceived;
    }

    private void onNightFilterClick(View view) {
        boolean wasOn = this.lightOn;
        this.lightOn = !wasOn;
        if (!wasOn) {
            imageView.setColorFilter(ColorFilterFactory.create(75, 20, 25, 70));
            showSnackbar(AppUtils.getStringSafe(R.string.night_filter_on));
            if (!AppPreferences.isNightFilterTipDisabled()) {
                CheckboxDialog.showCheckboxDialog(this);
            }
            return;
        }
        imageView.clearColorFilter();
        showSnackbar(AppUtils.getStringSafe(R.string.night_filter_off));
    }

    public static boolean isOfflineNotified(ClientActivity activity) {
        return activity.offlineNotified;
    }

    private void onRewardClick(View view) {
        if (!WifiHelper.isNetworkConnected()) {
            showSnackbar(AppUtils.getStringSafe(R.string.no_internet));
            return;
        }
        RewardAdPrompt.showRewardAdPrompt(this, () -> updateRewardBanner());
    }

    public static boolean isDownloading(ClientActivity activity) {
        return activity.downloading;
    }

    public static boolean isRetrying(ClientActivity activity) {
        return activity.retrying;
    }

    public static long getLastNetworkEvent(ClientActivity activity) {
        return activity.lastNetworkEvent;
    }

    public static SocketClient getRequestManager(ClientActivity activity) {
        return activity.requestManager;
    }

    public static void setOfflineNotified(ClientActivity activity, boolean notified) {
        activity.offlineNotified = notified;
    }

    public static void onSpeakerVolumeChanged(Slider slider, float value, boolean fromUser) {
        AudioPlayer player = AppState.connectionService;
        if (player != null) {
            player.setVolume((int) value);
        }
    }

    public static void setDownloading(ClientActivity activity, boolean value) {
        activity.downloading = value;
    }

    public static void setRetrying(ClientActivity activity, boolean value) {
        activity.retrying = value;
    }

    public static void setLastNetworkEvent(ClientActivity activity, long time) {
        activity.lastNetworkEvent = time;
    }

    public static void runNetworkCheck(ClientActivity activity) {
        activity.checkNetwork();
    }

    public static void waitCloudIntervalOf(ClientActivity activity) {
        activity.waitCloudInterval();
    }

    public static void streamVideoOf(ClientActivity activity) {
        activity.streamVideo();
    }

    public static void onTalkVolumeChanged(Slider slider, float value, boolean fromUser) {
        ParentRecorder.setVolume((int) value);
    }

    public static int offlineTimeoutOf(ClientActivity activity) {
        return activity.getOfflineTimeout();
    }

    public static void startOfflineDialogOf(ClientActivity activity) {
        activity.startOfflineDialogLoop();
    }

    public static int getFailureCount() {
        return failureCount;
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    public static AlertDialog getCurrentDialog() {
        return currentDialog;
    }

    public static boolean isOfflineDialogEnabled() {
        return offlineDialogEnabled;
    }

    public final void clearBackPressed() {
        backPressedOnce = false;
    }

    public final void resetLevelBarsAfterSoundCheck() {
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
    }

    public final void startScheduler() {
        try {
            shutdownScheduler();
            scheduler = Executors.newScheduledThreadPool(1);
            Runnable runnable = () -> onSchedulerTick();
            scheduler.scheduleWithFixedDelay(runnable, 35L, 35L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void leaveAfterAd() {
        leaveActivity(true);
    }

    public final void resetLevelBarsWhenOffline() {
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
    }

    public void searchServer() {
        if (!retrying) {
            retrying = true;
            ThreadPoolHelper.submitTask(new ServerSearchRunnable());
        }
    }

    public final boolean onModeLongClick(View view) {
        return FlashCommands.startFlashScreenTask(this);
    }

    public final void showNoSoundWarning() {
        Snackbar snackbar = statusSnackbar;
        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        statusSnackbar = SnackbarHelper.showSnackbarWithDuration(this, AppUtils.getStringSafe(R.string.no_sound_received) + "\n\n"
                + AppUtils.getStringSafe(R.string.check_server_microphone), 10000);
    }

    public void stopLocalAudio() {
        localAudioActive = false;
        alertLevelSlider.setEnabled(AppPreferences.isSoundAlertEnabled());
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
        if (!chromecastAudioActive) {
            ThreadPoolHelper.submitTask(() -> AppState.connectionService.closeResources());
            clearNoSoundWarning();
        }
        soundAlertButton.setBackgroundResource(R.drawable.sound_alert_off);
        AlarmController watcher = AppState.connectivityWatcher;
        if (watcher != null) {
            watcher.stop();
            AppState.connectivityWatcher.stopScheduler();
        }
        MediaSaver.cancelSoundAlertNotification(getApplicationContext());
        MediaSaver.cancelSoundAlertLevelNotification(getApplicationContext());
    }

    public final boolean onTalkTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                if (parentAudioActive) {
                    toggleParentAudio();
                } else {
                    AudioParentsHelper.stop(this);
                }
                ((ScrollView) findViewById(R.id.scroll_view)).requestDisallowInterceptTouchEvent(false);
            }
        } else {
            view.setScaleX(0.9F);
            view.setScaleY(0.9F);
            ((ScrollView) findViewById(R.id.scroll_view)).requestDisallowInterceptTouchEvent(true);
            if (!parentAudioActive) {
                toggleParentAudio();
            }
        }
        return true;
    }

    public final void resetLevelBarsAfterWarning() {
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
    }

    public void stopChromecastAudio() {
        chromecastAudioActive = false;
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
        if (!localAudioActive && AppState.connectionService != null) {
            ThreadPoolHelper.submitTask(() -> AppState.connectionService.closeResources());
            clearNoSoundWarning();
        }
        startButton.setBackgroundResource(R.drawable.audio_off);
        MediaSaver.cancelAudioNotification(getApplicationContext());
        speakerVolumeSlider.setEnabled(false);
    }

    public final void onTalkClick(View view) {
        toggleParentAudio();
    }

    public final void onResolutionChosen(DialogInterface dialog, int which) {
        try {
            selectedResolution = resolutions.get(which);
            if (!paused && currentImage == null) {
                pendingToast = true;
            } else {
                ResolutionChangeHelper.apply(this);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
        dialog.dismiss();
    }

    public void stopParentAudio() {
        parentAudioActive = false;
        AppState.cellHelper.stop(this);
        talkButton.setBackgroundResource(R.drawable.talk_off);
        if (!AppPreferences.isPushToTalkEnabled()) {
            talkVolumeSlider.setEnabled(false);
        }
    }

    public final List<String> filterResolutions(List<String> list) {
        List<String> filtered = new ArrayList<>();
        for (String resolution : list) {
            if (resolution != null && resolution.contains("x") && !filtered.contains(resolution)) {
                filtered.add(resolution);
            }
        }
        return filtered;
    }

    public final void onOptionsClick(View view) {
        OptionsLauncher.open(this);
    }

    public final void initCast() {
        if (!isFinishing() && castHelper == null) {
            if (AppUtils.checkPlayServicesForCast(this)) {
                (castHelper = new ChromecastManager(null, this, AppState.getDeviceName())).initCast();
                castHelper.registerRouteCallback();
                return;
            }
            AppPreferences.setChromecastEnabled(false);
        }
    }

    public final void stopCheckThread() {
        AppState.checkThreadRunning = false;
    }

    public void setAudioLevel(int level) {
        AppState.connectionService.setVolume(level);
    }

    public final void onBatteryClick(View view) {
        boolean isCharging = this.charging;
        int level = this.batteryLevel;
        if (isCharging) {
            showSnackbar(AppUtils.formatString(R.string.battery_charging_level, AppUtils.formatCount(level)));
            return;
        }
        showSnackbar(AppUtils.formatString(R.string.battery_level, AppUtils.formatCount(level)));
    }

    public final void showLowMemoryDialog() {
        MemoryWarningDialog.show(this);
    }

    public final void stopImageThread() {
        AppState.imageThreadRunning = false;
        currentImage = null;
    }

    public void setParentAudioLevel(int level) {
        ParentRecorder.setVolume(level);
    }

    public final void onBatteryPipClick(View view) {
        boolean isCharging = this.charging;
        int level = this.batteryLevel;
        if (isCharging) {
            showSnackbar(AppUtils.formatString(R.string.battery_charging_level, AppUtils.formatCount(level)));
            return;
        }
        showSnackbar(AppUtils.formatString(R.string.battery_level, AppUtils.formatCount(level)));
    }

    public final void restartCast() {
        ChromecastManager cast = this.castHelper;
        if (cast != null) {
            cast.unregisterRouteCallback();
            this.castHelper.disconnectCast();
        }
    }

    public final void shutdownScheduler() {
        ExecutorService executor = ClientActivity.scheduler;
        if (executor != null) {
            executor.shutdown();
            ClientActivity.scheduler.shutdownNow();
        }
    }

    public void scheduleSettingsSync() {
        ThreadPoolHelper.executeDelayed(1000L, () -> syncServerSettings());
    }

    public final void onDelayIconClick(View view) {
        if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
            double seconds = SocketController.imageDelayMin / 1000.0;
            showSnackbar(AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) imageDelaySlider.getValue())) + "\n\n"
                    + AppUtils.formatString(R.string.seconds_between_images, AppUtils.formatDecimal(seconds * (int) imageDelaySlider.getValue() / 10.0))
                    + "\n\n" + AppUtils.getStringSafe(R.string.image_delay_info));
            return;
        }
        int value = (int) imageDelaySlider.getValue();
        Slider slider = imageDelaySlider;
        if (value == 100) {
            showTimedSnackbar(AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue())) + "\n\n"
                    + AppUtils.getStringSafe(R.string.image_delay_max_info) + "\n\n"
                    + AppUtils.getStringSafe(R.string.image_delay_info), 5000);
            return;
        }
        showTimedSnackbar(AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue())) + "\n\n"
                + AppUtils.formatString(R.string.seconds_between_images, AppUtils.formatDecimal((int) imageDelaySlider.getValue() / 100.0))
                + "\n\n" + AppUtils.getStringSafe(R.string.image_delay_info), 5000);
    }

    public final void refreshAdsOnTick() {
        scheduleRefresh();
        if (!isBannerLoaded() || !isRectangleLoaded()) {
            resumeAds();
        }
        AppOpenAdManager.tryShow(this);
    }

    public void onAudioStoppedWithScreenOff() {
        if (!RemoteConfigHelper.isEnableTurnOnScreenOnForError()) {
            return;
        }
        runOnUiThread(() -> restoreScreen());
    }

    public void onCameraStateChanged(String state) {
        try {
            if ("PLAY".equals(state)) {
                if (!this.paused) {
                    return;
                }
                this.paused = false;
                updateVideoViews();
                pauseButton.setBackgroundResource(R.drawable.camera_playing);
                pauseText.setText(AppUtils.getStringSafe(R.string.pause_camera_title));
                if (!AppState.imageThreadRunning && ScreenUtils.refreshDisplayState()) {
                    showConnectingDialog();
                    startImageThread();
                }
                controlsLayout2.setVisibility(View.VISIBLE);
                controlsLayout3.setVisibility(View.VISIBLE);
                controlsLayout4.setVisibility(View.VISIBLE);
                pausedLayout.setVisibility(View.GONE);
                if (!inPip) {
                    batteryImage1.setVisibility(View.VISIBLE);
                    pausedBatteryLayout.setVisibility(View.GONE);
                    if (hasServerFrame) {
                        this.serverIndicator.setVisibility(View.VISIBLE);
                    }
                }
                if (inPip) {
                    setPipMode(true);
                }
                return;
            }
            if (!"PAUSE".equals(state) || this.paused) {
                return;
            }
            this.paused = true;
            updateVideoViews();
            frameReceived = false;
            if (fullscreen) {
                exitFullscreen();
            }
            frameHeight = 0;
            frameWidth = 0;
            pauseButton.setBackgroundResource(R.drawable.camera_paused);
            pauseText.setText(AppUtils.getStringSafe(R.string.resume_camera));
            AppState.imageThreadRunning = false;
            showingImage = true;
            imageView.setVisibility(View.GONE);
            lightImage.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            clockText.setVisibility(View.GONE);
            clockText.setText("");
            if (!inPip) {
                batteryImage1.setVisibility(View.GONE);
                pausedBatteryLayout.setVisibility(View.VISIBLE);
                if (hasServerFrame) {
                    this.serverIndicator.setVisibility(View.VISIBLE);
                    if (this.paused) {
                        serverIndicator.setBackground(null);
                    } else {
                        serverIndicator.setBackgroundColor(Color.argb(96, 0, 0, 0));
                    }
                }
            }
            batteryImage1.setBackground(null);
            this.serverIndicator.setBackground(null);
            delayIcon.setBackground(null);
            if (castButton != null) {
                castButton.setBackground(null);
            }
            controlsLayout2.setVisibility(View.GONE);
            controlsLayout3.setVisibility(View.GONE);
            controlsLayout4.setVisibility(View.GONE);
            pausedLayout.setVisibility(View.VISIBLE);
            warningText1.setVisibility(View.GONE);
            warningText2.setVisibility(View.GONE);
            warningText3.setVisibility(View.GONE);
            if (!showingImage) {
                Dialog dialog = ClientActivity.currentDialog;
                if (dialog != null && dialog.isShowing()) {
                    dismissOfflineDialog();
                    offlineDialogEnabled = false;
                }
            } else {
                dismissOfflineDialog();
                offlineDialogEnabled = false;
            }
            if (inPip) {
                setPipMode(true);
                updatePip();
            }
            currentImage = null;
            imageView.setImageBitmap(null);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onServerIndicatorClick(View view) {
        showTimedSnackbar(AppUtils.getStringSafe(R.string.server_notice_title) + "\n\n"
                + AppUtils.getStringSafe(R.string.server_notice_info), 5000);
    }

    public final void onSchedulerTick() {
        try {
            AppState.checkMemory();
            if (AppState.alarmScheduled && AppState.alarmTimeMillis != 0L) {
                runOnUiThread(() -> showLowMemoryDialog());
            }
            InterstitialAds.loadAdmob(false);
            InterstitialAds.loadApplovin();
            RewardedAdManager.clearIfExpired();
            AppOpenAdManager.tryLoad(this);
            RemoteConfigHelper.fetchRemoteConfig();
            if (++tickCount == 8) {
                ChromecastManager cast = this.castHelper;
                if (cast != null && !cast.isCastAvailable() && !this.castHelper.isSessionStarted()) {
                    runOnUiThread(() -> restartCast());
                }
            }
            checkNetwork();
            CrashHandler.reportToCrashlytics();
            if (!isGone() && WifiHelper.isNetworkConnected()) {
                if (connectionOk && !inBackground && !inPip) {
                    runOnUiThread(() -> refreshAdsOnTick());
                }
                if (tickCount % 10 == 0 && connectionOk && "CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    searchServer();
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void unregisterNetworkCallback() {
        try {
            if (networkCallback != null) {
                ConnectivityManager manager = SystemServices.getConnectivityManager();
                if (manager != null) {
                    manager.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        } finally {
            networkCallback = null;
        }
    }

    public void connectOrRetry(boolean askPassword) {
        if (!passwordPrompted) {
            if (askPassword) {
                passwordPrompted = true;
                PasswordDialogs.showPasswordDialog(this, AppState.getDeviceName());
                return;
            }
            ClientStatusHelper.searching = false;
            startImageThread();
            scheduleSettingsSync();
            return;
        }
        ClientStatusHelper.searching = false;
        startImageThread();
        scheduleSettingsSync();
    }

    public final void onRotateClick(View view) {
        rotationLocked = true;
        rotationPending = false;
        if (ScreenUtils.isPortrait()) {
            int current = rotation;
            if (current != 0) {
                if (current != 90) {
                    if (current != 180) {
                        if (current != 270) {
                            return;
                        }
                        rotation = 0;
                        rotationLocked = false;
                        rotationPending = false;
                        return;
                    }
                    rotation = 90;
                    return;
                }
                rotation = 270;
                return;
            }
            rotation = 180;
            return;
        }
        int width = this.frameWidth;
        int height = this.frameHeight;
        int current = rotation;
        if (width < height) {
            rotation = (current + 90) % 360;
            return;
        }
        rotation = (current + 180) % 360;
    }

    public final void restoreScreen() {
        if (!ScreenUtils.refreshDisplayState() && ScreenUtils.getScreenOffTimeoutSeconds() != Integer.MAX_VALUE) {
            screenRestorePending = true;
            ScreenUtils.clearWakeFlags(this);
            ScreenUtils.wakeScreenAndUnlock(this);
        }
    }

    public void updateBattery(String state) {
        try {
            if (!inPip && !paused && batteryImage1.getVisibility() == View.GONE) {
                batteryImage1.setVisibility(View.VISIBLE);
            }
            if (!inPip && paused && batteryImage2.getVisibility() == View.GONE) {
                batteryImage2.setVisibility(View.VISIBLE);
            }
            if (state != null && !TextUtils.equals(state, this.lastState)) {
                this.lastState = state;
                String[] parts = state.split("%");
                if (parts.length > 1) {
                    this.batteryLevel = Integer.parseInt(parts[0]);
                    if (parts[1].trim().equals("Charging")) {
                        charging = true;
                        batteryLowFlag1 = false;
                        batteryLowFlag2 = false;
                        batteryLowFlag3 = false;
                        Snackbar snackbar = batterySnackbar;
                        if (snackbar != null) {
                            batterySnackbar = SnackbarHelper.dismissSafely(this, snackbar);
                            MediaSaver.cancelBatteryNotification(getApplicationContext());
                            imageDelaySlider.setValue(AppPreferences.getImageDelay());
                        }
                        batteryImage1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_charging));
                        batteryImage2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_charging));
                        batteryImage1.setImageLevel(this.batteryLevel);
                        batteryImage2.setImageLevel(this.batteryLevel);
                    } else {
                        charging = false;
                        Snackbar snackbar = batterySnackbar;
                        if (snackbar != null && this.batteryLevel > 15) {
                            SnackbarHelper.dismissSafely(this, snackbar);
                            MediaSaver.cancelBatteryNotification(getApplicationContext());
                            batterySnackbar = null;
                        }
                        batteryImage1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery));
                        batteryImage2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery));
                        batteryImage1.setImageLevel(this.batteryLevel);
                        batteryImage2.setImageLevel(this.batteryLevel);
                        int level = this.batteryLevel;
                        if (level <= 5 && !batteryLowFlag3) {
                            batteryLowFlag3 = true;
                            batteryLowFlag2 = true;
                            batteryLowFlag1 = true;
                            batterySnackbar = MediaSaver.showLowBattery(this, level);
                            imageDelaySlider.setValue(100.0F);
                            if (inPip) {
                                SnackbarHelper.dismissSafely(this, batterySnackbar);
                            }
                        } else if (level <= 10 && !batteryLowFlag2) {
                            batteryLowFlag3 = true;
                            batteryLowFlag2 = true;
                            batteryLowFlag1 = true;
                            batterySnackbar = MediaSaver.showLowBattery(this, level);
                            imageDelaySlider.setValue(100.0F);
                            if (inPip) {
                                SnackbarHelper.dismissSafely(this, batterySnackbar);
                            }
                        } else if (level <= 15 && !batteryLowFlag1) {
                            batteryLowFlag1 = true;
                            batterySnackbar = MediaSaver.showLowBattery(this, level);
                            imageDelaySlider.setValue(100.0F);
                            if (inPip) {
                                SnackbarHelper.dismissSafely(this, batterySnackbar);
                            }
                        }
                    }
                    batteryText.setText(AppUtils.formatCount(this.batteryLevel));
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public void onServerVersion(String version) {
        try {
            CrashHandler.setCustomValue("deviceServer", version);
            serverVersion = Float.parseFloat(version);
            if (!AppPreferences.getLastUpdatePromptDate().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    && Build.VERSION.SDK_INT >= RemoteConfigHelper.getLastVersionAppSdkUpdatable() && !version.equals("2.54") && !version.equals("2.55")) {
                if (Float.parseFloat(version) < Float.parseFloat("2.56")) {
                    AppPreferences.saveUpdatePromptDate();
                    showActionSnackbarTimed(AppUtils.getStringSafe(R.string.server_update_required),
                            AppUtils.getStringSafe(R.string.update), 7000, view -> onServerUpdateClick(view));
                    return;
                }
                if (Float.parseFloat(version) > Float.parseFloat("2.56")) {
                    AppPreferences.saveUpdatePromptDate();
                    if (AppPreferences.getPendingServerVersion().isEmpty()) {
                        AppPreferences.setPendingServerVersion(version);
                    }
                    if (!CustomActivity.updateAccepted) {
                        showActionSnackbarTimed(AppUtils.getStringSafe(R.string.client_update_required),
                                AppUtils.getStringSafe(R.string.update), 7000, view -> onClientUpdateClick(view));
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onPhotoClick(View view) {
        if (!PermissionUtils.hasStoragePermission(this)) {
            PermissionUtils.requestStoragePermission(this);
            return;
        }
        PhotoSender.takePhoto(this);
    }

    public final void updateLevelBars(int level) {
        if (!localAudioActive && !chromecastAudioActive) {
            levelBar1.setProgress(0);
            levelBar2.setProgress(0);
            levelBar3.setProgress(0);
            return;
        }
        levelBar1.setProgress(level);
        if (this.levelLayout.getVisibility() == View.VISIBLE) {
            levelBar2.setProgress(level);
        }
        if (this.levelPipLayout.getVisibility() == View.VISIBLE) {
            levelBar3.setProgress(level);
        }
        int color;
        if (level < 30) {
            color = -16711936;
        } else if (level < 60) {
            color = -256;
        } else if (level < 80) {
            color = -33024;
        } else {
            color = -65536;
        }
        if (levelColor != color) {
            levelColor = color;
            tintProgressBar(levelBar1, color);
            if (levelBar2 != null) {
                View layout = this.levelLayout;
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    tintProgressBar(levelBar2, color);
                }
            }
            if (levelBar3 != null) {
                View layout = this.levelPipLayout;
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    tintProgressBar(levelBar3, color);
                }
            }
        }
    }

    public void updatePip() {
        try {
            if (!isFinishing() && !isDestroyed() && Build.VERSION.SDK_INT >= 26 && inPip && pipSupported) {
                NoOp.doNothing();
                setPictureInPictureParams(PictureInPictureBuilders.newBuilder().setAspectRatio(getPipAspectRatio())
                        .setActions(buildPipActions()).build());
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void checkNetwork() {
        try {
            ThreadPoolHelper.sleepMillis(2000L);
            boolean wifi = WifiHelper.isVpnActive();
            boolean mobile = WifiHelper.isCellularConnected();
            AppState.is4GConnected = mobile;
            boolean previousWifi = ClientActivity.wifiConnected;
            if (wifi == previousWifi && mobile == mobileDataConnected) {
                return;
            }
            if (!wifi && previousWifi) {
                runOnMainThread(() -> showClientOfflineSnackbar());
            }
            ClientActivity.wifiConnected = wifi;
            mobileDataConnected = mobile;
            CrashHandler.setCustomValue("isWIFIConnected", "" + ClientActivity.wifiConnected);
            CrashHandler.setCustomValue("is4GConnected", "" + mobileDataConnected);
            if (!ClientActivity.wifiConnected) {
                AppState.noWifi = true;
                searchServer();
                return;
            }
            AppState.noWifi = false;
            if (AppState.getDeviceName().equals(connectedServer) && !AppState.getDeviceName().equals(AppPreferences.getServerIp())
                    && LocalNetworkUtils.probeBabyCamServer(AppPreferences.getServerIp(), 10000)) {
                String ip = AppPreferences.getServerIp();
                int delay = AppPreferences.getImageDelay();
                runOnMainThread(() -> applyServerIpAndDelay(ip, delay));
            }
            runOnMainThread(() -> clearServerIp());
            searchServer();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onRecordClick(View view) {
        if (showPendingDialog()) {
            return;
        }
        if (!PermissionUtils.hasStoragePermission(this) && AppPreferences.isVideoPermissionNeeded()) {
            PermissionUtils.requestStorageForRecording(this);
            return;
        }
        if (!chromecastAudioActive && !localAudioActive) {
            RecordVideoController.sendRecordRequest(this);
            return;
        }
        showSnackbar(AppUtils.getStringSafe(R.string.stop_audio_before_recording));
    }

    public final void resetLevelBarsWhenAudioOff() {
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
    }

    public void onAudioLevel(int level) {
        if (!localAudioActive && !chromecastAudioActive) {
            audioLevel = 0;
            runOnMainThread(() -> resetLevelBarsWhenAudioOff());
            return;
        }
        audioLevel = level;
        if (ScreenUtils.displayOn && (!inBackground || inPip)) {
            runOnMainThread(() -> updateLevelBars(level));
        }
    }

    public void toggleLocalAudio() {
        try {
            if (chromecastAudioActive) {
                if (localAudioActive) {
                    stopLocalAudio();
                    AppPreferences.setSoundAlertOn(false);
                    return;
                }
                startLocalAudio();
                return;
            }
            if (!localAudioActive) {
                AudioBabyAlerts.requestPlay(this);
                return;
            }
            AudioBabyAlerts.stop(this);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onZoomResetClick(View view) {
        try {
            View slider = zoomSlider;
            if (slider != null && slider.isEnabled() && (int) zoomSlider.getValue() == 0) {
                showLongSnackbar(AppUtils.formatString(R.string.zoom_value, AppUtils.formatCount((int) zoomSlider.getValue())));
                return;
            }
            View sliderView = zoomSlider;
            if (sliderView != null && sliderView.isEnabled()) {
                zoomSlider.setValue(0.0F);
                showLongSnackbar(AppUtils.formatString(R.string.zoom_value, AppUtils.formatCount((int) zoomSlider.getValue())));
                ZoomController.sendZoom(this);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void updateOfflineDialog() {
        if (connectionOk) {
            dismissOfflineDialog();
            return;
        }
        String remaining = AppUtils.formatCountdown(firstFailureTime, getOfflineTimeout());
        String message = (!AppState.wifiDirect
                ? wasWifiConnected && !wifiConnected ? AppUtils.getStringSafe(R.string.client_offline) : AppUtils.getStringSafe(R.string.server_offline)
                : AppUtils.getStringSafe(R.string.server_offline) + "\n\n" + AppUtils.getStringSafe(R.string.wifi_direct_offline_hint))
                + "\n\n" + AppUtils.getStringSafe(R.string.reconnecting_in) + "\n\n" + remaining;
        Dialog dialog = ClientActivity.currentDialog;
        if (dialog != null && !dialog.isShowing()) {
            CustomActivity activity = AppState.clientActivity;
            if (activity != null && !activity.isGone() && !ClientDialogManager.isDialogShowing()
                    && (offlineDialogForceShow || remaining.endsWith("0") || remaining.endsWith("5"))) {
                ClientActivity.currentDialog.show();
                offlineDialogForceShow = false;
            }
        }
        CustomActivity activity = AppState.clientActivity;
        if (activity != null && !activity.isGone()) {
            DialogUtils2.setDialogMessage(ClientActivity.currentDialog, message);
        }
        if (AppUtils.elapsedSeconds(firstFailureTime) > getOfflineTimeout() / 2 && !offlineNotified) {
            offlineNotified = true;
            boolean wifi = wifiConnected = WifiHelper.isVpnActive();
            if (wasWifiConnected && !wifi) {
                offlineSnackbar = MediaSaver.showAlert(getApplicationContext(), "CLIENT_OFFLINE", true, AppState.wifiDirect);
            } else {
                offlineSnackbar = MediaSaver.showAlert(getApplicationContext(), "SERVER_OFFLINE", true, AppState.wifiDirect);
            }
            AppState.playOfflineAlarm();
        }
    }

    public final void startOfflineDialogLoop() {
        if (!offlineDialogLoopRunning) {
            offlineDialogLoopRunning = true;
            offlineDialogForceShow = true;
            ThreadPoolHelper.submitTask(() -> runOfflineDialogLoop());
        }
    }

    public void toggleAudio() {
        try {
            ChromecastManager cast = this.castHelper;
            if (cast != null && cast.isSessionStarted()) {
                if (!chromecastAudioActive) {
                    stopChromecastAudio();
                    if (this.castHelper.sendAudioStart()) {
                        startButton.setBackgroundResource(R.drawable.audio_on);
                        MediaSaver.showAudioNotification(this, true);
                        showSnackbar(AppUtils.getStringSafe(R.string.audio_playing) + " - Chromecast");
                        chromecastAudioActive = true;
                    } else {
                        AudioBabyController.startAudio(this);
                    }
                } else {
                    stopChromecastAudio();
                    if (!this.castHelper.sendAudioStop()) {
                        AudioBabyController.stop(this);
                    }
                }
            } else if (localAudioActive) {
                if (chromecastAudioActive) {
                    stopChromecastAudio();
                    AppPreferences.setAudioOn(false);
                } else {
                    startChromecastAudio();
                }
            } else if (!chromecastAudioActive) {
                AudioBabyController.startAudio(this);
            } else {
                AudioBabyController.stop(this);
            }
            updatePip();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onInfoClick(View view) {
        if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
            int visibility = infoLayout.getVisibility();
            View layout = infoLayout;
            if (visibility == View.VISIBLE) {
                layout.setVisibility(View.GONE);
                return;
            }
            layout.setVisibility(View.VISIBLE);
            showTimedSnackbar(AppUtils.getStringSafe(R.string.info_panel_hint), 5000);
        }
    }

    public final void runOfflineDialogLoop() {
        while (offlineDialogLoopRunning) {
            runOnMainThread(() -> updateOfflineDialog());
            ThreadPoolHelper.sleepMillis(1000L);
        }
    }

    public final void updateRewardBanner() {
        if (rewardLayout != null) {
            boolean available = RewardedAdManager.canShowRewarded();
            rewardLayout.setVisibility(available ? View.VISIBLE : View.GONE);
            if (available) {
                TextView view = rewardText;
                if (view != null) {
                    view.setText(TextFormatter.fromHtml(AppUtils.formatString(R.string.rewarded_offer_message, AppUtils.formatCount(RemoteConfigHelper.getRewardMinutesRewardedOffer() / 60))));
                }
            }
        }
    }

    public void toggleParentAudio() {
        if (!PermissionUtils.hasAudioPermission(this)) {
            PermissionUtils.requestRecordAudioPermission(this);
            return;
        }
        if (!parentAudioActive) {
            AudioParentsHelper.startAudio(this);
            return;
        }
        AudioParentsHelper.stop(this);
    }

    public final void onResolutionClick(View view) {
        showResolutionPicker();
    }

    public final void setPipMode(boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            if (!enabled) {
                inPip = false;
                clockText.setBackgroundColor(Color.argb(96, 0, 0, 0));
                this.pausedPipLayout.setVisibility(View.GONE);
                if (showClock && frameReceived) {
                    clockText.setVisibility(View.VISIBLE);
                }
                lightImage.setVisibility(View.VISIBLE);
                if ((int) imageDelaySlider.getValue() > 0) {
                    delayIcon.setVisibility(View.VISIBLE);
                    delayIcon.setBackgroundColor(Color.argb(96, 0, 0, 0));
                }
                batteryImage1.setBackgroundColor(Color.argb(96, 0, 0, 0));
                if (castButton != null) {
                    castButton.setBackgroundColor(Color.argb(96, 0, 0, 0));
                }
                if (!this.paused) {
                    batteryImage1.setVisibility(View.VISIBLE);
                } else {
                    batteryImage2.setVisibility(View.VISIBLE);
                }
                if (hasServerFrame) {
                    this.serverIndicator.setVisibility(View.VISIBLE);
                    if (this.paused) {
                        serverIndicator.setBackground(null);
                    } else {
                        serverIndicator.setBackgroundColor(Color.argb(96, 0, 0, 0));
                    }
                }
                ChromecastManager cast = this.castHelper;
                if (cast != null && cast.isCastAvailable() && AppPreferences.isChromecastEnabled()) {
                    this.castButton.setVisibility(View.VISIBLE);
                }
                controlsLayout1.setVisibility(View.VISIBLE);
                controlsLayout2.setVisibility(View.VISIBLE);
                controlsLayout3.setVisibility(View.VISIBLE);
                controlsLayout4.setVisibility(View.VISIBLE);
                controlsLayout5.setVisibility(View.VISIBLE);
                controlsLayout6.setVisibility(View.VISIBLE);
                controlsLayout7.setVisibility(View.VISIBLE);
                if (this.paused) {
                    this.paused = false;
                    onCameraStateChanged("PAUSE");
                }
                return;
            }
            destroyAds();
            inPip = true;
            pipChangePending = true;
            if (this.paused) {
                pausedPipLayout.setVisibility(View.VISIBLE);
            } else {
                pausedPipLayout.setVisibility(View.GONE);
            }
            lightImage.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            batteryImage1.setVisibility(View.GONE);
            this.serverIndicator.setVisibility(View.GONE);
            clockText.setBackground(null);
            controlsLayout1.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.GONE);
            controlsLayout3.setVisibility(View.GONE);
            controlsLayout4.setVisibility(View.GONE);
            controlsLayout5.setVisibility(View.GONE);
            controlsLayout6.setVisibility(View.GONE);
            controlsLayout7.setVisibility(View.GONE);
            if (AppPreferences.isChromecastEnabled()) {
                this.castButton.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public void onDetectionStatus(String status) {
        try {
            if (paused || TextUtils.isEmpty(status)) {
                return;
            }
            if (status.contains("OK") && !statusOk) {
                warningText1.setVisibility(View.GONE);
                warningText2.setVisibility(View.GONE);
                warningText3.setVisibility(View.GONE);
                statusOk = true;
                return;
            }
            if (!status.contains("KO")) {
                return;
            }
            boolean detectionEnabled = this.okState;
            boolean recording = recordingVideo;
            if (!detectionEnabled) {
                if (!recording) {
                    if (frameReceived && !inBackground) {
                        warningText1.setVisibility(View.VISIBLE);
                    }
                    warningText2.setVisibility(View.GONE);
                    warningText3.setVisibility(View.GONE);
                    statusOk = false;
                    if (clockText.getText().toString().isEmpty()) {
                        clockText.setText(timeFormat.format(new Date()));
                    }
                    if (frameReceived && showClock && clockText.getVisibility() != View.VISIBLE) {
                        clockText.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else if (recording) {
                warningText1.setVisibility(View.GONE);
                warningText2.setVisibility(View.VISIBLE);
                warningText3.setVisibility(View.GONE);
                statusOk = false;
                if (clockText.getText().toString().isEmpty()) {
                    clockText.setText(timeFormat.format(new Date()));
                }
                if (frameReceived && showClock && clockText.getVisibility() != View.VISIBLE) {
                    clockText.setVisibility(View.VISIBLE);
                }
                return;
            }
            warningText1.setVisibility(View.GONE);
            warningText2.setVisibility(View.GONE);
            if (frameReceived && !inBackground) {
                warningText3.setVisibility(View.VISIBLE);
            }
            if (clockText.getText().toString().isEmpty()) {
                clockText.setText(timeFormat.format(new Date()));
            }
            if (frameReceived && showClock && clockText.getVisibility() != View.VISIBLE) {
                clockText.setVisibility(View.VISIBLE);
            }
            statusOk = false;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public void dismissOfflineDialog() {
        runOnMainThread(() -> {
            DialogUtils2.dismissDialog(AppState.clientActivity, currentDialog, false);
            ClientDialogManager.dismissDialog(AppState.clientActivity);
            offlineDialogLoopRunning = false;
        });
    }

    public final void onDetectionClick(View view) {
        if (recordingVideo) {
            return;
        }
        ScreenOnOffHelper.requestScreenOnOff(this);
    }

    public final void stopAudioAfterError() {
        boolean audio = ClientActivity.chromecastAudioActive;
        if (audio || localAudioActive) {
            if (audio) {
                dismissSnackbar();
                stopChromecastAudio();
                AudioBabyController.stop(this);
                MediaSaver.showAlert(getApplicationContext(), "STOP_AUDIO_ERROR", false, false);
                UtilsFirebaseEvent.STOP_AUDIO_ERROR_CLIENT();
            }
            if (localAudioActive) {
                dismissSnackbar();
                stopLocalAudio();
                AudioBabyAlerts.stop(this);
                MediaSaver.showAlert(getApplicationContext(), "STOP_AUDIO_ERROR", false, false);
                UtilsFirebaseEvent.STOP_AUDIO_ERROR_CLIENT();
            }
        }
    }

    public void setServerUuid(String uuid) {
        CrashHandler.setCustomValue("zz_uuidServer", uuid);
        AppPreferences.setServerUuid(uuid);
    }

    public final void waitCloudInterval() {
        if (connectionOk) {
            if (SocketController.active && AppUtils.isOlderThanSeconds(SocketController.lastFrameTime, 15)) {
                SocketController.resetImagePending();
                SocketController.sendImageRequest();
            }
            if (SocketController.isStarted()) {
                boolean indicator = hasServerFrame || mobileDataConnected;
                if ((int) imageDelaySlider.getValue() == 0) {
                    ThreadPoolHelper.sleepMillis(!chromecastAudioActive && !localAudioActive
                            ? indicator ? SocketController.imageDelayStep : SocketController.imageDelayMin
                            : indicator ? SocketController.imageDelayLimit : SocketController.imageDelayMax);
                    return;
                }
                long baseDelay = SocketController.imageDelayMin;
                ThreadPoolHelper.sleepMillis((int) imageDelaySlider.getValue() * baseDelay / 10L);
                return;
            }
            ThreadPoolHelper.sleepMillis(100L);
            return;
        }
        ThreadPoolHelper.sleepMillis(5000L);
    }

    public final void onDetectionPipClick(View view) {
        if (recordingVideo) {
            return;
        }
        ScreenOnOffHelper.requestScreenOnOff(this);
    }

    public final int getOfflineTimeout() {
        if (batteryLevel < 4 && !charging) {
            return frameLimit / 2;
        }
        return frameLimit;
    }

    public void updateZoom(int zoom) {
        try {
            Slider slider = zoomSlider;
            if (zoom == -1) {
                if ((int) slider.getValue() != 0 || zoomSlider.isEnabled()) {
                    zoomSlider.setValue(0.0F);
                    zoomSlider.setEnabled(false);
                }
            } else if ((int) slider.getValue() != zoom || !zoomSlider.isEnabled()) {
                zoomSlider.setValue(zoom);
                zoomSlider.setEnabled(true);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void streamVideo() {
        InputStream stream = null;
        HttpURLConnection connection = null;
        try {
            String url = AppUtils.getCurrentProtocol() + AppState.getDeviceName() + ":" + AppUtils.getPort()
                    + "/api-stream/v1/video?id=" + UUID.randomUUID() + "&uuid=" + AppPreferences.getUuid()
                    + "&quality=" + (int) imageQualitySlider.getValue();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("uuid", AppPreferences.getUuid());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            String password = AppUtils.password;
            if (password != null) {
                connection.setRequestProperty("password", password);
            }
            connection.connect();
            if (connection.getResponseCode() == 200) {
                stream = connection.getInputStream();
                while (stream != null) {
                    if (!AppState.imageThreadRunning || isFinishing()) {
                        break;
                    }
                    ByteChunk chunk = HttpResponseReader.readHttpResponse(stream);
                    if (chunk != null) {
                        showFrame(chunk.getData(), chunk.getLength(), true);
                    }
                }
            } else {
                AppUtils.disconnectQuietly(connection);
            }
        } catch (Throwable t) {
            AppUtils.disconnectQuietly(connection);
            if (AppUtils.isWithinSeconds(startTime, 5)) {
                ThreadPoolHelper.sleepMillis(500L);
            }
            if (t.getMessage() != null && t.getMessage().contains("Bitmap null")) {
                ThreadPoolHelper.sleepMillis(500L);
            }
            if (paused) {
                return;
            }
            if (!AppState.imageThreadRunning) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            if (failureCount == 0 || firstFailureTime == 0L) {
                firstFailureTime = System.currentTimeMillis();
            }
            boolean timeout = t instanceof SocketTimeoutException;
            if ((timeout && t.getMessage() != null && !t.getMessage().contains("failed"))
                    || (t.getMessage() != null && t.getMessage().contains("null"))) {
                if (t.getMessage() != null && t.getMessage().contains("returned a null response")) {
                    ClientStatusHelper.refreshStatus(AppState.clientActivity);
                }
                if (AppUtils.elapsedSeconds(firstFailureTime) > 10) {
                    ScreenRefresher.refresh(AppState.clientActivity);
                }
            }
            if (!shouldRetryConnection()) {
                ThreadPoolHelper.sleepMillis(10000L);
            } else {
                ThreadPoolHelper.sleepMillis(5000L);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            AppUtils.disconnectQuietly(connection);
        }
    }

    public final void onDelayHelpClick(View view) {
        showTimedSnackbar(AppUtils.getStringSafe(R.string.image_delay_info), 5000);
    }

    public void setHasServerFrame(boolean value) {
        if (this.hasServerFrame != value) {
            this.hasServerFrame = value;
            SocketController.resetImagePending();
            SocketController.sendImageRequest();
            if (value) {
                if (!serverNoticeShown) {
                    serverNoticeShown = true;
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.server_notice_title) + "\n\n"
                            + AppUtils.getStringSafe(R.string.server_notice_info), 5000);
                }
                if (serverIndicator.getVisibility() == View.GONE) {
                    serverIndicator.setVisibility(View.VISIBLE);
                    if (currentImage != null) {
                        serverIndicator.setBackgroundColor(Color.argb(96, 0, 0, 0));
                    }
                }
            } else if (serverIndicator.getVisibility() == View.VISIBLE) {
                serverIndicator.setVisibility(View.GONE);
                serverIndicator.setBackground(null);
            }
        }
    }

    public final void enterFullscreen() {
        try {
            if (!frameReceived) {
                return;
            }
            fullscreen = true;
            View view = findViewById(R.id.root_layout);
            if (view != null) {
                view.setFitsSystemWindows(false);
                view.requestApplyInsets();
            }
            ScreenUtils.setSystemBarsHidden(this, true);
            controlsLayout1.setVisibility(View.GONE);
            controlsLayout2.setVisibility(View.GONE);
            controlsLayout3.setVisibility(View.GONE);
            controlsLayout4.setVisibility(View.GONE);
            controlsLayout5.setVisibility(View.GONE);
            controlsLayout6.setVisibility(View.GONE);
            controlsLayout7.setVisibility(View.GONE);
            if (ScreenUtils.isPortrait()) {
                setOrientationSafely(0);
            }
            if (!inPip && !AppPreferences.isFullscreenTipDisabled()) {
                runOnMainThreadDelayed(1000L, () -> showFullscreenTip());
            }
            destroyBannerAd();
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void handleImageDelayChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            slider.setValue((int) value / 10 * 10);
            return;
        }
        int delay = (int) value;
        if (delay == 100) {
            ConnectionChecker.speedRequestRunning = false;
            ConnectionChecker.sendImageDelay(this);
        }
        if (!showingImage) {
            Dialog dialog = ClientActivity.currentDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (delay == 0) {
                    delayIcon.setVisibility(View.GONE);
                    return;
                }
                if (!paused && delayIcon.getVisibility() == View.GONE) {
                    delayIcon.setVisibility(View.VISIBLE);
                    delayIcon.setBackgroundColor(Color.argb(96, 0, 0, 0));
                }
            }
        }
    }

    public void updateLullaby(boolean playing, String name, boolean showLayout) {
        try {
            if (soundRequested == showLayout && this.soundActive == playing) {
                String current = currentSoundName;
                if ((current != null || name == null) && (current == null || name != null) && (current == null || current.equals(name))) {
                    return;
                }
            }
            this.soundActive = playing;
            currentSoundName = name;
            soundRequested = showLayout;
            View button = lullabyButton;
            if (!playing) {
                button.setBackgroundResource(R.drawable.lullaby_off);
                MediaSaver.cancelLullabyNotification(getApplicationContext());
                lullabyLayout.setVisibility(View.GONE);
                return;
            }
            button.setBackgroundResource(R.drawable.lullaby_on);
            MediaSaver.showLullabyNotification(this, currentSoundName, showLayout);
            showSnackbar("\ud83c\udfb6\ud83d\udca4 " + currentSoundName);
            if (showLayout) {
                lullabyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void logClientStartAsync() {
        ThreadPoolHelper.submitTask(() -> logClientStart());
    }

    public final void onSoundAlertClick(View view) {
        toggleLocalAudio();
    }

    public void updateThreshold(int threshold) {
        try {
            Slider slider = thresholdSlider;
            if (threshold == -1) {
                if ((int) slider.getValue() != 0 || thresholdSlider.isEnabled()) {
                    thresholdSlider.setValue(0.0F);
                }
            } else if ((int) slider.getValue() != threshold) {
                thresholdSlider.setValue(threshold);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void exitFullscreen() {
        try {
            fullscreen = false;
            View view = findViewById(R.id.root_layout);
            if (view != null) {
                view.setFitsSystemWindows(true);
                view.requestApplyInsets();
            }
            ScreenUtils.setSystemBarsHidden(this, false);
            controlsLayout1.setVisibility(View.VISIBLE);
            controlsLayout2.setVisibility(View.VISIBLE);
            controlsLayout3.setVisibility(View.VISIBLE);
            controlsLayout4.setVisibility(View.VISIBLE);
            controlsLayout5.setVisibility(View.VISIBLE);
            controlsLayout6.setVisibility(View.VISIBLE);
            controlsLayout7.setVisibility(View.VISIBLE);
            if (AppPreferences.isAutoRotateEnabled()) {
                setOrientationSafely(4);
                return;
            }
            setOrientationSafely(2);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onScrollLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        int height = bottom - top;
        if (height > 0) {
            ZoomableImageView image = this.imageView;
            if (image != null) {
                image.setMaxAvailableHeight(height);
            }
        }
    }

    public void onServerDevice(String device, String info) {
        serverName = device;
        AppPreferences.setServerDevice(device);
        CrashHandler.setCustomValue("deviceServer", device + " " + info);
        ThreadPoolHelper.submitTask(() -> notifyServerDevice(device));
    }

    public void updateVolume(int volume) {
        try {
            if (volume != (int) volumeSlider.getValue()) {
                volumeSlider.setValue(volume);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onLullabyClick(View view) {
        if (soundActive) {
            LullabyController2.startStop(this);
            return;
        }
        showLongSnackbar(AppUtils.getStringSafe(R.string.lullaby_not_playing));
    }

    public void onBackPressedAction() {
        try {
            if (!isFinishing() && !showPendingDialog()) {
                if (!backPressedOnce) {
                    backPressedOnce = true;
                    showTimedSnackbar(AppUtils.getStringSafe(R.string.press_back_again), 2000);
                    runOnMainThreadDelayed(2000L, () -> clearBackPressed());
                    return;
                }
                if (RemoteConfigHelper.isEnabledInterstitialOnExit() && (InterstitialAds.isAdmobReady() || InterstitialAds.isApplovinReady())) {
                    InterstitialAds.showAd(this, () -> leaveAfterAd());
                    return;
                }
                leaveActivity(true);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            releaseResources();
            finish();
        }
    }

    public void leaveActivity(boolean openNext) {
        AppState.clientActivity = null;
        finish();
        releaseResources();
        if (openNext) {
            startActivityChecked(AppState.wifiDirect ? WiFiDirectActivity.class : fromSearch ? ClientSearchActivity.class : ClientChooseActivity.class);
        }
    }

    public final boolean onLullabyLongClick(View view) {
        LullabyController2.startStop(this);
        return true;
    }

    public void showFrame(byte[] data, int length, boolean pooled) {
        if (data != null) {
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            } finally {
                if (pooled) {
                    ByteArrayPool.returnBuffer(data);
                }
            }
            Bitmap transformed = CameraUtils.rotateBitmap(CameraUtils.getRotationMatrices(), bitmap, rotation);
            failureCount = 0;
            firstFailureTime = 0L;
            if (transformed != null) {
                boolean sizeChanged = inPip && transformed.getWidth() != frameWidth;
                frameWidth = transformed.getWidth();
                int height = frameHeight = transformed.getHeight();
                if (!inPip) {
                    if (!rotationLocked && rotation == 0 && frameWidth < height && !ScreenUtils.isPortrait()) {
                        rotation = 270;
                        rotationPending = true;
                    } else if (!rotationLocked && rotation != 0 && rotationPending && ScreenUtils.isPortrait()) {
                        rotation = 0;
                        rotationPending = true;
                    } else if (rotationPending && rotation != 0 && frameWidth < frameHeight && !ScreenUtils.isPortrait()) {
                        rotation = 0;
                        rotationPending = false;
                    }
                }
                currentImage = transformed;
                if (sizeChanged) {
                    runOnUiThread(this::updatePip);
                }
                if (!paused) {
                    frameReceived = true;
                    AppUtils.postMessage(handler, "IMAGE");
                }
            }
        }
    }

    public void setFlashEnabled(boolean active) {
        try {
            if (this.modeButtonActive == active) {
                return;
            }
            this.modeButtonActive = active;
            View button = this.modeButton;
            if (active) {
                button.setBackgroundResource(R.drawable.mode_on);
                return;
            }
            button.setBackgroundResource(R.drawable.mode_off);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onLullabySettingsClick(View view) {
        LullabyController2.next(this);
    }

    public void togglePause() {
        if (paused) {
            CameraOnOffHelper.resume(this);
            return;
        }
        CameraOnOffHelper.pause(this, true);
    }

    public final List<RemoteAction> buildPipActions() {
        List<RemoteAction> list = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Intent audioIntent = new Intent("NOTIFICATION_ACTION");
                audioIntent.putExtra("NOTIFICATION_ACTION", "AUDIO_PIP");
                audioIntent.setPackage(getApplicationContext().getPackageName());
                PendingIntent audioBroadcast = PendingIntent.getBroadcast(getApplicationContext(), chromecastAudioActive ? 1111 : 2222,
                        audioIntent, MediaSaver.getPendingIntentFlags(false));
                NoOp.doNothing();
                RemoteAction audioAction = RemoteActionFactory.create(Icon.createWithResource(this,
                        chromecastAudioActive ? R.drawable.audio_on : R.drawable.audio_off), "", "", audioBroadcast);
                Intent talkIntent = new Intent("NOTIFICATION_ACTION");
                talkIntent.putExtra("NOTIFICATION_ACTION", "AUDIO_PARENT_PIP");
                talkIntent.setPackage(getApplicationContext().getPackageName());
                PendingIntent talkBroadcast = PendingIntent.getBroadcast(getApplicationContext(), parentAudioActive ? 3333 : 4444,
                        talkIntent, MediaSaver.getPendingIntentFlags(false));
                NoOp.doNothing();
                RemoteAction talkAction = RemoteActionFactory.create(Icon.createWithResource(this,
                        parentAudioActive ? R.drawable.talk_on : R.drawable.talk_off), "", "", talkBroadcast);
                Intent cameraIntent = new Intent("NOTIFICATION_ACTION");
                cameraIntent.putExtra("NOTIFICATION_ACTION", "PAUSE_RESUME_CAMERA");
                cameraIntent.setPackage(getApplicationContext().getPackageName());
                PendingIntent cameraBroadcast = PendingIntent.getBroadcast(getApplicationContext(), paused ? 5555 : 6666,
                        cameraIntent, MediaSaver.getPendingIntentFlags(false));
                NoOp.doNothing();
                RemoteAction cameraAction = RemoteActionFactory.create(Icon.createWithResource(this,
                        paused ? R.drawable.camera_playing : R.drawable.camera_paused), "", "", cameraBroadcast);
                list.add(audioAction);
                list.add(talkAction);
                list.add(cameraAction);
            }
            return list;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            return list;
        }
    }

    public final void onLullabyTimerClick(View view) {
        LullabyController2.previous(this);
    }

    public void onPurchase(ClientActivity activity, boolean purchased, int rewardDays, String token) {
        if (purchased) {
            if (!AppPreferences.isPurchased()) {
                AppPreferences.setPurchased(true);
                if (!TextUtils.isEmpty(token) && AppPreferences.getPurchaseToken().isEmpty()) {
                    AppPreferences.setPurchaseToken(token);
                }
                InfoDialogHelper.showInfoDialog(this);
                destroyAds();
                activity.updateRewardBanner();
            }
        } else if (rewardDays > 0 && !AppUtils.hasActivePremium()) {
            AppPreferences.setRewarded(true);
            AppPreferences.setRewardDays(rewardDays);
            InfoDialogHelper.showInfoDialog(this);
            destroyAds();
            activity.updateRewardBanner();
        }
    }

    public final Rational getPipAspectRatio() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (frameWidth != 0 && frameHeight != 0) {
                return new Rational(frameWidth, frameHeight);
            }
            return new Rational(16, 9);
        }
        return null;
    }

    public final void handleThresholdChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            SensitivityWarningDialog.limited = false;
            if (!sliderLocked && value > 55.0F && SensitivityWarningDialog.previousValue < value) {
                SensitivityWarningDialog.show(this);
                slider.setValue(SensitivityWarningDialog.previousValue);
                SensitivityWarningDialog.limited = true;
            }
        }
    }

    public void releaseResources() {
        InterstitialAds.lastAdCheck = System.currentTimeMillis();
        saveCurrentScreen(false);
        if (!silentOffline && AppState.getDeviceName() != null) {
            notifyServerClosing();
        }
        chromecastAudioActive = false;
        localAudioActive = false;
        parentAudioActive = false;
        startTime = 0L;
        AppOpenAdManager.showCount = 0;
        firstFailureTime = 0L;
        failureCount = 0;
        offlineDialogEnabled = true;
        PopupHelper.offlinePopupReset = true;
        stopImageThread();
        stopCheckThread();
        stopServiceSafely(ClientActivityService.class);
        MediaSaver.cancelConnectionNotification(getApplicationContext());
        MediaSaver.cancelAudioNotification(getApplicationContext());
        MediaSaver.cancelRecordingNotification(getApplicationContext());
        MediaSaver.cancelSoundAlertNotification(getApplicationContext());
        MediaSaver.cancelSoundAlertLevelNotification(getApplicationContext());
        MediaSaver.cancelLullabyNotification(getApplicationContext());
        ChromecastManager cast = this.castHelper;
        if (cast != null) {
            cast.disconnectCast();
            this.castHelper.removeCastStateListener();
        }
        if (requestManager != null) {
            ThreadPoolHelper.submitTask(() -> stopRequestManager());
            requestManager.handler = null;
        }
        if (AppState.connectionService != null) {
            ThreadPoolHelper.submitTask(() -> {
                AppState.connectionService.stop();
                AppState.connectionService.setHandler(null);
                AppState.connectionService.setActivity(null);
            });
        }
        AlarmController watcher = AppState.connectivityWatcher;
        if (watcher != null) {
            watcher.release();
        }
        ParentRecorder.releaseRecorder();
        AppState.cellHelper.stop(this);
        handler = null;
        shutdownScheduler();
        AppState.releaseWifiLock();
        AppState.releaseMulticastLock();
        AppState.releaseWakeLock();
        NotificationReceiver.unregister(this);
        unregisterNetworkCallback();
        AppState.clearClient(this);
        currentDialog = null;
        dismissOfflineDialog();
        SocketController.disconnect();
        UtilsFirebaseEvent.closeClientActivity();
    }

    public void setServerIp(String ip) {
        if (ip != null && (AppState.getDeviceName() == null || !AppState.getDeviceName().equals(ip))) {
            ClientStatusHelper.searching = true;
            AppState.setDeviceName(ip);
            if (!ip.equals(connectedServer)) {
                AppPreferences.setServerIp(ip);
            }
            ChromecastManager cast = this.castHelper;
            if (cast != null) {
                cast.setServerIp(ip);
            }
            if (!SocketController.isStarted() && "CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                SocketController.connect2();
            }
            if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                SocketController.disconnect();
            }
        }
        deviceIp = clientIp = LocalNetworkUtils.getLocalIpAddressString();
        ClientStatusHelper.forceRefreshStatus(this);
        if (AppState.wifiDirect) {
            AppState.wifiDirect = false;
            registerNetworkCallback();
        }
        if (chromecastAudioActive) {
            runOnUiThread(() -> restartAudio());
        }
        if (localAudioActive) {
            runOnUiThread(() -> restartSoundAlert());
        }
        if (parentAudioActive) {
            runOnMainThread(() -> restartParentAudio());
        }
    }

    public final void onShutdownConfirmed(DialogInterface dialog, int which) {
        serverShutdownRequested = true;
        PowerOffHelper.requestPowerOff(this);
    }

    public boolean handleAppMessage(Message message) {
        try {
            String string = message.getData().getString("message");
            if (string == null) {
                return true;
            }
            switch (string) {
                case "CLIENT_OFFLINE_OTHER_WIFI":
                    stopImageThread();
                    AppState.pendingError = string;
                    MediaSaver.showAlert(getApplicationContext(), string, false, AppState.wifiDirect);
                    leaveActivity(true);
                    return true;
                case "STOP_AUDIO_ERROR":
                    stopAudioAfterError();
                    updatePip();
                    return true;
                case "CLIENT_OFFLINE":
                case "SERVER_OFFLINE":
                case "CLIENT_OFFLINE_WIFI_DIRECT":
                    if (serverShutdownRequested) {
                        stopImageThread();
                        leaveActivity(true);
                        return true;
                    }
                    if (!AppState.wifiDirect && !wifiConnected && wasWifiConnected) {
                        string = "CLIENT_OFFLINE";
                    }
                    stopImageThread();
                    AppState.pendingError = string;
                    MediaSaver.showAlert(getApplicationContext(), string, false, AppState.wifiDirect);
                    leaveActivity(true);
                    return true;
                case "TURN_ON_SCREEN_AUDIO_NOT_UPDATING":
                    ThreadPoolHelper.submitTask(() -> onAudioNotUpdating());
                    return true;
                case "STOP_AUDIO_TRUE":
                    stopChromecastAudio();
                    updatePip();
                    return true;
                case "IMAGE": {
                    Bitmap image = ClientActivity.currentImage;
                    if (image != null && !this.paused) {
                        Bitmap previous = null;
                        Dialog dialog = ClientActivity.currentDialog;
                        if (this.showingImage || (dialog != null && dialog.isShowing())) {
                            dismissOfflineDialog();
                            offlineDialogEnabled = false;
                            this.showingImage = false;
                            if (!inPip) {
                                lightImage.setVisibility(View.VISIBLE);
                                if ((int) imageDelaySlider.getValue() > 0) {
                                    delayIcon.setVisibility(View.VISIBLE);
                                    delayIcon.setBackgroundColor(Color.argb(96, 0, 0, 0));
                                }
                                batteryImage1.setBackgroundColor(Color.argb(96, 0, 0, 0));
                                if (castButton != null) {
                                    castButton.setBackgroundColor(Color.argb(96, 0, 0, 0));
                                }
                                if (hasServerFrame) {
                                    this.serverIndicator.setVisibility(View.VISIBLE);
                                    if (this.paused) {
                                        serverIndicator.setBackground(null);
                                    } else {
                                        serverIndicator.setBackgroundColor(Color.argb(96, 0, 0, 0));
                                    }
                                }
                            }
                            imageView.setVisibility(View.VISIBLE);
                        }
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            previous = ((BitmapDrawable) drawable).getBitmap();
                        }
                        if (!image.isRecycled() && previous != image) {
                            imageView.setImageBitmap(image);
                        }
                        if (previous != null && previous != image && !previous.isRecycled()) {
                            Bitmap oldBitmap = previous;
                            // The previous frame is recycled once the view has switched to the new one
                            imageView.post(() -> {
                                try {
                                    if (!oldBitmap.isRecycled()) {
                                        oldBitmap.recycle();
                                    }
                                } catch (Throwable ignored) {
                                }
                            });
                        }
                        SocketController.resetImagePending();
                        SocketController.sendImageRequest();
                        if (offlineSnackbar != null) {
                            runOnUiThread(() -> dismissOfflineSnackbar());
                        }
                        if (statusOk) {
                            try {
                                long now = System.currentTimeMillis();
                                if (now > lastClockUpdate + 1000L) {
                                    if (frameReceived && clockText.getVisibility() != View.VISIBLE && showClock) {
                                        clockText.setVisibility(View.VISIBLE);
                                    }
                                    String time = timeFormat.format(new Date(now));
                                    if (!time.equals(clockText.getText().toString())) {
                                        clockText.setText(time);
                                        lastClockUpdate = now;
                                    }
                                }
                            } catch (Throwable t) {
                                CrashHandler.recordError(t);
                            }
                        }
                        if (pendingToast) {
                            pendingToast = false;
                            ResolutionChangeHelper.apply(AppState.clientActivity);
                        }
                        if (!checkPending && permissionsGranted) {
                            if (RemoteConfigHelper.isZoomEnabled() && !AppPreferences.isZoomTipDisabled()) {
                                if (!isGone() && !inPip) {
                                    checkPending = true;
                                    long delay = adsAllowed() && isBannerLoaded() ? 2000L : 0L;
                                    runOnMainThreadDelayed(delay, () -> showZoomTip());
                                }
                                return true;
                            }
                            checkPending = true;
                        }
                    }
                    return true;
                }
                case "SERVER_OFFLINE_SILENT":
                    silentOffline = true;
                    stopImageThread();
                    AppState.pendingError = string;
                    leaveActivity(true);
                    return true;
                case "ERROR_CAMERA":
                    MediaSaver.showAlert(getApplicationContext(), string, false, false);
                    leaveActivity(true);
                    return true;
                case "UPDATE_INFO_STATUS":
                    if (connectionOk) {
                        ClientStatusHelper.forceRefreshStatus(this);
                    }
                    return true;
                case "STOP_AUDIO_PARENT_TRUE":
                    stopParentAudio();
                    updatePip();
                    return true;
                case "STOP_AUDIO_PARENT_ERROR":
                    if (parentAudioActive) {
                        stopParentAudio();
                        AudioParentsHelper.stop(this);
                        MediaSaver.showAlert(getApplicationContext(), "STOP_AUDIO_PARENT_ERROR", false, false);
                        UtilsFirebaseEvent.STOP_AUDIO_PARENT_ERROR_CLIENT();
                        updatePip();
                    }
                    return true;
                case "AUDIO_STOP_WITH_SCREEN_OFF":
                    onAudioStoppedWithScreenOff();
                    return true;
                case "ERROR_CAMERA_MEMORY":
                    MediaSaver.showAlert(getApplicationContext(), string, false, false);
                    leaveActivity(true);
                    return true;
                case "STOP_AUDIO_ERROR_FROM_SERVER": {
                    AudioPlayer player = AppState.connectionService;
                    if (player != null && player.getPacketCount() == 1) {
                        MediaSaver.showAlert(getApplicationContext(), "STOP_AUDIO_ERROR", false, false);
                        if (chromecastAudioActive) {
                            stopChromecastAudio();
                        }
                        if (localAudioActive) {
                            stopLocalAudio();
                        }
                    } else {
                        stopAudioAfterError();
                    }
                    updatePip();
                    return true;
                }
                default:
                    return true;
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            return true;
        }
    }

    public boolean shouldRetryConnection() {
        if (!connectionOk && !AppState.wifiDirect && !wifiConnected) {
            if (connectedServer == null && !CollectionUtils.isNotEmpty(serverCandidates) || !WifiHelper.isNetworkConnected()) {
                return WifiHelper.isVpnActive();
            }
            return true;
        }
        return true;
    }

    public final void onShutdownClick(View view) {
        DialogHelper2.showConfirmDialog(this, AppUtils.getStringSafe(R.string.shutdown_server_title),
                AppUtils.getStringSafe(R.string.shutdown_server_message), (dialog, which) -> onShutdownConfirmed(dialog, which), null, true);
    }

    public void setConnectedServer(String server) {
        if (server == null) {
            AppPreferences.setConnectedServer(null);
            return;
        }
        ThreadPoolHelper.submitTask(() -> resolveConnectedServer(server));
    }

    public void clearNoSoundWarning() {
        try {
            soundMissing = false;
            if (noSoundSince != 0L) {
                noSoundSince = 0L;
                if (showingNoAudioMsg) {
                    MediaSaver.cancelNoSoundNotification(getApplicationContext());
                }
            }
            runOnMainThread(() -> dismissStatusSnackbar());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void onPauseConfirmed(DialogInterface dialog, int which) {
        CameraOnOffHelper.pause(this, true);
    }

    public void setServerCandidates(List<String> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            serverCandidates = list;
            AppPreferences.setServerCandidates(list);
            return;
        }
        AppPreferences.setServerCandidates(null);
    }

    public final void toggleFullscreen() {
        if (fullscreen) {
            exitFullscreen();
            return;
        }
        enterFullscreen();
    }

    public final void onPauseClick(View view) {
        if (!paused) {
            DialogHelper2.showConfirmDialog(this, AppUtils.getStringSafe(R.string.pause_camera_title),
                    AppUtils.getStringSafe(R.string.pause_camera_message), (dialog, which) -> onPauseConfirmed(dialog, which), null, true);
            return;
        }
        CameraOnOffHelper.resume(this);
    }

    public void setRecording(boolean recording) {
        try {
            if (recordingVideo == recording) {
                return;
            }
            recordingVideo = recording;
            View button = recordButton;
            if (recording) {
                button.setBackgroundResource(R.drawable.record_on);
                MediaSaver.showRecordingNotification(this);
                return;
            }
            button.setBackgroundResource(R.drawable.record_off);
            MediaSaver.cancelRecordingNotification(getApplicationContext());
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    @Override
    public void resumeAds() {
        if (inPip) {
            destroyAds();
            return;
        }
        super.resumeAds();
    }

    public final void showConnectingDialog() {
        runOnMainThread(() -> showConnectingDialogNow());
    }

    public final void startRequestManager() {
        if (!isFinishing() && !requestManager.connected && requestManager.canReconnect()) {
            requestManager.start(handler);
        }
    }

    public void setResolutions(List<String> list, String current) {
        if (!CollectionUtils.isEmpty(list) && !list.equals(resolutions) && !filterResolutions(list).equals(resolutions)) {
            resolutions = filterResolutions(list);
        }
        try {
            if (!TextUtils.isEmpty(current) && CollectionUtils.isNotEmpty(list) && list.contains(current)
                    && !resolutionText.getText().toString().equals(current)) {
                resolutionText.setText(current);
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final boolean isAudioLevelVisible() {
        return (chromecastAudioActive || localAudioActive) && AppPreferences.isLevelBarEnabled();
    }

    public final void registerNetworkCallback() {
        try {
            if (!AppState.wifiDirect) {
                unregisterNetworkCallback();
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    public final void checkNetworkNow() {
                        ClientActivity.runNetworkCheck(ClientActivity.this);
                    }

                    public final void onNetworkChanged() {
                        if (AppUtils.isOlderThanSeconds(ClientActivity.getLastNetworkEvent(ClientActivity.this), 1)) {
                            ClientActivity.setLastNetworkEvent(ClientActivity.this, System.currentTimeMillis());
                            ThreadPoolHelper.submitTask(() -> checkNetworkNow());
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
                    manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final boolean isImageShowing() {
        return !paused && frameHeight != 0 && frameWidth != 0;
    }

    public final void checkNotificationPermissions() {
        boolean batteryIgnored = BatteryOptimizationHelper.canSkipBatteryPrompt(this);
        int sdk = Build.VERSION.SDK_INT;
        boolean notificationsAllowed;
        if (sdk < 33) {
            notificationsAllowed = PermissionUtils.areNotificationsEnabled2(this);
        } else {
            notificationsAllowed = PermissionUtils.hasNotificationPermission(this);
        }
        if (batteryIgnored && notificationsAllowed) {
            permissionsGranted = true;
        }
        if (sdk < 33) {
            if (!notificationsAllowed) {
                showActionSnackbarTimed("\ud83d\udd14 " + AppUtils.getStringSafe(R.string.enable_notifications),
                        AppUtils.getStringSafe(R.string.settings), 10000, view -> onNotificationSettingsPromptClick(view));
            }
            if (!batteryIgnored) {
                BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
            }
        } else if (!notificationsAllowed) {
            if (PermissionUtils.shouldShowNotificationRationale(this)) {
                ReminderDialog.showReminder(this);
                return;
            }
            PermissionUtils.requestNotificationPermission(this);
        }
    }

    @Generated
    public boolean isCleanupDone() {
        return cleanupDone;
    }

    public void setWifiStatus(boolean enabled) {
        try {
            if (this.okState == enabled) {
                return;
            }
            this.okState = enabled;
            View button = detectionButton;
            if (enabled) {
                button.setBackgroundResource(R.drawable.detection_on);
                detectionPipButton.setBackgroundResource(R.drawable.detection_on);
                detectionText.setText(AppUtils.getStringSafe(R.string.detection_on));
                detectionPipText.setText(AppUtils.getStringSafe(R.string.detection_on));
                return;
            }
            button.setBackgroundResource(R.drawable.detection_off);
            detectionPipButton.setBackgroundResource(R.drawable.detection_off);
            detectionText.setText(AppUtils.getStringSafe(R.string.detection_off));
            detectionPipText.setText(AppUtils.getStringSafe(R.string.detection_off));
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void syncServerSettings() {
        OnlineRequestHelper.notifyOnline(this);
        ConnectionChecker.sendImageDelay(this);
    }

    public final void onStartClick(View view) {
        toggleAudio();
    }

    public final void notifyServerClosing() {
        if (!cleanupDone) {
            cleanupDone = true;
            OfflineReporter.reportOfflineIfNeeded(this);
            if (recordingVideo) {
                RecordVideoController.sendRecordRequest(this);
            }
            if (chromecastAudioActive || localAudioActive) {
                AudioBabyController.stop(this);
            }
            if (parentAudioActive) {
                AudioParentsHelper.stop(this);
            }
        }
    }

    public final void onServerUpdateClick(View view) {
        UpdateAppHelper.checkForUpdate(this);
    }

    public final void onModeClick(View view) {
        FlashCommands.startFlashTask(this);
    }

    public final void tintProgressBar(ProgressBar bar, int color) {
        if (bar != null) {
            bar.setProgressTintList(ColorStateList.valueOf(color));
            Drawable progressDrawable = bar.getProgressDrawable();
            if (progressDrawable instanceof LayerDrawable) {
                Drawable drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
                if (drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public final void onClientUpdateClick(View view) {
        leavingForResult = true;
        checkForUpdate();
    }

    public final void onNotificationSettingsClick(View view) {
        PermissionUtils.openNotificationSettings(this);
    }

    public final void saveCurrentScreen(boolean active) {
        if (active) {
            String screen;
            if (AppState.wifiDirect) {
                screen = "ClientActivity WiFiDirect";
            } else {
                screen = "ClientActivity";
            }
            AppPreferences.setCurrentScreen(fromSearch ? screen.concat(" FromClientSearchActivity") : screen);
            return;
        }
        AppPreferences.setCurrentScreen("");
    }

    public final void showClientOfflineSnackbar() {
        offlineSnackbar = SnackbarHelper.showSnackbarWithDuration(this, AppUtils.getStringSafe(R.string.client_offline), 15000);
    }

    public final void onOpenSettingsClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    public void checkSoundReceived() {
        try {
            if (!connectionOk) {
                if (levelBar1.getProgress() != 0) {
                    runOnMainThread(() -> resetLevelBarsWhenDisconnected());
                }
                return;
            }
            if (!chromecastAudioActive && !localAudioActive) {
                return;
            }
            long since = noSoundSince;
            if (since == 0L || since == -1L) {
                noSoundSince = System.currentTimeMillis();
            }
            runOnMainThread(() -> showSoundMissingWarning());
            if (!connectionOk) {
                clearNoSoundWarning();
            }
            boolean missing = ClientActivity.soundMissing;
            long startedAt = noSoundSince;
            if (missing) {
                if (AppUtils.isOlderThanSeconds(startedAt, 180) && connectionOk) {
                    runOnMainThread(() -> showAudioNotUpdating());
                    showingNoAudioMsg = true;
                    noSoundSince = -1L;
                    if (Float.compare(serverVersion, Float.parseFloat("2.56")) == 0) {
                        UtilsFirebaseEvent.pushSoundNotReceived();
                    } else {
                        UtilsFirebaseEvent.pushSoundNotReceivedOldVersionServer();
                    }
                    ClientActivity.soundMissing = false;
                }
            } else if (AppUtils.isOlderThanSeconds(startedAt, 120) && connectionOk) {
                ClientActivity.soundMissing = true;
            }
            if (levelBar1.getProgress() != 0) {
                runOnMainThread(() -> resetLevelBarsAfterSoundCheck());
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public final void applyServerIpAndDelay(String ip, int delay) {
        setServerIp(ip);
        imageDelaySlider.setValue(delay);
    }

    public final void onOpenSettingsAfterDenialClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    public void onNoSound() {
        try {
            if (!connectionOk) {
                if (levelBar1.getProgress() != 0) {
                    runOnMainThread(() -> resetLevelBarsWhenOffline());
                }
            } else if (chromecastAudioActive || localAudioActive) {
                runOnMainThread(() -> showNoSoundWarning());
                if (levelBar1.getProgress() != 0) {
                    runOnMainThread(() -> resetLevelBarsAfterWarning());
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public void notUpdatingImageDialog(View view) {
        MessageDialogHelper.showMessageDialog(this, "\u26a0\ufe0f\ud83d\udcf1", AppUtils.getStringSafe(R.string.image_not_updating), null);
    }

    public final void clearServerIp() {
        setServerIp(null);
    }

    public final void startParentAudio() {
        AudioParentsHelper.startAudio(this);
    }

    public void updateVideoViews() {
        try {
            if (AppPreferences.isLevelBarEnabled()) {
                View layout = this.levelLayout;
                if (layout != null) {
                    View pipLayout = this.levelPipLayout;
                    if (pipLayout != null) {
                        levelColor = 0;
                        if (inPip) {
                            layout.setVisibility(View.GONE);
                            if (!chromecastAudioActive && !localAudioActive) {
                                this.levelPipLayout.setVisibility(View.GONE);
                                return;
                            }
                            this.levelPipLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        pipLayout.setVisibility(View.GONE);
                        if ((chromecastAudioActive || localAudioActive) && !paused && !ScreenUtils.isPortrait()) {
                            this.levelLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        this.levelLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 109) {
            runOnMainThreadDelayed(1000L, () -> onBatteryOptimizationResult());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateVideoViews();
        if (inPip) {
            setPipMode(true);
            return;
        }
        if (pipChangePending) {
            pipChangePending = false;
            return;
        }
        if (ScreenUtils.isPortrait()) {
            if (fullscreen) {
                exitFullscreen();
            }
        } else if (!paused && !fullscreen && !orientationLocked) {
            enterFullscreen();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    ClientActivity.this.onBackPressedAction();
                }
            });
            AppState.networkState = null;
            AppState.wifiDirect = getIntent().getBooleanExtra("WiFiDirect", false);
            frameLimit = RemoteConfigHelper.getMaximumTimeInSecondsUntilDisconnect();
            directWifi = !AppState.wifiDirect && WiFiDirectActivity.getGroupOwnerDefault().equals(AppState.getDeviceName());
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
                logClientStartAsync();
            }
            if (connectionOk) {
                dismissOfflineDialog();
            }
            currentImage = null;
            AppPreferences.setClientActive(true);
            if (AppPreferences.isChromecastEnabled()) {
                try {
                    setContentView(R.layout.activity_client_cast);
                } catch (Throwable t) {
                    AppPreferences.setChromecastEnabled(false);
                    setContentView(R.layout.activity_client);
                    showSnackbar("Chromecast " + AppUtils.getStringSafe(R.string.not_available));
                }
            } else {
                setContentView(R.layout.activity_client);
            }
            AppState.acquireWifiLock();
            AppState.noWifi = false;
            ClientStatusHelper.searching = true;
            ClientStatusHelper.firstUpdate = true;
            handler = new Handler(Looper.getMainLooper(), new MessageHandler(this));
            ThreadPoolHelper.submitTask(() -> {
                wifiConnected = WifiHelper.isVpnActive();
                ClientActivity.mobileDataConnected = WifiHelper.isCellularConnected();
            });
            pipSupported = PermissionUtils.canEnterPipWithCheck(this);
            fromSearch = getIntent().getBooleanExtra("FromClientSearchActivity", false);
            showClock = AppPreferences.isClockEnabled();
            if (TextUtils.isEmpty(AppState.getDeviceName())) {
                String savedServer = AppPreferences.getServerIp();
                AppState.setDeviceName(savedServer);
                ThreadPoolHelper.submitTask(() -> {
                    if (ServerDiscovery.probeServer(savedServer, AppUtils.getPort(), 5000) == null) {
                        BabyCamServer server = ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), 15000);
                        if (server != null) {
                            AppUtils.setPort(server.getPort());
                            AppState.setDeviceName(server.getIp());
                        }
                    }
                });
                if (TextUtils.isEmpty(savedServer)) {
                    if (AppState.wifiDirect) {
                        AppState.setDeviceName(WiFiDirectActivity.getGroupOwnerDefault());
                    }
                } else {
                    AppState.setDeviceName(savedServer);
                    serverFound = true;
                }
            } else if (!"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                ThreadPoolHelper.submitTask(() -> {
                    if (ServerDiscovery.probeServer(AppState.getDeviceName(), AppUtils.getPort(), 5000) == null) {
                        BabyCamServer server = ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), 15000);
                        if (server != null) {
                            AppUtils.setPort(server.getPort());
                            AppState.setDeviceName(server.getIp());
                        }
                    }
                });
            }
            ZoomableImageView image = (ZoomableImageView) findViewById(R.id.image_view);
            imageView = image;
            if (image != null) {
                image.setZoomEnabled(RemoteConfigHelper.isZoomEnabled());
            }
            View scrollView = (ScrollView) findViewById(R.id.scroll_view);
            if (scrollView != null) {
                scrollView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        onScrollLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
            }
            imageView.setOnClickListener(view -> onImageClick(view));
            if (AppPreferences.isChromecastEnabled()) {
                (castButton = (MediaRouteButton) findViewById(R.id.media_route_button)).setVisibility(View.GONE);
            }
            (lightImage = (ImageView) findViewById(R.id.night_filter_button)).setOnClickListener(view -> onNightFilterClick(view));
            startButton = (Button) findViewById(R.id.start_audio_button);
            modeButton = (Button) findViewById(R.id.mode_button);
            this.talkButton = (Button) findViewById(R.id.talk_button);
            Button rotateButton = (Button) findViewById(R.id.rotate_button);
            batteryImage1 = (ImageView) findViewById(R.id.battery_icon);
            this.batteryImage2 = (ImageView) findViewById(R.id.battery_icon_pip);
            batteryText = (TextView) findViewById(R.id.battery_text);
            delayIcon = (ImageView) findViewById(R.id.delay_icon);
            serverIndicator = (ImageView) findViewById(R.id.server_indicator);
            Button optionsButton = (Button) findViewById(R.id.options_button);
            Button photoButton = (Button) findViewById(R.id.photo_button);
            Button infoButton = (Button) findViewById(R.id.info_button);
            Button zoomResetButton = (Button) findViewById(R.id.zoom_reset_button);
            recordButton = (Button) findViewById(R.id.record_button);
            detectionButton = (Button) findViewById(R.id.detection_button);
            detectionPipButton = (Button) findViewById(R.id.detection_button_pip);
            Button delayHelpButton = (Button) findViewById(R.id.delay_help_button);
            Button shutdownButton = (Button) findViewById(R.id.shutdown_button);
            pauseButton = (Button) findViewById(R.id.pause_button);
            soundAlertButton = (Button) findViewById(R.id.sound_alert_button);
            lullabyButton = (Button) findViewById(R.id.lullaby_button);
            Button lullabySettingsButton = (Button) findViewById(R.id.lullaby_settings_button);
            Button lullabyTimerButton = (Button) findViewById(R.id.lullaby_timer_button);
            lullabyLayout = (LinearLayout) findViewById(R.id.lullaby_layout);
            detectionText = (TextView) findViewById(R.id.detection_text);
            detectionPipText = (TextView) findViewById(R.id.detection_text_pip);
            this.pauseText = (TextView) findViewById(R.id.pause_text);
            pausedPipLayout = (LinearLayout) findViewById(R.id.paused_pip_layout);
            clockText = (TextView) findViewById(R.id.clock_text);
            levelLayout = (LinearLayout) findViewById(R.id.level_layout);
            levelPipLayout = (LinearLayout) findViewById(R.id.level_layout_pip);
            warningText1 = (TextView) findViewById(R.id.warning_text_1);
            warningText2 = (TextView) findViewById(R.id.warning_text_2);
            warningText3 = (TextView) findViewById(R.id.warning_text_3);
            controlsLayout1 = (LinearLayout) findViewById(R.id.controls_layout_1);
            controlsLayout2 = (LinearLayout) findViewById(R.id.controls_layout_2);
            controlsLayout3 = (LinearLayout) findViewById(R.id.controls_layout_3);
            controlsLayout4 = (LinearLayout) findViewById(R.id.controls_layout_4);
            controlsLayout5 = (LinearLayout) findViewById(R.id.controls_layout_5);
            controlsLayout6 = (LinearLayout) findViewById(R.id.controls_layout_6);
            controlsLayout7 = (LinearLayout) findViewById(R.id.controls_layout_7);
            pausedLayout = (RelativeLayout) findViewById(R.id.paused_layout);
            pausedBatteryLayout = (RelativeLayout) findViewById(R.id.paused_battery_layout);
            rewardLayout = (RelativeLayout) findViewById(R.id.reward_layout);
            rewardText = (TextView) findViewById(R.id.reward_text);
            Button rewardButton = (Button) findViewById(R.id.reward_button);
            rewardButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            rewardButton.setOnClickListener(view -> onRewardClick(view));
            updateRewardBanner();
            bannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
            rectangleLayout = (FrameLayout) findViewById(R.id.rectangle_layout);
            resolutionText = (TextView) findViewById(R.id.resolution_text);
            applyCustomFont(clockText);
            startButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            startButton.setOnClickListener(view -> onStartClick(view));
            (speakerVolumeSlider = (Slider) findViewById(R.id.speaker_volume_slider)).setValue(AppPreferences.getSpeakerVolume());
            speakerVolumeSlider.setEnabled(false);
            speakerVolumeSlider.addOnChangeListener(new SliderChangeListener());
            speakerVolumeSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    if (slider.getValue() > 85.0F && slider.getValue() < 115.0F) {
                        slider.setValue(100.0F);
                    }
                    AppPreferences.setSpeakerVolume((int) slider.getValue());
                    ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.speaker_volume_value,
                            AppUtils.formatCount((int) slider.getValue())));
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            modeButton.setOnTouchListener(AppUtils.createSlowLongPressListener());
            modeButton.setOnClickListener(view -> onModeClick(view));
            modeButton.setOnLongClickListener(view -> onModeLongClick(view));
            (volumeSlider = (Slider) findViewById(R.id.volume_slider)).setValue(50.0F);
            volumeSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.volume_value,
                            AppUtils.formatCount((int) slider.getValue())));
                    ExposureController.applyExposure(ClientActivity.this);
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            boolean pushToTalk = AppPreferences.isPushToTalkEnabled();
            View talk = this.talkButton;
            if (pushToTalk) {
                talk.setOnTouchListener((view, event) -> onTalkTouch(view, event));
            } else {
                talk.setOnTouchListener(AppUtils.createPressFeedbackListener());
                this.talkButton.setOnClickListener(view -> onTalkClick(view));
            }
            (talkVolumeSlider = (Slider) findViewById(R.id.talk_volume_slider)).setValue(AppPreferences.getTalkVolume());
            talkVolumeSlider.setEnabled(AppPreferences.isPushToTalkEnabled());
            talkVolumeSlider.addOnChangeListener(new SliderChangeListener2());
            talkVolumeSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    if (slider.getValue() > 85.0F && slider.getValue() < 115.0F) {
                        slider.setValue(100.0F);
                    }
                    AppPreferences.setTalkVolume((int) slider.getValue());
                    if (!AppPreferences.isPushToTalkEnabled()) {
                        ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.talk_volume_value,
                                AppUtils.formatCount((int) slider.getValue())));
                    }
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            optionsButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            optionsButton.setOnClickListener(view -> onOptionsClick(view));
            batteryImage1.setOnClickListener(view -> onBatteryClick(view));
            this.batteryImage2.setOnTouchListener(AppUtils.createPressFeedbackListener());
            this.batteryImage2.setOnClickListener(view -> onBatteryPipClick(view));
            delayIcon.setOnClickListener(view -> onDelayIconClick(view));
            serverIndicator.setOnClickListener(view -> onServerIndicatorClick(view));
            rotateButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            rotateButton.setOnClickListener(view -> onRotateClick(view));
            photoButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            photoButton.setOnClickListener(view -> onPhotoClick(view));
            recordButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            recordButton.setOnClickListener(view -> onRecordClick(view));
            zoomResetButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            zoomResetButton.setOnClickListener(view -> onZoomResetClick(view));
            (zoomSlider = (Slider) findViewById(R.id.zoom_slider)).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.zoom_value,
                            AppUtils.formatCount((int) slider.getValue())));
                    ZoomController.sendZoom(ClientActivity.this);
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            infoButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            infoButton.setOnClickListener(view -> onInfoClick(view));
            infoLayout = (FrameLayout) findViewById(R.id.info_layout);
            (imageQualitySlider = (Slider) findViewById(R.id.image_quality_slider)).setValueTo(50.0F);
            imageQualitySlider.setValue(50.0F);
            imageQualitySlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    int quality = (int) (slider.getValue() * 2.0F);
                    ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.image_quality_value,
                            AppUtils.formatCount(quality)));
                    ConnectionChecker.sendImageQuality(ClientActivity.this);
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            resolutionText.setOnClickListener(view -> onResolutionClick(view));
            detectionButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            detectionPipButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            detectionButton.setOnClickListener(view -> onDetectionClick(view));
            detectionPipButton.setOnClickListener(view -> onDetectionPipClick(view));
            delayHelpButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            delayHelpButton.setOnClickListener(view -> onDelayHelpClick(view));
            (imageDelaySlider = (Slider) findViewById(R.id.image_delay_slider)).addOnChangeListener(new SliderChangeListener4(this));
            imageDelaySlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                        if ((int) slider.getValue() == 0) {
                            String text = AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue()));
                            ClientActivity.this.showSnackbar(text + "\n\n" + AppUtils.getStringSafe(R.string.image_delay_min_info));
                        } else {
                            double seconds = SocketController.imageDelayMin / 1000.0;
                            String text = AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue())) + "\n\n"
                                    + AppUtils.formatString(R.string.seconds_between_images,
                                    AppUtils.formatDecimal(seconds * (int) slider.getValue() / 10.0));
                            ClientActivity.this.showSnackbar(text);
                        }
                    } else if ((int) slider.getValue() == 100) {
                        String text = AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue()));
                        ClientActivity.this.showSnackbar(text + "\n\n" + AppUtils.getStringSafe(R.string.image_delay_max_info));
                    } else if ((int) slider.getValue() == 0) {
                        String text = AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue()));
                        ClientActivity.this.showSnackbar(text + "\n\n" + AppUtils.getStringSafe(R.string.image_delay_min_info));
                    } else {
                        String text = AppUtils.formatString(R.string.image_delay_value, AppUtils.formatCount((int) slider.getValue())) + "\n\n"
                                + AppUtils.formatString(R.string.seconds_between_images,
                                AppUtils.formatDecimal((int) slider.getValue() / 100.0));
                        ClientActivity.this.showSnackbar(text);
                    }
                    int delay = (int) slider.getValue();
                    ClientActivity activity = ClientActivity.this;
                    if (delay == 0) {
                        ClientActivity.getDelayIcon(activity).setVisibility(View.GONE);
                    } else if (!activity.paused && ClientActivity.getDelayIcon(activity).getVisibility() == View.GONE) {
                        ClientActivity.getDelayIcon(ClientActivity.this).setVisibility(View.VISIBLE);
                        ClientActivity.getDelayIcon(ClientActivity.this).setBackgroundColor(Color.argb(96, 0, 0, 0));
                    }
                    AppPreferences.setImageDelay((int) slider.getValue());
                    ConnectionChecker.speedRequestRunning = false;
                    ConnectionChecker.sendImageDelay(ClientActivity.this);
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            imageDelaySlider.setValue(AppPreferences.getImageDelay());
            soundAlertButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            soundAlertButton.setOnClickListener(view -> onSoundAlertClick(view));
            levelBar1 = (ProgressBar) findViewById(R.id.level_bar);
            levelBar2 = (ProgressBar) findViewById(R.id.level_bar_2);
            levelBar3 = (ProgressBar) findViewById(R.id.level_bar_pip);
            (alertLevelSlider = (Slider) findViewById(R.id.alert_level_slider)).setEnabled(AppPreferences.isSoundAlertEnabled());
            alertLevelSlider.setValue(AppPreferences.getAlertLevel());
            alertLevelSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    if (slider.getValue() < 5.0F) {
                        slider.setValue(5.0F);
                    }
                    AppPreferences.setAlertLevel((int) slider.getValue());
                    ClientActivity.this.showSnackbar(AppUtils.formatString(R.string.alert_level_value,
                            AppUtils.formatCount((int) slider.getValue())));
                }

                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                }
            });
            lullabyButton.setOnTouchListener(AppUtils.createLongPressListener());
            lullabyButton.setOnClickListener(view -> onLullabyClick(view));
            lullabyButton.setOnLongClickListener(view -> onLullabyLongClick(view));
            lullabySettingsButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            lullabySettingsButton.setOnClickListener(view -> onLullabySettingsClick(view));
            lullabyTimerButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            lullabyTimerButton.setOnClickListener(view -> onLullabyTimerClick(view));
            (thresholdSlider = (Slider) findViewById(R.id.threshold_slider)).addOnChangeListener(new SliderListener(this));
            thresholdSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    SensitivityWarningDialog.previousValue = slider.getValue();
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    try {
                        LullabyController2.changeVolume(ClientActivity.this);
                        if (!SensitivityWarningDialog.showing) {
                            ClientActivity.this.showLongSnackbar(AppUtils.formatString(R.string.threshold_value,
                                    AppUtils.formatCount((int) slider.getValue())));
                        }
                    } catch (Throwable t) {
                        CrashHandler.recordError(t);
                    }
                }
            });
            shutdownButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            shutdownButton.setOnClickListener(view -> onShutdownClick(view));
            pauseButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
            pauseButton.setOnClickListener(view -> onPauseClick(view));
            AudioPlayer player = AppState.connectionService;
            if (player == null) {
                AppState.connectionService = new AudioPlayer(handler, this);
            } else {
                player.setHandler(handler);
                AppState.connectionService.setActivity(this);
            }
            AppState.connectionService.setVolume(AppPreferences.getSpeakerVolume());
            ParentRecorder.setVolume(AppPreferences.getTalkVolume());
            AlarmController watcher = AppState.connectivityWatcher;
            if (watcher == null) {
                AppState.connectivityWatcher = new AlarmController(this);
            } else {
                watcher.setActivity(this);
            }
            if (chromecastAudioActive) {
                enableChromecastUi();
            } else {
                MediaSaver.cancelAudioNotification(getApplicationContext());
            }
            if (localAudioActive) {
                enableLocalAudioUi();
            } else {
                MediaSaver.cancelSoundAlertNotification(getApplicationContext());
            }
            if (parentAudioActive) {
                enableParentAudioUi();
            }
            requestManager = new SocketClient(handler);
            ThreadPoolHelper.executeDelayed(1000L, () -> startRequestManager());
            if (!AppPreferences.isAutoRotateEnabled()) {
                setOrientationSafely(2);
            }
            if (Build.VERSION.SDK_INT >= 26 && (inPip = isInPictureInPictureMode())) {
                setPipMode(true);
            }
            if (serverFound && (AppState.wifiDirect || directWifi)) {
                AppPreferences.setServerIp(WiFiDirectActivity.getGroupOwnerDefault());
            }
            if (!serverFound && !AppPreferences.isRestoreAudioEnabled()) {
                AppPreferences.setAudioOn(false);
                AppPreferences.setParentAudioOn(false);
                AppPreferences.setSoundAlertOn(false);
            }
            showConnectingDialog();
            scheduleCastInit();
            runOnMainThreadDelayed(2000L, () -> checkNotificationPermissions());
            StartupTipsHelper.show(this);
            saveCurrentScreen(true);
            ConnectionChecker.resetRequestFlags();
            registerNetworkCallback();
            NotificationReceiver.register(this);
            AppState.registerClient(this);
            BatteryState.apply(this, false);
            CrashHandler.setCustomValue("isWifiDirectClient", "" + AppState.wifiDirect);
            CrashHandler.setCustomValue("aaa_ipServer", AppState.getDeviceName());
            CrashHandler.reportToCrashlytics();
            startScheduler();
            AppState.onClientStarted();
            if (CustomActivity.useForegroundService) {
                startForegroundServiceAsync(ClientActivityService.class);
            }
            if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                SocketController.connect2();
            }
            ClientDialogManager.startedOnMobileData = WifiHelper.isCellularConnected();
            ClientStatusHelper.forceRefreshStatus(this);
            MediaSaver.cancelBatteryNotification(getApplicationContext());
            created = true;
        } catch (OutOfMemoryError e) {
            AppState.alarmScheduled = true;
            CrashHandler.recordError(e);
            CrashHandler.lastError = e;
            AppState.pendingError = "ERROR_CAMERA_MEMORY";
            leaveActivity(true);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            CrashHandler.lastError = t;
            AppState.pendingError = "ERROR_CAMERA";
            if (t.getMessage() != null
                    && (t.getMessage().contains("MediaRouteButton") || t.getMessage().contains("mediarouter"))) {
                AppPreferences.setChromecastEnabled(false);
            }
            leaveActivity(true);
        }
    }

    @Override
    public void onDestroy() {
        stopImageThread();
        stopCheckThread();
        shutdownScheduler();
        unregisterNetworkCallback();
        NotificationReceiver.unregister(this);
        AppState.clearClient(this);
        super.onDestroy();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPip, Configuration configuration) {
        super.onPictureInPictureModeChanged(isInPip, configuration);
        if (!created) {
            return;
        }
        if (isInPip) {
            dismissSnackbar();
            SnackbarHelper.dismissSafely(this, batterySnackbar);
        }
        if (isInPip) {
            dismissSnackbar();
            inBackground = false;
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName().concat(" onPip"));
        } else {
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName().concat(" onExitPip"));
        }
        if (Build.VERSION.SDK_INT >= 26 && !isInPip && !AppPreferences.isPipTipDisabled()) {
            showActionSnackbarTimed(AppUtils.getStringSafe(R.string.pip_tip), AppUtils.getStringSafe(R.string.ok_dont_show),
                    5000, view -> AppPreferences.setPipTipDisabled(true));
        }
        setPipMode(isInPip);
        updateVideoViews();
    }

    @Override
    public boolean onPictureInPictureRequested() {
        return tryEnterPip();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!AppState.imageThreadRunning && !paused) {
            startImageThread();
        }
        runOnMainThreadDelayed(1000L, this::resumeAds);
        if (requestCode == 112) {
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != 0 && AppPreferences.getLaunchCount() % 2 == 0) {
                    showActionSnackbarTimed("\ud83d\udd14 " + AppUtils.getStringSafe(R.string.enable_notifications),
                            AppUtils.getStringSafe(R.string.settings), 10000, view -> onNotificationSettingsClick(view));
                    return;
                }
            }
            if (!BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
                BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
                return;
            }
            permissionsGranted = true;
            return;
        }
        if (grantResults.length != 0 && permissions.length != 0) {
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != 0) {
                    showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required),
                            AppUtils.getStringSafe(R.string.settings), 10000, view -> onOpenSettingsAfterDenialClick(view));
                    return;
                }
            }
            if (requestCode == 104) {
                PhotoSender.takePhoto(this);
            }
            if (requestCode == 106) {
                RecordVideoController.sendRecordRequest(this);
            }
            if (requestCode == 105) {
                if (CustomActivity.useForegroundService) {
                    startForegroundServiceAsync(ClientActivityService.class);
                }
                runOnMainThreadDelayed(500L, () -> startParentAudio());
                AppPreferences.markTalkPermissionGranted();
                if (!PermissionUtils.hasAudioPermission(this)) {
                    WarningDialog.showWarning(this, "\ud83c\udfa4", null);
                }
            }
            return;
        }
        showActionSnackbarTimed(AppUtils.getStringSafe(R.string.permissions_required),
                AppUtils.getStringSafe(R.string.settings), 10000, view -> onOpenSettingsClick(view));
    }

    @Override
    public void onResume() {
        super.onResume();
        leavingForResult = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        startCheckThread();
        startImageThread();
        CrashHandler.setCustomValue("aaa_ipClient", clientIp);
        CrashHandler.setCustomValue("aaa_ipServer", AppState.getDeviceName());
        if (screenRestorePending) {
            screenRestorePending = false;
            runOnMainThreadDelayed(2000L, () -> restoreScreenTimeout());
        } else {
            runOnMainThreadDelayed(2000L, () -> applyScreenSettings());
        }
        ChromecastManager cast = this.castHelper;
        if (cast != null) {
            cast.registerRouteCallback();
        }
        ThreadPoolHelper.executeDelayed(2000L, ScreenUtils::refreshDisplayState);
    }

    @Override
    public void onStop() {
        if (AppUtils.isWithinSeconds(BatteryOptimizationHelper.lastPromptTime, 1) && !BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
            showToast(AppUtils.getStringSafe(R.string.battery_optimization_toast));
        }
        stopImageThread();
        if (!isFinishing()) {
            AppState.acquireWakeLock();
            ThreadPoolHelper.executeDelayed(2000L, ScreenUtils::refreshDisplayState);
        }
        ChromecastManager cast = this.castHelper;
        if (cast != null) {
            cast.unregisterRouteCallback();
        }
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        tryEnterPip();
    }

    public final void showFullscreenTip() {
        showActionSnackbarTimed(AppUtils.getStringSafe(R.string.fullscreen_tip), AppUtils.getStringSafe(R.string.ok_dont_show),
                3000, view -> AppPreferences.setFullscreenTipDisabled(true));
    }

    public final void restoreScreenTimeout() {
        ScreenUtils.clearWakeFlags(this);
    }

    public final boolean showPendingDialog() {
        try {
            if (downloadingVideo) {
                Dialog dialog = downloadDialog;
                if (dialog != null) {
                    showDownloadProgress = true;
                    dialog.show();
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public final void logClientStart() {
        if (AppState.wifiDirect) {
            UtilsFirebaseEvent.initClientActivityWiFiDirect();
            return;
        }
        if (directWifi) {
            UtilsFirebaseEvent.initClientActivityWiFiDirectHotspot();
            return;
        }
        if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
            UtilsFirebaseEvent.initClientActivityFromCloud();
            return;
        }
        if (LocalNetworkUtils.isBracketedIpv6(AppState.getDeviceName())) {
            if (WifiHelper.isCellularConnected()) {
                UtilsFirebaseEvent.initClientActivityFrom4GIPv6();
                return;
            }
            UtilsFirebaseEvent.initClientActivityFromIPv6();
            return;
        }
        if (WifiHelper.isCellularConnected() && !WifiHelper.isWifiApEnabled()) {
            UtilsFirebaseEvent.initClientActivityFrom4G();
            return;
        }
        UtilsFirebaseEvent.initClientActivity();
    }

    public final void applyScreenSettings() {
        ScreenUtils.keepScreenAwake(this);
    }

    public final void showResolutionPicker() {
        if (CollectionUtils.isEmpty(resolutions)) {
            return;
        }
        String current = resolutionText.getText().toString();
        int selected = 0;
        while (true) {
            if (selected >= resolutions.size()) {
                selected = -1;
                break;
            }
            if (resolutions.get(selected).equals(current)) {
                break;
            }
            selected++;
        }
        new MaterialAlertDialogBuilder(this).setTitle(AppUtils.getStringSafe(R.string.choose_resolution))
                .setSingleChoiceItems(resolutions.toArray(new String[0]), selected, (dialog, which) -> onResolutionChosen(dialog, which))
                .setNegativeButton(R.string.cancel, null).show();
    }

    public final void restartAudio() {
        AudioBabyController.startAudio(this);
    }

    public final void stopRequestManager() {
        requestManager.disconnect();
    }

    public void startLocalAudio() {
        localAudioActive = true;
        enableLocalAudioUi();
        MediaSaver.showSoundAlertNotification(this);
        if (!AppState.connectionService.isRunning()) {
            ThreadPoolHelper.submitTask(() -> AppState.connectionService.start());
        }
        if (AppPreferences.getSoundAlertMode().equals("-1")) {
            if (!AppPreferences.isDefaultAlertTipDisabled()) {
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.sound_alert_tip_default),
                        AppUtils.getStringSafe(R.string.ok_dont_show), 10000, view -> AppPreferences.setDefaultAlertTipDisabled(true));
            }
        } else if (!AppPreferences.isAlertTipDisabled()) {
            showActionSnackbarTimed(AppUtils.getStringSafe(R.string.sound_alert_tip),
                    AppUtils.getStringSafe(R.string.ok_dont_show), 7000, view -> AppPreferences.setAlertTipDisabled(true));
        }
        AppState.connectivityWatcher.start();
        AppPreferences.setSoundAlertOn(true);
    }

    public final void restartSoundAlert() {
        AudioBabyAlerts.requestPlay(this);
    }

    public final void dismissOfflineSnackbar() {
        SnackbarHelper.dismissSafely(AppState.clientActivity, offlineSnackbar);
        offlineSnackbar = null;
    }

    public void enableLocalAudioUi() {
        alertLevelSlider.setEnabled(true);
        soundAlertButton.setBackgroundResource(R.drawable.sound_alert_on);
    }

    public final void restartParentAudio() {
        if (!PermissionUtils.hasAudioPermission(this)) {
            PermissionUtils.requestRecordAudioPermission(this);
            return;
        }
        AudioParentsHelper.startAudio(this);
    }

    public final void showZoomTip() {
        if (!isGone() && !inPip) {
            showSnackbarWithIcon(R.raw.zoom_animation, AppUtils.getStringSafe(R.string.zoom_tip),
                    AppUtils.getStringSafe(R.string.ok_dont_show), 5000, view -> AppPreferences.setZoomTipDisabled(true));
            return;
        }
        checkPending = false;
    }

    public void startChromecastAudio() {
        chromecastAudioActive = true;
        enableChromecastUi();
        MediaSaver.showAudioNotification(this, false);
        if (!AppState.connectionService.isRunning()) {
            ThreadPoolHelper.submitTask(() -> AppState.connectionService.start());
        }
        if (!inPip) {
            if (AudioUtils.getVolumePercent(true) != 0 && (int) speakerVolumeSlider.getValue() != 0) {
                showSnackbar(AppUtils.getStringSafe(R.string.audio_playing));
            } else {
                showSnackbar(AppUtils.getStringSafe(R.string.audio_playing) + "\n\n"
                        + AppUtils.getStringSafe(R.string.volume_muted_warning));
            }
        }
        AppPreferences.setAudioOn(true);
    }

    public final void dismissStatusSnackbar() {
        SnackbarHelper.dismissSafely(this, statusSnackbar);
        statusSnackbar = null;
    }

    public final void onAudioNotUpdating() {
        if (!AppState.wifiDirect) {
            checkNetwork();
        }
        if (AppState.wifiDirect || wifiConnected) {
            ScreenRefresher.refresh(this);
        }
        searchServer();
    }

    public void enableChromecastUi() {
        startButton.setBackgroundResource(R.drawable.audio_on);
        speakerVolumeSlider.setEnabled(true);
    }

    public final void showConnectingDialogNow() {
        AlertDialog dialog = DialogUtils2.showMessageDialog(this, dialogInterface -> offlineDialogEnabled = false,
                AppUtils.getStringSafe(R.string.connecting));
        currentDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void resolveConnectedServer(String server) {
        try {
            if (!server.equals(AppState.getDeviceName())) {
                try {
                    if (server.equals(InetAddress.getByName(AppState.getDeviceName()).getHostAddress())) {
                        connectedServer = AppState.getDeviceName();
                        AppPreferences.setConnectedServer(AppState.getDeviceName());
                        return;
                    }
                    if (server.equals(InetAddress.getByName(AppPreferences.getServerHost()).getHostAddress())) {
                        connectedServer = AppPreferences.getServerHost();
                        AppPreferences.setConnectedServer(AppPreferences.getServerHost());
                        return;
                    }
                } catch (UnknownHostException ignored) {
                }
            }
            connectedServer = server;
            AppPreferences.setConnectedServer(server);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public void enableParentAudioUi() {
        talkButton.setBackgroundResource(R.drawable.talk_on);
        talkVolumeSlider.setEnabled(true);
    }

    public final void notifyServerDevice(String device) {
        MediaSaver.updateStatusNotification(this, device, AppState.wifiDirect, AppState.getDeviceName(), batteryLevel, charging, startTime);
    }

    public final void onNotificationSettingsPromptClick(View view) {
        PermissionUtils.openNotificationSettings(this);
    }

    public final synchronized void startCheckThread() {
        if (!AppState.checkThreadRunning) {
            try {
                AppState.checkThreadRunning = true;
                Thread thread = new Thread(new ConnectionCheckRunnable(), "checkConnectionRunnable");
                thread.setDaemon(true);
                thread.setPriority(5);
                thread.start();
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                ThreadPoolHelper.submitTask(new ConnectionCheckRunnable());
            }
        }
    }

    public final void onBatteryOptimizationClick(View view) {
        BatteryOptimizationHelper.requestIgnoreBatteryOptimization(this);
    }

    public final void resetLevelBarsWhenDisconnected() {
        levelBar1.setProgress(0);
        levelBar2.setProgress(0);
        levelBar3.setProgress(0);
    }

    public final void scheduleCastInit() {
        if (!AppState.wifiDirect && castHelper == null && AppPreferences.isChromecastEnabled()) {
            runOnMainThreadDelayed(5000L, () -> initCast());
        }
    }

    public final void onOpenSettingsForBatteryClick(View view) {
        PermissionUtils.openAppSettings(this);
    }

    public final void showSoundMissingWarning() {
        Snackbar snackbar = statusSnackbar;
        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        statusSnackbar = SnackbarHelper.showSnackbarWithDuration(this, AppUtils.getStringSafe(R.string.no_sound_received) + "\n\n"
                + AppUtils.getStringSafe(R.string.check_server_microphone), 10000);
    }

    public synchronized void startImageThread() {
        if (downloading) {
            AppState.imageThreadRunning = true;
            return;
        }
        if (!paused && !AppState.imageThreadRunning && !ClientStatusHelper.searching && !passwordPrompted) {
            try {
                AppState.imageThreadRunning = true;
                Thread thread = new Thread(new ImageDownloadRunnable(), "threadDownloadImage");
                thread.setDaemon(true);
                thread.setPriority(5);
                thread.start();
            } catch (Throwable t) {
                CrashHandler.recordError(t);
                ThreadPoolHelper.submitTask(new ImageDownloadRunnable());
            }
        }
    }

    public final void onBatteryOptimizationResult() {
        if (!BatteryOptimizationHelper.canSkipBatteryPrompt(this)) {
            if (AppUtils.isOlderThanSeconds(BatteryOptimizationHelper.lastPromptTime, 1)) {
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.attention) + " - "
                        + AppUtils.getStringSafe(R.string.battery_optimization_warning),
                        AppUtils.getStringSafe(R.string.disable), 10000, view -> onBatteryOptimizationClick(view));
            } else {
                showActionSnackbarTimed(AppUtils.getStringSafe(R.string.battery_optimization_warning),
                        AppUtils.getStringSafe(R.string.settings), 10000, view -> onOpenSettingsForBatteryClick(view));
            }
        } else {
            permissionsGranted = true;
        }
        runOnMainThreadDelayed(1000L, this::resumeAds);
    }

    public final void showAudioNotUpdating() {
        statusSnackbar = MediaSaver.showAlert(getApplicationContext(), "AUDIO_NOT_UPDATING", false, false);
    }

    public final boolean tryEnterPip() {
        try {
            if (!isFinishing() && !isDestroyed()) {
                if (leavingForResult) {
                    pipSkipped = true;
                    return false;
                }
                if (AppState.skipPipOnce) {
                    AppState.skipPipOnce = false;
                    return false;
                }
                if (Build.VERSION.SDK_INT >= 26 && pipSupported && created && !AppOpenAdManager.isShowing()
                        && (isImageShowing() || isAudioLevelVisible())) {
                    NoOp.doNothing();
                    enterPictureInPictureMode(PictureInPictureBuilders.newBuilder().setAspectRatio(getPipAspectRatio())
                            .setActions(buildPipActions()).build());
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            if (t.getMessage() != null
                    && !t.getMessage().contains("Current activity does not support picture-in-picture")
                    && !t.getMessage().contains("enterPictureInPictureMode: Current activity is not visible")
                    && !t.getMessage().contains("No collecting transition to defer readiness for")
                    && !t.getMessage().contains("Device doesn't support picture-in-picture mode")
                    && !t.getMessage().contains("Activity must be resumed to enter picture-in-picture")) {
                CrashHandler.recordError(t);
            }
            return false;
        }
    }

    public static class MessageHandler implements Handler.Callback {
        public final WeakReference<ClientActivity> activityRef;

        public MessageHandler(ClientActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(@NonNull Message message) {
            ClientActivity activity = activityRef.get();
            if (activity == null) {
                return true;
            }
            return activity.handleAppMessage(message);
        }
    }

    public class ImageDownloadRunnable implements Runnable {
        public final void syncSettings() {
            ConnectionChecker.sendImageDelay(ClientActivity.this);
            ConnectionChecker.sendImageQuality(ClientActivity.this);
        }

        @Override
        public void run() {
            if (ClientActivity.isDownloading(ClientActivity.this)) {
                return;
            }
            ClientActivity.setDownloading(ClientActivity.this, true);
            SocketController.lastFrameTime = System.currentTimeMillis();
            SocketController.resetImagePending();
            SocketController.sendImageRequest();
            android.os.Process.setThreadPriority(10);
            ThreadPoolHelper.executeDelayed(2000L, () -> syncSettings());
            try {
                while (true) {
                    ClientActivity activity = ClientActivity.this;
                    if (activity.paused || !AppState.imageThreadRunning || activity.isFinishing()) {
                        break;
                    }
                    boolean cloud = "CONNECTION_BY_CLOUD".equals(AppState.getDeviceName());
                    if (cloud) {
                        ClientActivity.waitCloudIntervalOf(activity);
                        continue;
                    }
                    ClientActivity.streamVideoOf(activity);
                }
            } finally {
                ClientActivity.setDownloading(ClientActivity.this, false);
            }
        }
    }

    public class ConnectionCheckRunnable implements Runnable {
        public final void stopRequests() {
            ClientActivity.getRequestManager(ClientActivity.this).disconnect();
        }

        public final void pauseCamera() {
            ClientActivity.this.onCameraStateChanged("PAUSE");
        }

        public final void onConnectionRestored() {
            ClientActivity current = AppState.clientActivity;
            if (current != null) {
                ClientDialogManager.dismissDialog(current);
            }
            ClientActivity activity = ClientActivity.this;
            if ((activity.paused || activity.inBackground) && ClientActivity.getCurrentDialog() != null
                    && ClientActivity.getCurrentDialog().isShowing()) {
                ClientActivity.this.dismissOfflineDialog();
                ClientActivity.setOfflineDialogEnabled(false);
            }
        }

        public final void restartRequests() {
            if (!ClientActivity.this.isFinishing() && !ClientActivity.getRequestManager(ClientActivity.this).connected
                    && ClientActivity.getRequestManager(ClientActivity.this).canReconnect()) {
                ClientActivity.getRequestManager(ClientActivity.this).start(ClientActivity.handler);
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(10);
            int checkCount = 0;
            while (AppState.checkThreadRunning) {
                boolean screenOn = ScreenUtils.refreshDisplayState();
                if (!screenOn) {
                    AppState.acquireWakeLock();
                }
                try {
                    if (ClientActivity.getFailureCount() > 3 && !screenOn) {
                        ClientActivity.this.onAudioStoppedWithScreenOff();
                    }
                    if (!AppState.wifiDirect) {
                        String ip = ClientActivity.this.clientIp;
                        if (ip == null || ip.isEmpty()) {
                            ClientActivity.this.clientIp = LocalNetworkUtils.getLocalIpAddressString();
                        }
                    }
                    boolean cloud = "CONNECTION_BY_CLOUD".equals(AppState.getDeviceName());
                    Throwable error = null;
                    if (cloud) {
                        long lastCheck = ClientActivity.cloudCheckCounter;
                        if (ClientStatusHelper.searching) {
                            for (int i = 0; i < 15 && ClientActivity.cloudCheckCounter == 0L; i++) {
                                SocketController.ping();
                                ThreadPoolHelper.sleepMillis(200L);
                            }
                        } else {
                            SocketController.ping();
                        }
                        for (int i = 0; i < 10 && lastCheck == ClientActivity.cloudCheckCounter; i++) {
                            ThreadPoolHelper.sleepMillis(100L);
                        }
                        boolean ok;
                        if (lastCheck != ClientActivity.cloudCheckCounter) {
                            ok = true;
                        } else {
                            ok = false;
                        }
                        ClientActivity.connectionOk = ok;
                        if (!ok) {
                            ClientActivity.cloudCheckCounter = 0L;
                            error = new Exception("No checkConnectionOKCloud");
                        }
                    } else {
                        try {
                            ClientActivity.connectionOk = LocalNetworkUtils.isDeviceReachable(AppState.getDeviceName(), 10000);
                        } catch (Throwable t) {
                            error = t;
                            ClientActivity.connectionOk = false;
                            ClientActivity.setSoundMissing(false);
                        }
                    }
                    if (!AppState.checkThreadRunning) {
                        break;
                    }
                    if (!ClientActivity.connectionOk) {
                        ClientActivity current = AppState.clientActivity;
                        if (current != null) {
                            current.onAudioLevel(0);
                        }
                        if (AppUtils.isWithinSeconds(ClientActivity.startTime, 5)) {
                            ThreadPoolHelper.sleepMillis(500L);
                            continue;
                        }
                        if (ClientActivity.getRequestManager(ClientActivity.this).connected) {
                            ThreadPoolHelper.executeDelayed(2000L, () -> stopRequests());
                        }
                        if (ClientActivity.getFailureCount() == 0 || ClientActivity.firstFailureTime <= 0L) {
                            ClientActivity.firstFailureTime = System.currentTimeMillis();
                        }
                        ClientActivity.setFailureCount(ClientActivity.getFailureCount() + 1);
                        if (ClientActivity.getFailureCount() > 3) {
                            ClientActivity.this.onAudioStoppedWithScreenOff();
                        }
                        int elapsed = AppUtils.elapsedSeconds(ClientActivity.firstFailureTime);
                        if (elapsed > 10) {
                            ClientActivity.setOfflineDialogEnabled(true);
                        }
                        if (elapsed > 30) {
                            ClientActivity.this.searchServer();
                        }
                        ClientActivity activity = ClientActivity.this;
                        if (!activity.paused && elapsed > 60) {
                            activity.runOnUiThread(() -> pauseCamera());
                        }
                        if (!AppState.wifiDirect && ClientActivity.isWifiConnected() && ClientActivity.getFailureCount() > 3
                                && !"CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                            ThreadPoolHelper.submitTask(() -> AppUtils.fetchUrlSafe("http://" + AppState.getDeviceName() + ":8081/cgi/initServer", 10000));
                        }
                        if (elapsed > 10 && ClientActivity.isOfflineDialogEnabled() && ClientActivity.getCurrentDialog() != null) {
                            ClientActivity.startOfflineDialogOf(ClientActivity.this);
                        }
                        if (AppState.wifiDirect && !WifiHelper.isVpnActive() && AppState.networkState == NetworkInfo.State.DISCONNECTED) {
                            AppUtils.postMessage(ClientActivity.handler, "CLIENT_OFFLINE_WIFI_DIRECT");
                        }
                        if (!AppState.checkThreadRunning) {
                            return;
                        }
                        if (ClientActivity.getFailureCount() > 3) {
                            ClientActivity.this.onAudioStoppedWithScreenOff();
                            if (elapsed >= ClientActivity.offlineTimeoutOf(ClientActivity.this)) {
                                if (ClientActivity.firstFailureTime == 0L || elapsed > 1000) {
                                    ClientActivity.firstFailureTime = System.currentTimeMillis();
                                    continue;
                                }
                                if (AppState.wifiDirect) {
                                    String ip = ClientActivity.this.clientIp;
                                    if (ip != null && ip.equals(LocalNetworkUtils.getLocalIpAddressString())) {
                                        AppUtils.postMessage(ClientActivity.handler, "SERVER_OFFLINE");
                                    } else {
                                        AppUtils.postMessage(ClientActivity.handler, "CLIENT_OFFLINE_WIFI_DIRECT");
                                    }
                                } else {
                                    ClientActivity.setWifiConnected(WifiHelper.isVpnActive());
                                    if (Float.compare(ClientActivity.this.serverVersion, Float.parseFloat("2.56")) == 0) {
                                        UtilsFirebaseEvent.serverOffline(error);
                                    }
                                    AppUtils.postMessage(ClientActivity.handler, "SERVER_OFFLINE");
                                }
                            }
                        }
                    } else {
                        ClientActivity.setWasWifiConnected(ClientActivity.isWifiConnected());
                        ClientActivity.this.runOnMainThread(() -> onConnectionRestored());
                        if (ClientActivity.firstFailureTime != 0L) {
                            OnlineRequestHelper.notifyOnline(AppState.clientActivity);
                        }
                        ClientActivity.setFailureCount(0);
                        ClientActivity.firstFailureTime = 0L;
                        AppState.noWifi = false;
                        if (checkCount % 6 == 1) {
                            ClientStatusHelper.forceRefreshStatus(AppState.clientActivity);
                        } else {
                            ClientStatusHelper.refreshStatus(AppState.clientActivity);
                        }
                        if (!ClientActivity.getRequestManager(ClientActivity.this).connected
                                && ClientActivity.getRequestManager(ClientActivity.this).canReconnect()) {
                            ThreadPoolHelper.executeDelayed(1000L, () -> restartRequests());
                        }
                        if (checkCount % 6 == 2) {
                            OnlineRequestHelper.notifyOnline(AppState.clientActivity);
                        }
                        if (ClientActivity.isOfflineNotified(ClientActivity.this)) {
                            ThreadPoolHelper.sleepMillis(3000L);
                            ClientActivity.setOfflineNotified(ClientActivity.this, false);
                            MediaSaver.cancelBatteryNotification(ClientActivity.this.getApplicationContext());
                        }
                    }
                    if (!AppState.wifiDirect && !ClientActivity.isWifiConnected() && !ClientActivity.connectionOk) {
                        ThreadPoolHelper.sleepMillis(5000L);
                        if (!ClientActivity.this.shouldRetryConnection()) {
                            ThreadPoolHelper.sleepMillis(5000L);
                            continue;
                        }
                    }
                    checkCount++;
                    for (int i = 0; i < 10; i++) {
                        if (!AppState.checkThreadRunning) {
                            return;
                        }
                        if (!ClientActivity.isFrameReceived(ClientActivity.this) && !ClientActivity.this.paused && i > 2) {
                            break;
                        }
                        ThreadPoolHelper.sleepMillis(1000L);
                    }
                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                }
            }
        }
    }

    public class ServerSearchRunnable implements Runnable {
        public final void showChangedForIpv4() {
            ClientDialogManager.showServerChanged(ClientActivity.this);
        }

        public final void showChangedForIpv6() {
            ClientDialogManager.showServerChanged(ClientActivity.this);
        }

        public final void showChangedForCloud() {
            ClientDialogManager.showServerChanged(ClientActivity.this);
        }

        public final void showChangedForLastServer() {
            ClientDialogManager.showServerChanged(ClientActivity.this);
        }

        public final void showChangedForCandidate() {
            ClientDialogManager.showServerChanged(ClientActivity.this);
        }

        @Override
        public void run() {
            try {
                if (!WifiHelper.isNetworkConnected()) {
                    return;
                }
                if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                    BabyCamServer server = ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), 15000);
                    if (server != null) {
                        if (!server.getIp().equals(AppState.getDeviceName())) {
                            AppUtils.setPort(server.getPort());
                            ClientActivity.this.setServerIp(server.getIp());
                        } else if ("CONNECTION_BY_CLOUD".equals(AppState.getDeviceName())) {
                            SocketController.connect2();
                        }
                    }
                    return;
                }
                if (WifiHelper.isVpnActive()) {
                    BabyCamServer server = ServerDiscovery.findReachableServer(ServerDiscovery.getConnectivity(), 15000);
                    if (server != null) {
                        if (!server.getIp().equals(AppState.getDeviceName())) {
                            AppUtils.setPort(server.getPort());
                            ClientActivity.this.setServerIp(server.getIp());
                        }
                        return;
                    }
                    InetAddress address = LocalNetworkUtils.getLocalInetAddress();
                    if (address == null) {
                        return;
                    }
                    if (WifiHelper.isWifiApEnabled() && !TextUtils.isEmpty(AppState.getDeviceName())) {
                        try {
                            String[] parts = AppState.getDeviceName().split("\\.", -1);
                            address = InetAddress.getByAddress(new byte[]{(byte) Integer.parseInt(parts[0]),
                                    (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[2]), 1});
                        } catch (Throwable ignored) {
                        }
                    }
                    String savedServer = AppPreferences.getServerIp();
                    if (LocalNetworkUtils.probeBabyCamServer(savedServer, 10000)) {
                        if (!savedServer.equals(AppState.getDeviceName())) {
                            ClientActivity.this.setServerIp(AppPreferences.getServerIp());
                        }
                        return;
                    }
                    String found = LocalNetworkUtils.scanSubnetForHost(AppState.clientActivity, address, 20000);
                    if (!ClientActivity.isRetrying(ClientActivity.this)) {
                        return;
                    }
                    if (LocalNetworkUtils.probeBabyCamServer(found, 10000)) {
                        ClientActivity.this.setServerIp(found);
                    }
                } else {
                    ThreadPoolHelper.sleepMillis(4000L);
                    DeviceConnectivityWebResponse response = ServerDiscovery.getConnectivity();
                    BabyCamServer server = ServerDiscovery.findReachableServer(response, 15000);
                    if (server != null && server.getIp() != null) {
                        if (!server.getIp().equals(AppState.getDeviceName())) {
                            if (!WifiHelper.isCellularConnected()) {
                                AppUtils.setPort(server.getPort());
                                ClientActivity.this.setServerIp(server.getIp());
                            } else if (response.getExternal() != null
                                    && server.getIp().equals(response.getExternal().getIpv4())) {
                                if (ClientDialogManager.canSwitchServer() && !TextUtils.equals(response.getExternal().getIpv4(), AppState.getDeviceName())) {
                                    ClientActivity.this.runOnUiThread(() -> showChangedForIpv4());
                                }
                            } else if (response.getExternal() != null
                                    && response.getExternal().getIpv6() != null
                                    && response.getExternal().getIpv6().contains(server.getIp())) {
                                if (ClientDialogManager.canSwitchServer()) {
                                    if (LocalNetworkUtils.isBracketedIpv6(AppState.getDeviceName()) && !TextUtils.equals(server.getIp(), AppState.getDeviceName())) {
                                        AppUtils.setPort(server.getPort());
                                        ClientActivity.this.setServerIp(server.getIp());
                                    } else {
                                        ClientActivity.this.runOnUiThread(() -> showChangedForIpv6());
                                    }
                                }
                            } else if ("CONNECTION_BY_CLOUD".equals(server.getIp()) && ClientDialogManager.canSwitchServer()
                                    && !TextUtils.equals(server.getIp(), AppState.getDeviceName())) {
                                ClientActivity.this.runOnUiThread(() -> showChangedForCloud());
                            }
                        }
                        return;
                    }
                    if (ClientDialogManager.canSwitchServer() && !TextUtils.equals(ClientActivity.this.connectedServer, AppState.getDeviceName())
                            && LocalNetworkUtils.probeBabyCamServer(ClientActivity.this.connectedServer, 10000)
                            && !TextUtils.equals(ClientActivity.this.connectedServer, AppState.getDeviceName()) && ClientDialogManager.canSwitchServer()) {
                        ClientActivity.this.runOnUiThread(() -> showChangedForLastServer());
                        return;
                    }
                    if (ClientDialogManager.canSwitchServer() && CollectionUtils.isNotEmpty(ClientActivity.this.serverCandidates)) {
                        Iterator<String> iterator = ClientActivity.this.serverCandidates.iterator();
                        String candidate;
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }
                            candidate = iterator.next();
                        } while (candidate.equals(AppState.getDeviceName()) || !LocalNetworkUtils.probeBabyCamServer(candidate, 10000)
                                || candidate.equals(AppState.getDeviceName()));
                        if (ClientActivity.this.serverCandidates.contains(AppState.getDeviceName())) {
                            ClientActivity.this.setServerIp(candidate);
                            return;
                        }
                        if (ClientDialogManager.canSwitchServer()) {
                            ClientActivity.this.runOnUiThread(() -> showChangedForCandidate());
                        }
                    }
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            } finally {
                ClientActivity.setRetrying(ClientActivity.this, false);
            }
        }
    }
}
