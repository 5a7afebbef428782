/*
 * Centralizes crash handling for the app. A process-wide uncaught-exception handler and the
 * recordError entry point both send the error to Firebase Crashlytics, along with context kept in
 * static custom keys. They also react to known failure signatures (out of memory, rejected
 * executions, notification failures, class-loading errors) by stopping the camera, tearing down
 * ads, changing notification preferences, or relaunching the screen through AlarmManager. All
 * state is static and shared, and relaunching depends on currentActivity being set. At startup,
 * recoverFromPreviousCrash checks a stored crash flag and Crashlytics' previous-crash flag, then
 * reopens the last client or server screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.SplashScreenActivity;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * All members are static, so the class acts as one process-wide holder of crash state and helpers;
 * no instance is used.
 */
public class CrashHandler {
    public static Context appContext;
    public static Throwable lastError;
    public static final boolean reportingEnabled = true;

    public static FirebaseCrashlytics crashlytics;
    public static FirebaseAnalytics analytics;

    /**
     * Crash reactions act on this activity: restarts copy its class and extras, and its server,
     * client or ads subtype decides which camera, screen and ad cleanup runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static CustomActivity currentActivity;
    /**
     * Handler that was active before installUncaughtHandler replaced it; delegating to it hands
     * the crash back to the platform. It is null when none was set, and every delegation checks
     * for that.
     */
    public static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Start of the current screen, reset by resetScreenTime; many logged values get the elapsed
     * time since this moment appended.
     */
    public static long screenStartTime = System.currentTimeMillis();
    /**
     * Set once when the class loads, giving the time since the process started for the logged
     * values.
     */
    public static final long appStartTime = System.currentTimeMillis();

    /**
     * Holds the previous "action" value with its screen time; setCustomValue copies it into
     * actionBefore before replacing it.
     */
    public static String lastAction= "";
    /**
     * Local mirror of the keys sent to Crashlytics, used to skip unchanged values and to read back
     * accumulated text such as a_listExceptions.
     */
    public static Map<String, String> customValues = new ConcurrentHashMap<>();

    /**
     * Each of these three flags makes its matching setup run at most once per process.
     */
    public static boolean deviceInfoLogged = false;
    public static boolean userIdSet = false;
    public static boolean analyticsEnabled = false;

    public static void resetScreenTime() {
        screenStartTime = System.currentTimeMillis();
    }

    /**
     * True when recordError may report. It is cleared while a report is in progress, so a helper
     * that fails and calls recordError again (logDeviceInfo does in its catch) returns at once
     * instead of recursing.
     */
    public static boolean handlingError = true;

    /**
     * Locale.US keeps digits and separators the same on every device, so report timestamps are
     * uniform.
     */
    public static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US);

    public static void recordError(final Throwable error)
    {
        // A nested call or a null error reports nothing. A nested out-of-memory error still raises
        // both AppState flags; a null error fails the instanceof test.
        if(handlingError!=true || error==null)
        {
            if (error instanceof OutOfMemoryError) {
                AppState.alarmScheduled = true;
                AppState.clientOfflineFlag = true;
            }
            return;
        }

        try
        {
            // Cleared before any reporting step, so errors that reporting helpers feed back into
            // recordError are dropped.
            handlingError = false;
            // For out-of-memory errors, memory held by the camera and ads is released before
            // reporting. This runs in its own try, so a cleanup failure still lets the report go
            // out.
            if (error instanceof OutOfMemoryError)
            {
                AppState.alarmScheduled = true;
                AppState.clientOfflineFlag = true;
                try {
                    if (currentActivity instanceof ServerActivity) {
                        ServerActivity sv = (ServerActivity) currentActivity;
                        if (!sv.isCameraStopped()) {
                            CameraToggle.cameraOff(sv);
                        }
                    }

                    if (currentActivity instanceof BannerAdsActivity) {
                        BannerAdsActivity ads = (BannerAdsActivity) currentActivity;
                        // Banner ad destruction is posted through the activity's main-thread
                        // helper, while the interstitial and rewarded ad managers are cleared
                        // directly on the calling thread.
                        currentActivity.runOnMainThread(ads::destroyAds);

                        InterstitialAds.setLoading(false);
                        InterstitialAds.destroyAdmob();
                        InterstitialAds.destroyApplovin();
                        RewardedAdManager.clearRewardedAd();
                    }
                } catch (Throwable ignored) {}
                // Stores a dump of blocked threads as the aa_monitorThreads key, so it rides along
                // with this report.
                logThreads();
            }

            // Context keys (exception list, user id, device info, times, local time) are written
            // before recordException so they are attached to this report.
            if (shouldReport(error)) {
                recordExceptionList(error);
                reportToCrashlytics();
                getCrashlytics().recordException(error);
            }
        }
        catch (Throwable exception)
        {
            try {
                // If reporting itself throws, that exception is sent instead of the original one.
                getCrashlytics().recordException(exception);
            }
            catch (Throwable ignored){}
        }
        // The catch absorbs every Throwable, so this line is always reached and reporting is
        // re-armed for the next call.
        handlingError=true;

        // The error is non-null here, because the early return covers null.
        String stack = stackTraceToString(error);

        // Notification recovery runs even when shouldReport filtered the error out.
        handleNotificationError(error);

        // Matching "rejected" in the stack text also catches a RejectedExecutionException nested
        // as a cause, because printStackTrace includes "Caused by" sections.
        if (stack.contains("rejected") || (error instanceof RejectedExecutionException)){
            logThreads();

            if (currentActivity instanceof ClientActivity)
            {
                ClientActivity ca = (ClientActivity) currentActivity;
                // When ScreenUtils.refreshDisplayState returns false, the client is told its audio
                // stopped with the screen off, and the server restores its screen on the UI
                // thread.
                if (!ScreenUtils.refreshDisplayState())
                    ca.onAudioStoppedWithScreenOff();
            }
            if (currentActivity instanceof ServerActivity)
            {
                ServerActivity sv = (ServerActivity) currentActivity;
                if (!ScreenUtils.refreshDisplayState())
                    sv.runOnUiThread(sv::restoreScreen);
            }
            // A remote config flag decides whether the error is then passed to
            // Rethrower.rethrowUnchecked rather than ending here.
            if(RemoteConfigHelper.getCallUncaughtExceptionIfRejectedException())
                Rethrower.rethrowUnchecked(error);
        }
    }


    /**
     * Lista de errores que se ignoran en el informe enviado a Firebase
     */
    public static boolean shouldReport(Throwable error) {
        try {
            if(error.getMessage()!=null)
            {
                // Ignore tokens come from remote config, separated by "##". Limit -1 keeps
                // trailing empty tokens, which the isEmpty check below skips so they cannot match
                // every message. For example, with "OOM##timeout" and the message "read timeout
                // after 5s", the exact match fails but the substring "timeout" matches, so the
                // error is not reported.
                String [] ignoredTokens = RemoteConfigHelper.getNoSendThisExceptionsToCrashlytics().split("##",-1);

                List<String> ignoredExceptions = Arrays.asList(ignoredTokens);
                if (ignoredExceptions.contains(error.getMessage())) return false;

                for (String ignored : ignoredExceptions) {
                    if (!ignored.isEmpty() && error.getMessage().contains(ignored)) {
                        return false;
                    }
                }
            }

        } catch (Throwable ignored) {}
        // A null message, no matching token, or any failure reading the config all lead to
        // reporting.
        return true;
    }


    public static boolean handlerInstalled = false;

    public static void installUncaughtHandler()
    {
        try {
            // Only the first call installs the handler. A second install would capture this lambda
            // as defaultHandler, and delegation would then call itself.
            if (handlerInstalled) return;
            handlerInstalled = true;

            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                // Counts unhandled errors in preferences; logActivityHistory reports the count as
                // unexpectedErrors.
                AppPreferences.incrementErroresNoControlados();
                logAppTimes();
                logActivityHistory();

                String stack = stackTraceToString(error);
                // The message and full stack are stored as a custom key, so they are present even
                // if the crash report itself is cut short.
                setCustomValue("a_aexception", error.getMessage() + " " + stack);

                // Each known signature writes a preference that later launches can read, then
                // pauses one second before the next check.
                if (stack.contains("MediaRouteButton") || stack.contains("MediaRouter") || (error.getMessage()!=null && error.getMessage().contains("mr_button"))){
                    AppPreferences.setChromecastConnected(false);
                    ThreadPoolHelper.sleepMillis(1000);
                }
                if (stack.contains("lottie") || stack.contains("airbnb")) {
                    AppPreferences.setLottieError( true);
                    ThreadPoolHelper.sleepMillis(1000);
                }
                if (stack.contains("startForeground")) {
                    AppPreferences.setNotCreateServiceNextLaunch(true);
                    ThreadPoolHelper.sleepMillis(1000);
                }
                // The pause only happens when handleNotificationError actually changed a
                // notification preference.
                if (handleNotificationError(error))
                    ThreadPoolHelper.sleepMillis(1000);
                if (stack.contains("Package manager has died") || stack.contains("DeadObjectException")) {
                    // alarmScheduled also makes recoverFromPreviousCrash return false while it
                    // stays set.
                    AppState.alarmScheduled = true;
                    ThreadPoolHelper.sleepMillis(1000);
                }

                // Matching on stack text also catches an OutOfMemoryError nested as a cause.
                // memoryErrorCount persists for the life of the process: the first and second such
                // errors show nothing, the third and every later one show the ERROR_CAMERA_MEMORY
                // alert.
                if (stack.contains("OutOfMemoryError") || error instanceof OutOfMemoryError || error instanceof TimeoutException) {
                    AppState.alarmScheduled = true;
                    memoryErrorCount++;

                    try {
                        if (currentActivity instanceof ServerActivity) {
                            ServerActivity sv = (ServerActivity) currentActivity;
                            if (!sv.isCameraStopped()) {
                                CameraToggle.cameraOff(sv);
                            }
                        }

                        if (currentActivity instanceof BannerAdsActivity) {
                            BannerAdsActivity ads = (BannerAdsActivity) currentActivity;
                            currentActivity.runOnMainThread(ads::destroyAds);

                            InterstitialAds.setLoading(false);
                            InterstitialAds.destroyAdmob();
                            InterstitialAds.destroyApplovin();
                            RewardedAdManager.clearRewardedAd();
                        }
                    }
                    catch (Throwable ignored){}

                    // Same screen and audio recovery as the rejected-execution path in
                    // recordError, guarded separately so a failure here does not skip the pause
                    // and alert.
                    try {
                        if (currentActivity instanceof ClientActivity)
                        {

                            ClientActivity ca = (ClientActivity) currentActivity;
                            if (!ScreenUtils.refreshDisplayState())
                                ca.onAudioStoppedWithScreenOff();
                        }
                        if (currentActivity instanceof ServerActivity)
                        {
                            ServerActivity sv = (ServerActivity) currentActivity;
                            if (!ScreenUtils.refreshDisplayState())
                                sv.runOnUiThread(sv::restoreScreen);
                        }
                    }
                    catch (Throwable ignored){}

                    ThreadPoolHelper.sleepMillis(1000);
                    if (memoryErrorCount > 2 ) {
                        MediaSaver.showAlert(currentActivity, "ERROR_CAMERA_MEMORY",false,false);

                    }
                }

                if (stack.contains("chromium")) {
                    AppState.alarmScheduled = true;
                    // The persisted crash flag is read by recoverFromPreviousCrash on a later
                    // start.
                    AppPreferences.setCrashedLastExecution( true);
                }

                if (
                        stack.contains("gms") ||
                                stack.contains("NoClassDefFoundError") ||
                                stack.contains("ClassNotFoundException") ||
                                error instanceof NoClassDefFoundError ||
                                error instanceof ClassNotFoundException
                ) {
                    AppState.alarmScheduled = true;
                    AppPreferences.setCrashedLastExecution( true);
                }

                // The main thread is detected by comparing with the main looper's thread, or by a
                // ZygoteInit.main frame in the stack.
                boolean mainThread =
                        Looper.getMainLooper().getThread() == Thread.currentThread()
                                || stack.contains("ZygoteInit.main");

                boolean threadRejected = (stack.contains("rejected") || (error instanceof RejectedExecutionException));
                if (threadRejected) {
                    logThreads();
                }


                // A main-thread crash takes one of three routes. If the error is a rejected
                // execution and remote config asks for it, or if config asks to restart, the
                // screen is relaunched without killing and the default handler then takes over.
                // Otherwise the error is only recorded, and restartAfterCrash kills the process
                // itself without calling the default handler.
                if (mainThread) {
                    AppPreferences.setCrashedLastExecution( true);

                    if (threadRejected && RemoteConfigHelper.getCallUncaughtExceptionIfRejectedException() && defaultHandler != null)
                    {
                        restartAfterCrash(stack, false);
                        defaultHandler.uncaughtException(thread, error);
                    }
                    else if (defaultHandler != null && RemoteConfigHelper.getCallUncaughtExceptionIfNeedsRestartApp())
                    {
                        restartAfterCrash(stack, false);
                        defaultHandler.uncaughtException(thread, error);
                    }
                    else
                    {
                        recordError(error);
                        restartAfterCrash(stack, true);
                    }
                }
                else
                {
                    //Si existe un threadRejected y está activado restaurar, lanzar el manejador predeterminado
                    if (threadRejected && RemoteConfigHelper.getCallUncaughtExceptionIfRejectedException()){
                        AppPreferences.setCrashedLastExecution( true);
                        if (defaultHandler != null) {
                            restartAfterCrash(stack, false);
                            defaultHandler.uncaughtException(thread, error);
                            return;
                        }
                    }
                    // On a background thread without that escalation, or with no default handler,
                    // the error is recorded and the default handler is not called.
                    recordError(error);
                }
            });
        } catch (Throwable t) {
            // handlerInstalled is already true at this point, so a failed install is not retried.
            recordError(t);
        }
    }

    public static boolean handleNotificationError(Throwable error) {
        // A null error is never handled, and the caller skips its pause.
        if (error == null) return false;

        String stack = stackTraceToString(error);
        String message = error.getMessage();

        // Stacks that also mention ConcurrentModificationException are left alone. Otherwise,
        // simple style moves to minimal, and any other style moves to simple.
        if ((stack.contains("Bad notification") || stack.contains("Invalid notification")) && !stack.contains("ConcurrentModificationException")) {

            if (AppPreferences.isSimpleNotification()) {
                AppPreferences.setMinimalNotification();
            } else {
                AppPreferences.setSimpleNotification();
            }
            return true;
        }

        // A RemoteViews failure anywhere in the message or stack sets simple style. True is
        // returned whenever a preference was changed.
        if ((message!=null && message.contains("expand RemoteViews")) || stack.contains("RemoteViews")) {

            AppPreferences.setSimpleNotification();

            return true;
        }

        return false;
    }

    public static void restartAfterCrash(String stack, boolean closeProcess) {
        try {
            if (currentActivity != null) {

                // The relaunch targets the same activity class. The extras below restore the Wi-Fi
                // Direct mode, the server's device name and whether the client came from search.
                Intent intent = new Intent(currentActivity, currentActivity.getClass());

                if (currentActivity instanceof ServerActivity) {
                    ServerActivity sa = (ServerActivity) currentActivity;
                    AppState.stopAuxServers();
                    if (AppState.isWifiDirect) {
                        intent.putExtra("WiFiDirect", true);
                        intent.putExtra("nameDeviceServerWiFiDirect", sa.wifiDirectDeviceName);
                    }
                }

                if (currentActivity instanceof ClientActivity) {
                    ClientActivity clientActivity = (ClientActivity) currentActivity;
                    if (AppState.wifiDirect) {
                        intent.putExtra("WiFiDirect", true);
                    }

                    if (clientActivity.fromSearch) {
                        intent.putExtra("FromClientSearchActivity", true);
                    }
                }

                // The previous restart time is read before it is overwritten, so scheduleRestart
                // compares against the earlier restart, not this one.
                long previousTime = AppPreferences.getTimeLastRestart();
                AppPreferences.setTimeLastRestart(System.currentTimeMillis());
                ThreadPoolHelper.sleepMillis(500);

                // A crash in MainActivity.onCreate or the splash screen schedules no relaunch. The
                // process is killed at once and the method returns before the closing steps,
                // whatever closeProcess says.
                if (stack.contains("com.obmevia.babycam.MainActivity.onCreate")
                        || stack.contains("com.obmevia.babycam.SplashScreenActivity")) {

                    if(currentActivity!=null)
                        currentActivity.finish();

                    Process.killProcess(Process.myPid());

                    return;
                }

                // The alarm is only armed when AppUtils.isOlderThanSeconds(previousTime, 15)
                // holds, which limits relaunches after repeated crashes.
                scheduleRestart(intent, previousTime, false);
            }
        } catch (Throwable t) {
            recordError(t);
            // If building the relaunch fails, the splash screen is forced with previous time 0,
            // skipping the time check.
            scheduleRestart(new Intent(currentActivity, SplashScreenActivity.class), 0, true);
        }

        if(currentActivity!=null)
            currentActivity.finish();

        // With closeProcess false, the caller passes the crash on to the default handler
        // afterwards.
        if (closeProcess) {
            Process.killProcess(Process.myPid());
        }
    }

    public static void reportToCrashlytics() {
        // The user id and device info are sent once per process; the times are refreshed on every
        // report.
        updateUserId();
        logDeviceInfo();
        logAppTimes();
        logLocalTime();
    }

    public static void scheduleRestart(Intent intent, long previousTime, boolean force) {
        try {
            // Request code 1234 is fixed, so every call uses the same PendingIntent identity, and
            // the MediaSaver flags decide how an existing one is treated. The RTC alarm fires one
            // second later; with no AlarmManager, nothing is scheduled.
            if (force || AppUtils.isOlderThanSeconds(previousTime, 15)) {

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        currentActivity,
                        1234,
                        intent,
                        MediaSaver.getPendingIntentFlags(false)
                );

                AlarmManager alarmManager = SystemServices.getAlarmManager();

                if (alarmManager != null) {
                    alarmManager.set(
                            AlarmManager.RTC,
                            System.currentTimeMillis() + 1000,
                            pendingIntent
                    );
                }
            }
        } catch (Throwable t) {recordError(t);}
    }

    public static void updateUserId() {
        if (userIdSet) return;
        try {
            getCrashlytics().setUserId(AppPreferences.getUid());
            // Set only after success, so a failed attempt is retried on the next report.
            userIdSet = true;
        } catch (Throwable ignored) {}
    }

    public static void recordExceptionList(Throwable error) {
        String lastList = getCustomValue("a_listExceptions");

        // Each entry is "message screenElapsed appElapsed", and new entries are prepended, so the
        // list reads newest first. The key a_listExceptions matches no special prefix, so
        // setCustomValue only caps it at 1024 characters and adds no time.
        String entry =
                error.getMessage()
                        + " " + AppUtils.formatElapsedEnglish(screenStartTime)
                        + " " + AppUtils.formatElapsedEnglish(appStartTime);

        setCustomValue("a_listExceptions", entry + " | \n" + lastList);
    }

    /**
     * Same format and order as recordExceptionList, but with caller-supplied text in place of an
     * exception message.
     */
    public static void appendExceptionLog(String entry) {
        String lastList = getCustomValue("a_listExceptions");
        setCustomValue("a_listExceptions", entry
                + " " + AppUtils.formatElapsedEnglish(screenStartTime)
                + " " + AppUtils.formatElapsedEnglish(appStartTime)
                + " | \n" + lastList
        );
    }

    public static void logActivityHistory() {
        // Launch and screen-open counters plus error counts, all read from preferences, combined
        // into one key.
        String value =
                "app " + AppPreferences.getLaunchCount() +
                        " client " + AppPreferences.getActivityClientOpened() +
                        " server " + AppPreferences.getActivityServerOpened() +
                        " serverOffline " + AppPreferences.getNumErrorsServerOffline()+
                        " unexpectedErrors "+ AppPreferences.getErroresNoControlados();

        setCustomValue("a_activityHistory", value);
    }

    public static void logLocalTime() {
        // Device local time at the moment of reporting, in the shared timeFormat pattern.
        String value = timeFormat.format(new Date());
        setCustomValue("a_timeLocal", value);
    }
    /**
     * Count of out-of-memory or timeout crashes seen by the uncaught handler in this process.
     */
    public static int memoryErrorCount = 0;

    public static void setCustomValue(final String key, final String value) {

        try {
            if (key == null) return;

            // This first check compares the raw value. Keys that get a time suffix usually differ
            // anyway, so the check at the end compares the final text.
            if (TextUtils.equals(customValues.get(key), value)) {
                return;
            }

            String newValue = value;
            // A null or empty value clears an existing key to "", and is ignored for a key never
            // set.
            if (value == null || value.isEmpty()) {
                if (customValues.get(key) == null) {
                    return;
                }
                newValue = "";
            }

            if (customValues == null) {
                customValues = new ConcurrentHashMap<>();
            }
            // Example: setting "action" to "open" stores the old lastAction as actionBefore, which
            // is kept only in the local map and never sent. lastAction becomes "open" plus the
            // screen time, and the key gets the same suffix below.
            if (key.equals("action")) {
                customValues.put("actionBefore", lastAction);
                lastAction = newValue + " " + AppUtils.formatElapsedEnglish(screenStartTime);
            }

            // There are three formats. Ads and zm_ keys get screen and app elapsed times. Action
            // and aa_ keys, except the three status keys, get the screen time. All others are
            // unchanged. Every value is capped at 1024 characters.
            if (key.contains("_ads_") || key.startsWith("zm_")) {
                newValue = AppUtils.truncate(
                        newValue + " " + AppUtils.formatElapsedEnglish(screenStartTime)
                                + " " + AppUtils.formatElapsedEnglish(appStartTime),
                        1024
                );
            } else if (key.startsWith("action") || (key.startsWith("aa_") &&
                    !key.equals("aa_status_client") &&
                    !key.equals("aa_status_client_cloud") &&
                    !key.equals("aa_status_server"))) {

                newValue = AppUtils.truncate(
                        newValue + " " + AppUtils.formatElapsedEnglish(screenStartTime),
                        1024
                );
            } else {
                newValue = AppUtils.truncate(newValue, 1024);
            }

            if (!TextUtils.equals(customValues.get(key), newValue)) {
                customValues.put(key, newValue);

                getCrashlytics().setCustomKey(key, newValue);
            }

        } catch (Throwable ignored) {}
    }

    public static String getCustomValue(String key) {
        try {
            // Unknown keys give "" rather than null, so callers can concatenate the result
            // directly.
            String v = customValues.get(key);
            if (v != null) return v;
        } catch (Throwable ignored) {}
        return "";
    }

    public static String stackTraceToString(Throwable error) {
        final StringWriter stringWriter = new StringWriter();
        // printStackTrace also writes cause and suppressed chains, so the substring checks
        // elsewhere see nested exceptions.
        error.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static String stackTraceText(Throwable error) {
        StringWriter sw = new StringWriter();
        // Produces the same text as stackTraceToString.
        error.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void logThreads() {

        setCustomValue("aa_monitorThreads", AppUtils.getBlockedThreadsDump());
    }

    public static void logAppTimes() {
        String value =
                "app " + AppUtils.formatElapsedEnglish(appStartTime) +
                        " screen " + AppUtils.formatElapsedEnglish(screenStartTime);

        setCustomValue("a_timeApp", value);
    }

    public static void logAudioCounters() {
        String value =
                "AudioBabyPlayer " + AppPreferences.getAudioBabyPlayer() +
                        " AudioParentPlayer " + AppPreferences.getAudioParentPlayer() +
                        " AudioBabyRecorder " + AppPreferences.getAudioBabyRecorder() +
                        " AudioParentRecorder " + AppPreferences.getAudioParentRecorder();

        setCustomValue("z_audioCounter", value);
    }

    public static void logDeviceInfo() {
        try {
            // The flag is set before the work, so a failure partway is not retried in this
            // process. The install date needs appContext.
            if (deviceInfoLogged) return;
            deviceInfoLogged = true;

            String device =
                    AppConstants.defaultDeviceName +
                            " " + AppConstants.getStoredKey() +
                            " RAM " + AppUtils.getTotalRamMb() +
                            " isLowRamDevice " + AppUtils.isLowRamDevice2() +
                            " installDate " +
                            new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US)
                                    .format(new Date(AppRatePrefs.getInstallDate(appContext)));

            setCustomValue("device", device);
            setCustomValue("zz_uuid", AppPreferences.getUid());
            setCustomValue("zz_uuidClient",  AppPreferences.getUuidClient());
            setCustomValue("zz_uuidServer",  AppPreferences.getUuidServer());
            logActivityHistory();
            logAudioCounters();
            setCustomValue("PurchasedPremiumOrderId", AppPreferences.getRemoveAdsPayOrderId());
            setCustomValue("PurchasedPremiumTokenId", AppPreferences.getRemoveAdsPayTokenId());
            // The attempts key is only written when the count is positive.
            if(AppPreferences.getTryPremiumAttempts()>0)
                setCustomValue("tryPremiumAttemps",""+ AppPreferences.getTryPremiumAttempts());
        } catch (Throwable t) {recordError(t);}
    }

    public static void enableAnalytics() {
        if (analyticsEnabled) return;
        try {
            FirebaseAnalytics.getInstance(appContext)
                    .setAnalyticsCollectionEnabled(true);
            // Set only after success, so a failed call can be retried.
            analyticsEnabled = true;
        } catch (Throwable ignored) {}
    }

    public static boolean recoverFromPreviousCrash() {
        // Locking on the class keeps two concurrent callers from both starting a restart.
        // alarmScheduled means this process has already scheduled or handled a relaunch, so
        // nothing is done.
        synchronized (CrashHandler.class) {
            try {
                if(AppState.alarmScheduled)
                    return false;
                
                boolean previousExecutionCrash1 = AppPreferences.isCrashedLastExecution();

                // The stored flag and Crashlytics' flag are checked separately; either one
                // triggers the relaunch, and the method returns true.
                boolean previousExecutionCrash2 = getCrashlytics().didCrashOnPreviousExecution();

                if (previousExecutionCrash2|| previousExecutionCrash1) {

                    restartApp(previousExecutionCrash2, previousExecutionCrash1);
                    return true;
                }
                return false;
            } catch (Throwable t)
            {
                recordError(t);
                return false;
            }
        }
    }

    public static void restartApp(boolean previousExecutionCrash2,boolean previousExecutionCrash1) {
        AppState.alarmScheduled = true;
        AppState.alarmTimeMillis = System.currentTimeMillis();
        ThreadPoolHelper.sleepMillis(1000);
        // Only a Crashlytics-detected crash counts as an unhandled error.
        if (previousExecutionCrash2)
        {
            AppPreferences.incrementErroresNoControlados();
        }
        // The stored flag is reconciled with Crashlytics. When only Crashlytics saw a crash, the
        // flag is set. When only the flag was set, it is cleared. When both saw one, it stays set.
        if (!previousExecutionCrash1)
        {
            AppPreferences.setCrashedLastExecution(true);
        }
        else
        {
            if(!previousExecutionCrash2)
                AppPreferences.setCrashedLastExecution(false);
        }

        // The stored class text also carries markers: "WiFiDirect" and "FromClientSearchActivity"
        // become intent extras. A non-empty value naming neither activity starts nothing, yet
        // recoverFromPreviousCrash still returns true.
        String oldclass = AppPreferences.getLastActivityClass();

        if (!oldclass.isEmpty()) {
            if (oldclass.contains("ClientActivity")) {
                // A crash detected by Crashlytics is logged as a new exception naming the stored
                // class.
                if (previousExecutionCrash2) recordError(new Exception("didCrashOnPreviousExecution " + oldclass));
                Intent intent = new Intent(currentActivity, ClientActivity.class);
                if (oldclass.contains("WiFiDirect"))
                    intent.putExtra("WiFiDirect", true);
                if (oldclass.contains("FromClientSearchActivity"))
                    intent.putExtra("FromClientSearchActivity", true);
                currentActivity.startActivity(intent);
            } else if (oldclass.contains("ServerActivity")) {
                if (previousExecutionCrash2) recordError(new Exception("didCrashOnPreviousExecution " + oldclass));
                Intent intent = new Intent(currentActivity, ServerActivity.class);
                if (oldclass.contains("WiFiDirect"))
                    intent.putExtra("WiFiDirect", true);
                 currentActivity.startActivity(intent);
            }
        } else {
            // An empty stored class falls back to MainActivity.
            if (previousExecutionCrash2) recordError(new Exception("didCrashOnPreviousExecution"));

            Intent intent = new Intent(currentActivity, MainActivity.class);
            currentActivity.startActivity(intent);
        }
    }

    public static void logMessage(String message) {
        // logMessage and logWarning both show the same dialog over currentActivity.
        DialogUtils.showMessageDialog(currentActivity,message,null);
    }
    public static void logWarning(String message) {
        DialogUtils.showMessageDialog(currentActivity,message,null);
    }

    public static FirebaseAnalytics getAnalytics(Context context) {
        // Lazily cached, so the context is only used on the first call.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }
    public static FirebaseCrashlytics getCrashlytics() {
        // Lazily cached Crashlytics instance shared by every reporting method.
        if (crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        return crashlytics;
    }

    public static void logAnalyticsEvent(String event)
    {
        try {
            // Spaces and dots become underscores, and the name is cut to 40 characters, the
            // Firebase Analytics event name limit. For example, "Open Main.Screen" becomes
            // "Open_Main_Screen". A null event fails here, and the catch swallows it.
            event = event.replace(" ", "_");
            event = event.replace(".", "_");

            Bundle params = null;
            getAnalytics(appContext).logEvent(AppUtils.truncate(event, 40), params);
        } catch (Throwable ignored) {}
    }


}
