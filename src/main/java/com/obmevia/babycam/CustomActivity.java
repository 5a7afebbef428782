/*
 * Base activity for the app's screens. Each lifecycle callback records this activity's status with
 * CrashHandler, keeps the shared AppState and AppPreferences in step, and uses instanceof on the
 * concrete subclass to pick theme, orientation, services and navigation. onCreate runs
 * process-wide setup once, registers the in-app update launcher and marks client or server mode.
 * onStart and onResume then claim CrashHandler.currentActivity, start network work, and may
 * redirect to a live ClientActivity or close the screen. In-app updates go from checkForUpdate to
 * startUpdateFlow and then to the launcher and install listener, opening the store listing on
 * failure. Two AsyncTasks cycle Wi-Fi under a progress dialog, and the dialog and snackbar fields
 * hold what is currently shown so later calls can dismiss it.
 */
package com.obmevia.babycam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.client.ClientSearchActivity;
import com.obmevia.babycam.client.QrScannerActivity;
import com.obmevia.babycam.server.LullabyActivity;
import com.obmevia.babycam.server.QrCodeActivity;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.QrCodeUUIDActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.obmevia.babycam.wifiDirect.WiFiDirectHotspotHelp;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import unnamed.BatteryOptimizationHelper;
import unnamed.SslUtils;
import unnamed.AppPreferences;
import unnamed.MediaSaver;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.DialogUtils2;
import unnamed.SnackbarHelper;
import unnamed.CrashHandler;
import unnamed.RemoteConfigHelper;
import unnamed.ThreadPoolHelper;
import unnamed.ToastHelper;
import unnamed.AppConstants;
import unnamed.ScreenUtils;

/**
 * Subclasses are told apart with instanceof lists throughout, so a new screen type has to be
 * checked against each of those lists.
 */
public class CustomActivity extends AppCompatActivity {

    /**
     * The dialog last opened by showProgressDialog. hideProgressDialog and dismissProgressDialog
     * replace it with whatever DialogUtils2.dismissDialog returns, and the Wi-Fi tasks change its
     * message only while it is non-null.
     */
    public AlertDialog dialog;

    // Update in-app
    public static boolean updateAccepted;
    /**
     * Registered only for MainActivity, ClientActivity and ServerActivity by
     * registerUpdateLauncher, and null on other screens, where startUpdateFlow goes straight to
     * the store listing. The static updateAccepted above is set by this launcher's result.
     */
    public ActivityResultLauncher<IntentSenderRequest> updateLauncher;

    /**
     * Static, so the flag set by the install listener outlives the activity that registered it. It
     * is set true when a download finishes and is not cleared anywhere in this class.
     */
    public static boolean updateDownloaded;
    /**
     * onCreate sets this true on large screens. lockOrientationIfNeeded then leaves the
     * orientation alone.
     */
    public boolean orientationLocked = false;
    /**
     * The most recent snackbar shown through this class. Each show method overwrites it, so
     * dismissSnackbar only reaches the latest one.
     */
    public Snackbar snackbar;

    /**
     * States the Wi-Fi tasks move through. onProgressUpdate maps each one to a dialog message, and
     * onPostExecute checks for a leftover CONNECTING to see that polling ran out.
     */
    public enum ConnectionState {
        ERROR,
        OFF,
        ON,
        CONNECTING,
        CONNECTED
    }

    /**
     * Submitted to the pool from onCreate, and only while SslUtils has no client yet.
     */
    private void initAppInstance() {
        SslUtils.ensureInitialized(getApplicationContext());
    }

    /**
     * Runs once per process from the one-time block in onCreate, off the main thread.
     */
    private void initServices() {
        MediaSaver.initMediaSaver(getApplicationContext());
    }

    /**
     * True once the activity is finishing or destroyed. Most navigation and update helpers check
     * it first and then do nothing or fall back.
     */
    public boolean isGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Stores the dialog in the field so hideProgressDialog, dismissProgressDialog and the Wi-Fi
     * tasks' progress updates all act on the same instance. The Wi-Fi tasks pass a null task and
     * an empty title.
     */
    public AlertDialog showProgressDialog(AsyncTask asyncTask, String title, boolean bool) {
        dialog = DialogUtils2.showProgressDialog(this, asyncTask, title, bool);
        return dialog;
    }

    /**
     * Non-forced dismissal. onDestroy uses dismissProgressDialog(true) instead, and both keep
     * DialogUtils2's return value in the field.
     */
    public void hideProgressDialog() {
        dialog = DialogUtils2.dismissDialog(this, dialog, false);
    }

    public void dismissProgressDialog(boolean force) {
        dialog = DialogUtils2.dismissDialog(this, dialog, force);
    }

    /**
     * Keeps the helper's return value in the field, so the reference held afterwards is whatever
     * SnackbarHelper returns.
     */
    public void dismissSnackbar() {
        snackbar = SnackbarHelper.dismissSafely(this, snackbar);
    }

    /**
     * Builds a fresh update manager and asks for update info. Success goes to startUpdateFlow and
     * failure to handleUpdateFailure, both as activity-scoped listeners that the Task API removes
     * when this activity stops.
     */
    public final void checkForUpdate() {
        try {
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(getApplicationContext());
            Task<AppUpdateInfo> task = updateManager.getAppUpdateInfo();

            task.addOnSuccessListener(this, appUpdateInfo -> startUpdateFlow(updateManager, appUpdateInfo));

            task.addOnFailureListener(this, e -> handleUpdateFailure(e));

        } catch (Throwable e) {
            // A failure even while creating the manager falls back to opening the store listing.
            CrashHandler.recordError(e);
            DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
        }
    }

    /**
     * Completes an update whose download has already finished. Nothing happens if none is
     * downloaded or the activity is gone.
     */
    public void checkInstallState() {
        try {
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(getApplicationContext());
            Task<AppUpdateInfo> task = updateManager.getAppUpdateInfo();

            task.addOnSuccessListener(this, appUpdateInfo -> completeFlexibleUpdate(updateManager, appUpdateInfo));
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * The listener only sets the static updateDownloaded flag. Installing is left to the
     * completeUpdate calls in startUpdateFlow and the completion methods.
     */
    public void registerInstallListener() {
        try {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            InstallStateUpdatedListener listener = state -> {
                try {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        updateDownloaded = true;
                    }
                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                }
            };
            appUpdateManager.registerListener(listener);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Same query as checkInstallState, but the result goes to completeInstalledUpdate.
     */
    public void checkDownloadedUpdate() {
        try {
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(getApplicationContext());
            Task<AppUpdateInfo> task = updateManager.getAppUpdateInfo();

            task.addOnSuccessListener(this, appUpdateInfo -> completeInstalledUpdate(updateManager, appUpdateInfo));
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A SplashScreenActivity claims currentActivity only when none is set yet, so it does not
        // displace an already registered screen. Every other subclass always takes it.
        if (!(this instanceof SplashScreenActivity) || CrashHandler.currentActivity == null) {
            CrashHandler.currentActivity = this;
        }
        // Kept once per process in CrashHandler's static field; the application context is used
        // rather than this activity.
        if (CrashHandler.appContext == null)
            CrashHandler.appContext = getApplicationContext();
        CrashHandler.installUncaughtHandler();
        CrashHandler.enableAnalytics();
        CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        // The server and QR scanner screens get cameraTheme; every other screen gets appTheme.
        if (this instanceof ServerActivity || this instanceof QrScannerActivity) {
            setTheme(R.style.cameraTheme);
        } else {
            setTheme(R.style.appTheme);
        }
        ScreenUtils.applyNightMode();
        // Makes both system bars transparent with the dark style, so content is laid out edge to
        // edge.
        EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT));
        inBackground = false;
        CrashHandler.logDeviceInfo();
        CrashHandler.updateUserId();
        RemoteConfigHelper.fetchRemoteConfig();
        // SslUtils initialisation runs on a pool thread, and only while no client exists.
        if (SslUtils.getClient() == null) {
            ThreadPoolHelper.submitTask(this::initAppInstance);
        }
        CrashHandler.logActivityHistory();
        // Client and server screens register themselves in AppState and record the mode and the
        // running, not-paused state. onResume later reads AppState's client and server references
        // to decide whether to redirect or close.
        if (this instanceof ClientActivity) {
            AppState.clientActivity = (ClientActivity) this;
            AppPreferences.markClientMode();
            AppPreferences.setPaused(false);
            AppPreferences.setRunning(true);
        }
        if (this instanceof ServerActivity) {
            AppState.serverActivity = (ServerActivity) this;
            AppPreferences.markServerMode();
            AppPreferences.setPaused(false);
            AppPreferences.setRunning(true);
        }
        // On large screens orientationLocked is true, which makes lockOrientationIfNeeded skip the
        // portrait lock.
        orientationLocked = ScreenUtils.isLargeScreen();
        lockOrientationIfNeeded();
        // Screen time is reset for every screen except the lullaby, QR code and hotspot-help
        // screens. onStart repeats this with a longer exclusion list.
        if (!(this instanceof LullabyActivity)
                && !(this instanceof QrCodeActivity)
                && !(this instanceof QrCodeActivityWiFiDirectHotspot)
                && !(this instanceof WiFiDirectHotspotHelp)) {
            CrashHandler.resetScreenTime();
        }
        // one-time initialisation per process
        if (!AppState.initialized) {
            // The flag is set before loading, so any later activity created in the same process
            // skips this whole block.
            AppState.initialized = true;
            AppPreferences.loadPreferences();
            // A crash in startForeground on the last run turns the foreground services off for
            // this run only.
            useForegroundService = !AppPreferences.isNotCreateServiceNextLaunch();
            // The preference is cleared right after it is read, so the foreground services stay
            // off for one launch only unless the flag is set again.
            AppPreferences.setNotCreateServiceNextLaunch(false);
            ThreadPoolHelper.submitTask(this::initServices);
            // Turns off HTTP keep-alive for URLConnection requests in the whole process.
            System.setProperty("http.keepAlive", "false");
        }
        // A one-shot preference, consumed here and turned into showSplash = false for the rest of
        // this process.
        if (AppPreferences.isSkipSplashOnce()) {
            AppPreferences.setSkipSplashOnce(false);
            showSplash = false;
        }
        // This is called in onCreate because AndroidX requires registerForActivityResult before
        // the activity reaches STARTED.
        registerUpdateLauncher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports only while this is still the activity CrashHandler tracks, so a stale instance
        // does not overwrite a newer screen's status.
        if (CrashHandler.currentActivity == this)
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onDestroy");
        inBackground = true;
        // Forced dismissal, so no dialog or snackbar stays attached to the destroyed activity.
        dismissProgressDialog(true);
        dismissSnackbar();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onTrimMemory drives this method: it bumps AppState.backoffCounter and schedules it for the
     * first two counts only. If the display check fails or the activity is finishing, the counter
     * is stepped back so a later trim can try again. Otherwise a toast is shown, and on Android
     * 12+ the call at counter 1 also adds a snackbar with duration 20000. Example: first trim
     * gives counter 1, toast and snackbar. Second trim gives 2, toast only. Third trim gives 3,
     * nothing scheduled.
     */
    public final void retryKeepAlive() {
        if (!ScreenUtils.refreshDisplayState() || isFinishing()) {
            AppState.backoffCounter--;
            return;
        }
        showToast(AppUtils.getStringSafe(R.string.backgroundWarning));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && AppState.backoffCounter == 1) {
            showTimedSnackbar(AppUtils.getStringSafe(R.string.backgroundWarning), 20000);
        }
    }

    public final void openClientActivity() {
        try {
            if (isGone()) return;
            // A cycle counter above zero sends an analytics event. The counter is reset to 0 on
            // every open.
            if (AppState.cycleCounter > 0)
                UtilsFirebaseEvent.initClientActivityAfterTryKOs();
            AppState.cycleCounter = 0;
            Intent intent = new Intent(this, ClientActivity.class);
            // Adds an extra to the intent when the open comes from the search screen.
            if (this instanceof ClientSearchActivity) {
                intent.putExtra("FromClientSearchActivity", true);
            }
            startActivity(intent);
            // The scanner finishes itself, so going back from the client screen does not return to
            // it.
            if (this instanceof QrScannerActivity) {
                finish();
            }
        } catch (Throwable t) {
            // Failures are recorded and shown as the default error snackbar instead of being
            // thrown.
            CrashHandler.recordError(t);
            showDefaultSnackbar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (CrashHandler.currentActivity == this)
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onPause");
        inBackground = true;
    }

    /**
     * On Android 14+ the service is started only while the lifecycle is at least STARTED.
     * Otherwise a LifecycleStartObserver waits for onStart and starts it then. Earlier versions
     * start it at once. Nothing happens when the activity is gone, and errors are recorded, not
     * thrown.
     */
    public final void startForegroundServiceSafely(Class serviceClass) {
        try {
            if (isGone()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    ContextCompat.startForegroundService(this, new Intent(this, serviceClass));
                } else {
                    getLifecycle().addObserver(new LifecycleStartObserver(this, serviceClass));
                }
            } else {
                ContextCompat.startForegroundService(this, new Intent(this, serviceClass));
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void lockOrientationIfNeeded() {
        // Only when orientationLocked is false are the listed setup screens forced to sensor
        // portrait. Other screens, and all screens on large displays, keep whatever orientation is
        // already requested.
        if (!orientationLocked) {
            if (this instanceof ClientSearchActivity
                    || this instanceof LullabyActivity
                    || this instanceof WiFiDirectActivity
                    || this instanceof QrCodeActivity
                    || this instanceof QrCodeActivityWiFiDirectHotspot
                    || this instanceof QrCodeUUIDActivity
            ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This is skipped while the client screen has skipRestart set. Any exception from that
            // check still makes this activity current.
            if (AppState.clientActivity == null || !AppState.clientActivity.skipRestart) {
                CrashHandler.currentActivity = this;
                CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onResume");
            }
        } catch (Throwable ignored) {
            CrashHandler.currentActivity = this;
        }
        if (CrashHandler.currentActivity == this)
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onResume");
        inBackground = false;
        wasPaused = false;

        // Any screen other than the client redirects to a live ClientActivity and returns early,
        // skipping the snackbar and offline check below. The open is posted to the main handler
        // instead of running inline.
        if (!(this instanceof ClientActivity)) {
            if (AppState.clientActivity != null && !AppState.clientActivity.isGone()) {
                postOpenClientActivity();
                return;
            }
        }

        // Snackbar
        Snackbar s = AppState.showErrorSnackbar(this);
        // A snackbar returned by AppState replaces the tracked one. A null result keeps the
        // previous reference.
        if (s != null) snackbar = s;

        // These four screens mark the client offline each time they resume.
        if (this instanceof MainActivity || this instanceof ClientChooseActivity || this instanceof ClientSearchActivity || this instanceof WiFiDirectActivity)
            AppState.markClientOffline();

        // The screen closes only when no error snackbar was shown, the client-offline flag is set,
        // neither a client nor a server activity exists, and it is neither the main nor the splash
        // screen. As the task's root it also kills the process; otherwise only this screen
        // finishes.
        if (s == null && AppState.clientOfflineFlag && AppState.clientActivity == null && AppState.serverActivity == null && !(this instanceof MainActivity) && !(this instanceof SplashScreenActivity)) {
            if (isTaskRoot()) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (AppState.clientActivity == null || !AppState.clientActivity.skipRestart) {
                CrashHandler.currentActivity = this;
                CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onStart");
            }
        } catch (Throwable ignored) {
            CrashHandler.currentActivity = this;
        }

        inBackground = false;
        wasPaused = false;

        // Crash reports are pushed from a pool thread on every start.
        ThreadPoolHelper.submitTask(() -> {
            CrashHandler.reportToCrashlytics();
        });

        // Same screen-time reset as in onCreate, but the client and server screens are also
        // skipped.
        if (!(this instanceof ClientActivity))
            if (!(this instanceof ServerActivity))
                if (!(this instanceof LullabyActivity))
                    if (!(this instanceof QrCodeActivity))
                        if (!(this instanceof QrCodeActivityWiFiDirectHotspot))
                            if (!(this instanceof WiFiDirectHotspotHelp))
                                CrashHandler.resetScreenTime();
        // Called on every start of every subclass.
        AppState.registerNetworkCallback();
        // Client and server screens take the Wi-Fi lock off the main thread.
        if ((this instanceof ClientActivity) || (this instanceof ServerActivity)) {
            ThreadPoolHelper.submitTask(AppState::acquireWifiLock);
        }
        if (this instanceof MainActivity) {
            AppState.startWebServers();
        }

        // This reads as ServerActivity || (ClientActivity && premium). Server screens always show
        // over the lock screen; client screens only with an active premium.
        if (this instanceof ServerActivity || (this instanceof ClientActivity) && AppUtils.hasActivePremium()) {
            ScreenUtils.setShowWhenLocked(this, true);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // A launch that throws NullPointerException is retried from the application context.
        // FLAG_ACTIVITY_NEW_TASK is added because starting an activity from a non-activity context
        // requires it. Other exception types still reach callers such as startActivitySafely. If
        // the retry also fails, both errors are recorded. The retry is skipped once the activity
        // is gone.
        try {
            super.startActivity(intent, options);
        } catch (java.lang.NullPointerException e) {
            if (!isGone()) {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context context = getApplicationContext();
                    context.startActivity(intent, options);
                } catch (Throwable t) {
                    CrashHandler.recordError(t);
                    CrashHandler.recordError(e);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CrashHandler.currentActivity == this)
            CrashHandler.setCustomValue("aa_activityStatus", getClass().getSimpleName() + " onStop");
        inBackground = true;
    }

    /**
     * Shows ToastHelper's default toast; no dialog is created.
     */
    public void showErrorDialog() {
        ToastHelper.showDefaultToast(this);
    }

    /**
     * Picks the update path from the returned info. An already downloaded update is installed at
     * once. An available update that allows FLEXIBLE starts that flow and registers the install
     * listener. An available or developer-triggered in-progress update that allows IMMEDIATE
     * starts that flow. Anything else, a gone activity, a null launcher or an exception opens the
     * store listing. Example: UPDATE_AVAILABLE with only IMMEDIATE allowed fails the first test
     * and takes the second branch.
     */
    public final void startUpdateFlow(AppUpdateManager updateManager, AppUpdateInfo appUpdateInfo) {
        try {
            if (isGone() || updateLauncher == null) {
                DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
                return;
            }

            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                updateManager.completeUpdate();
                return;
            }
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) { // Obsługa aktualizacji typu Flexible
                updateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
                // Registered after the flow starts, so a finished download sets updateDownloaded.
                registerInstallListener();
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // Obsługa aktualizacji typu Immediate
                    updateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                } else {
                    // Neither flow type is allowed: the store listing opens and an analytics event
                    // is recorded.
                    DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
                    UtilsFirebaseEvent.updateAppNotFoundGooglePlaySDK();
                }
            } else {
                DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
                UtilsFirebaseEvent.updateAppNotFoundGooglePlaySDK();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
        }
    }

    public final void handleUpdateFailure(Exception e) {
        // Wraps the task's exception in a new Exception before recording it, then falls back to
        // the store listing.
        CrashHandler.recordError(new Exception(e));
        DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
    }

    /**
     * Calls completeUpdate only when the download has finished and the activity is still alive.
     */
    public final void completeFlexibleUpdate(AppUpdateManager updateManager, AppUpdateInfo appUpdateInfo) {
        try {
            if (!isGone() && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                updateManager.completeUpdate();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Same check as completeFlexibleUpdate; this one is reached from checkDownloadedUpdate.
     */
    public final void completeInstalledUpdate(AppUpdateManager updateManager, AppUpdateInfo appUpdateInfo) {
        try {
            if (!isGone() && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                updateManager.completeUpdate();
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    public void startUpdateCheck() {
        // A gone activity still sends the user to the store listing instead of querying for update
        // info.
        if (!isGone())
            checkForUpdate();
        else
            DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
    }

    public final void registerUpdateLauncher() {
        try {
            // Only the main, client and server screens get a launcher. updateAccepted is set only
            // on RESULT_OK, so a cancelled or failed flow leaves it unchanged.
            if (this instanceof MainActivity || this instanceof ClientActivity || this instanceof ServerActivity) {
                updateLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                    if (RESULT_OK == result.getResultCode()) {
                        updateAccepted = true;
                    }
                });
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Opens ClientActivity on the main thread.
     */
    public void postOpenClientActivity() {
        // Posting defers the open until the current callback, such as onResume, has returned.
        AppUtils.getMainHandler().post(() -> openClientActivity());
    }

    public void startHotspotTask() {
        try {
            // Runs on ThreadPoolHelper's executor rather than AsyncTask's default one. A failure
            // to start is recorded and reported with showErrorDialog.
            new HotspotStartTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            showErrorDialog();
        }
    }

    public void startWifiDirectTask() {
        try {
            // Same launch pattern as startHotspotTask, for the Wi-Fi-only task.
            new WifiConnectTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            showErrorDialog();
        }
    }

    public void stopServiceSafely(Class<?> serviceClass) {
        // A null class is ignored, and stop failures are recorded instead of thrown.
        if (serviceClass == null) return;
        try {
            stopService(new Intent(this, serviceClass));
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    /**
     * Returns true as soon as the start is posted, not when the service has started. It returns
     * false only if posting itself threw.
     */
    public boolean startForegroundServiceAsync(Class<?> serviceClass) {
        try {
            AppUtils.getMainHandler().post(() -> startForegroundServiceSafely(serviceClass));
            return true;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            return false;
        }
    }

    public void runOnMainThread(Runnable r) {
        // Exceptions from r are recorded instead of reaching the main looper.
        AppUtils.getMainHandler().post(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        });
    }

    /**
     * The delay is in milliseconds. r runs whether or not this activity is still alive by then,
     * with the same error capture as runOnMainThread.
     */
    public void runOnMainThreadDelayed(long ms, Runnable r) {
        AppUtils.getMainHandler().postDelayed(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        }, ms);
    }

    public void applyCustomFont(TextView t) {
        try {
            // Lookup errors are swallowed, and a null font leaves the current typeface, so callers
            // see no failure.
            Typeface customFont = ResourcesCompat.getFont(this, R.font.montserrat);
            if (customFont != null) t.setTypeface(customFont);
        } catch (Throwable ignored) {
        }
    }

    public void setOrientationSafely(int orientation) {
        try {
            // Skips setRequestedOrientation when that orientation is already the requested one.
            if (getRequestedOrientation() != orientation) setRequestedOrientation(orientation);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }

    public Snackbar showSnackbar(String text) {
        // Each show method stores its snackbar in the field, replacing the earlier one, so
        // dismissSnackbar and onDestroy reach the latest.
        snackbar = SnackbarHelper.showShortSnackbar(this, text);
        return snackbar;
    }

    public void showDefaultSnackbar() {
        snackbar = SnackbarHelper.showErrorSnackbar(this);
    }

    public void showActionSnackbar(String text, String actionText, View.OnClickListener onClickListener) {
        snackbar = SnackbarHelper.showSnackbarWithAction(this, text, actionText, onClickListener);
    }

    /**
     * The duration is passed through to SnackbarHelper unchanged. Callers in this class pass 20000
     * and 5000.
     */
    public Snackbar showTimedSnackbar(String text, int duration) {
        snackbar = SnackbarHelper.showSnackbarWithDuration(this, text, duration);
        return snackbar;
    }

    public void showActionSnackbarTimed(String text, String actionText, int duration, View.OnClickListener onClickListener) {
        snackbar = SnackbarHelper.showSnackbarWithActionAndDuration(this, text, actionText, duration, onClickListener);
    }

    public void showSnackbarWithIcon(int iconResId, String text, String actionText, int duration, View.OnClickListener onClickListener) {
        snackbar = SnackbarHelper.showAnimatedSnackbar(this, iconResId, text, actionText, duration, onClickListener);
    }

    public void showLongSnackbar(String text) {
        snackbar = SnackbarHelper.showLongSnackbar(this, text);
    }

    /**
     * showToast uses the long toast and showMessage the short one.
     */
    public void showToast(String text) {
        ToastHelper.showLongToast(this, text);
    }

    public void showMessage(String text) {
        ToastHelper.showShortToast(this, text);
    }

    /**
     * Dismisses the current snackbar and adds a FromClientChooseActivity extra when launched from
     * the choose screen. If the launch throws, it returns false and shows the error toast through
     * runOnUiThread, so it can be called off the main thread.
     */
    public boolean startActivityChecked(Class<?> targetActivity) {
        try {
            dismissSnackbar();
            Intent intent = new Intent(this, targetActivity);
            if (this instanceof ClientChooseActivity) {
                intent.putExtra("FromClientChooseActivity", true);
            }
            startActivity(intent);
            return true;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            runOnUiThread(this::showErrorDialog);
            return false;
        }
    }

    /**
     * The current activity finishes whether or not the launch succeeded. Android 14+ uses
     * overrideActivityTransition for the close transition; older versions call
     * overridePendingTransition right after startActivity.
     */
    public void startActivityWithTransition(Class<?> targetActivity) {
        try {
            Intent intent = new Intent(this, targetActivity);
            startActivity(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                        OVERRIDE_TRANSITION_CLOSE,
                        R.anim.enter,
                        R.anim.exit
                );
            } else {
                overridePendingTransition(
                        R.anim.enter,
                        R.anim.exit
                );
            }
            finish();
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            finish();
        }
    }

    /**
     * Same as startActivityChecked, but for a prepared intent, with no extra and no result.
     */
    public void startActivitySafely(Intent intent) {
        try {
            dismissSnackbar();
            startActivity(intent);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            runOnUiThread(this::showErrorDialog);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class WifiConnectTask extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Written on the background thread and read by onProgressUpdate and onPostExecute on the
         * main thread. The state left when doInBackground returns tells onPostExecute how far the
         * task got.
         */
        public ConnectionState connectionState;

        @Override
        public void onPreExecute() {
            // Opens the dialog whose message later progress updates replace.
            CustomActivity.this.showProgressDialog(null, "", true);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            connectionState = ConnectionState.ON;
            publishProgress();
            boolean success = WifiHelper.enableWifi();
            // short pause
            ThreadPoolHelper.sleepMillis(1500);
            connectionState = ConnectionState.CONNECTING;
            publishProgress();
            // success flag check
            if (!success) {
                // The settings screen and toast go through CrashHandler.currentActivity on the
                // main thread, which may be a different screen from the one that started the task.
                // A default device name containing the string below opens Wi-Fi settings; other
                // devices open the wireless settings.
                CrashHandler.currentActivity.runOnMainThread(() -> {
                    if (AppConstants.defaultDeviceName.toUpperCase().contains("HUAWEI"))
                        CrashHandler.currentActivity.startActivitySafely(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    else
                        CrashHandler.currentActivity.startActivitySafely(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    CrashHandler.currentActivity.showToast(AppUtils.getStringSafe(R.string.enableWifiManually));
                });
                // ERROR is set without publishing progress, so the dialog keeps its last message
                // until onPostExecute hides it.
                connectionState = ConnectionState.ERROR;
                return false;
            }

            // connection check (up to 10 s)
            for (int i = 0; i < 20; i++) {
                // On success the task publishes CONNECTED and sleeps 1000 ms with that message
                // showing, then stops polling. If all 20 checks fail, the state stays CONNECTING
                // and the task still returns true.
                if (WifiHelper.isVpnActive()) {
                    connectionState = ConnectionState.CONNECTED;
                    publishProgress();
                    ThreadPoolHelper.sleepMillis(1000);
                    break;
                }
                ThreadPoolHelper.sleepMillis(500);
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // Nothing happens when no dialog is tracked, for example after it was dismissed. ERROR
            // shows the default toast.
            if (CustomActivity.this.dialog != null)
                switch (connectionState) {
                    case ON:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiTurningOn)
                        );
                        break;
                    case CONNECTING:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiConnecting)
                        );
                        break;
                    case CONNECTED:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiConnected)
                        );
                        break;
                    case ERROR:
                        CustomActivity.this.showErrorDialog();
                        break;
                    default:
                        break;
                }
        }

        @Override
        public void onPostExecute(Boolean result) {
            CustomActivity.this.hideProgressDialog();
            // A leftover CONNECTING state that still has no connection shows a snackbar and sets
            // AppState.pendingWifiNotice.
            if (ConnectionState.CONNECTING.equals(connectionState) && !WifiHelper.isVpnActive()) {
                CustomActivity.this.showTimedSnackbar(
                        AppUtils.getStringSafe(R.string.wifiConnecting),
                        5000
                );
                AppState.pendingWifiNotice = true;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class HotspotStartTask extends AsyncTask<Void, Boolean, Boolean> {

        public ConnectionState connectionState;

        @Override
        public void onPreExecute() {
            CustomActivity.this.showProgressDialog(null, "", true);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            connectionState = ConnectionState.OFF;
            publishProgress();
            // Enabling is tried only if disabling succeeded, and a failure at either step falls
            // into the settings fallback below. Example: disable true, enable false publishes ON,
            // skips CONNECTING, then sets ERROR and returns false.
            boolean success = WifiHelper.disableWifi();
            ThreadPoolHelper.sleepMillis(1500);
            if (success) {
                success = WifiHelper.enableWifi();
                connectionState = ConnectionState.ON;
                publishProgress();
                ThreadPoolHelper.sleepMillis(1500);
                if (success) {
                    connectionState = ConnectionState.CONNECTING;
                    publishProgress();
                }
            }
            if (!success) {
                CrashHandler.currentActivity.runOnMainThread(() -> {
                    if (AppConstants.defaultDeviceName.toUpperCase().contains("HUAWEI"))
                        CrashHandler.currentActivity.startActivitySafely(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    else
                        CrashHandler.currentActivity.startActivitySafely(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    CrashHandler.currentActivity.showToast(AppUtils.getStringSafe(R.string.enableWifiManually));
                });
                connectionState = ConnectionState.ERROR;
                return false;
            }
            // connection check (up to 10 s)
            for (int i = 0; i < 20; i++) {
                if (WifiHelper.isVpnActive()) {
                    connectionState = ConnectionState.CONNECTED;
                    publishProgress();
                    ThreadPoolHelper.sleepMillis(1000);
                    break;
                }
                ThreadPoolHelper.sleepMillis(500);
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // Same mapping as in WifiConnectTask, plus OFF for the first step.
            if (CustomActivity.this.dialog != null)
                switch (connectionState) {
                    case ON:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiTurningOn)
                        );
                        break;
                    case OFF:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiTurningOff)
                        );
                        break;
                    case CONNECTING:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiConnecting)
                        );
                        break;
                    case CONNECTED:
                        DialogUtils2.setDialogMessage(
                                CustomActivity.this.dialog,
                                AppUtils.getStringSafe(R.string.wifiConnected)
                        );
                        break;
                    case ERROR:
                        CustomActivity.this.showErrorDialog();
                        break;
                    default:
                        break;
                }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Same wrap-up as WifiConnectTask: hide the dialog, then warn if polling ran out.
            CustomActivity.this.hideProgressDialog();
            if (ConnectionState.CONNECTING.equals(connectionState) && !WifiHelper.isVpnActive()) {
                CustomActivity.this.showTimedSnackbar(
                        AppUtils.getStringSafe(R.string.wifiConnecting),
                        5000
                );
                AppState.pendingWifiNotice = true;
            }
        }
    }

    /**
     * Cleared for the rest of the process when onCreate consumes the skip-splash preference.
     */
    public static boolean showSplash = true;
    /**
     * Decided once per process in onCreate from the preference saved before the last exit.
     */
    public static boolean useForegroundService = true;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only on trim level 20, and only when this instance's skipRestart is false.
        if (level == 20 && !skipRestart) {
            CustomActivity ca = CrashHandler.currentActivity;
            // Continues only when this activity and the current one are both client screens or
            // both server screens.
            if (!((ca instanceof ClientActivity && this instanceof ClientActivity)
                    || (ca instanceof ServerActivity && this instanceof ServerActivity)))
                return;
            // skipTrimOnce swallows exactly one qualifying trim and then clears itself.
            if (BatteryOptimizationHelper.canSkipBatteryPrompt(this) && ScreenUtils.refreshDisplayState()) {
                if (skipTrimOnce) {
                    skipTrimOnce = false;
                    return;
                }
                ca = CrashHandler.currentActivity;
                // A server screen with an empty connected-devices list gets no keep-alive prompt.
                if (ca instanceof ServerActivity && this instanceof ServerActivity) {
                    ServerActivity serverActivity = (ServerActivity) ca;
                    if (serverActivity.getConnectedDevicesList().isEmpty()) return;
                }
                // The counter caps the retries: only the first two increments schedule
                // retryKeepAlive, one second later.
                AppState.backoffCounter++;
                if (AppState.backoffCounter <= 2)
                    runOnMainThreadDelayed(1000L, this::retryKeepAlive);
            }
        }
    }

    public boolean pendingWifiNotice = false;
    // when set on the client activity, other activities don't take over as current activity
    public boolean skipRestart = false;
    /**
     * Also set true in onDestroy, and reset to false in onCreate, onStart and onResume.
     */
    public boolean inBackground = false;         // true po onPause / onStop
    /**
     * Reset to false in onStart and onResume.
     */
    public boolean wasPaused = false;
    public boolean skipTrimOnce = false;   // kolejne onTrimMemory(20) 1-raz zignorujesz
}
