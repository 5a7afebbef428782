/*
 * Static helpers for activity window and screen state: cutout and fullscreen modes, system bar
 * visibility, keeping the screen on, waking and unlocking, night mode and device queries. Rotation
 * is cached in static fields: refreshRotation always rereads it, while getRotation2 rereads only
 * when nothing is cached, the value is marked stale, or a requested refresh passes an age check,
 * and skips the read while refreshDisplayState has found every display off. Most helpers catch any
 * Throwable, pass it to CrashHandler.recordError and return a default; several read
 * CrashHandler.currentActivity instead of taking an activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.QrScannerActivity;

public class ScreenUtils {
    /**
     * Set once applyNightMode has run, so later calls do nothing.
     */
    public static boolean themeApplied;
    /**
     * Last read Surface rotation constant; -1 means nothing has been read and forces getRotation2
     * to read.
     */
    public static int cachedRotation = -1;
    /**
     * Wall-clock millis of the last read or attempted reread, checked by getRotation2 before a
     * requested refresh.
     */
    public static long lastRotationTime;
    /**
     * Fetched lazily by getDisplays and then reused; stays null while no DisplayManager is
     * available.
     */
    public static Display[] displays;
    /**
     * Written by refreshDisplayState; starts true so rotation reads are allowed before any display
     * check.
     */
    public static boolean displayOn = true;
    /**
     * Set through setRotationStale to force the next getRotation2 call to reread; cleared by each
     * successful read.
     */
    public static boolean rotationStale;

    public static void applyCutoutMode(final Activity activity) {
        try {
            // Client and QR scanner activities keep their default cutout handling.
            if (activity instanceof ClientActivity) {
                return;
            }
            if (activity instanceof QrScannerActivity) {
                return;
            }
            // Cutout modes exist from API 28; short-edges lets the window extend into the cutout
            // on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                CutoutModes.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    public static void setFullscreen(final Activity activity, final boolean enable) {
        try {
            if (enable) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * The array is fetched only on the first call that finds a DisplayManager, so displays added
     * later are not in it; with no manager null is returned and the next call tries again.
     */
    public static Display[] getDisplays() {
        if (displays == null) {
            final DisplayManager manager = SystemServices.getDisplayManager();
            if (manager != null) {
                if (displays == null) {
                    displays = manager.getDisplays();
                }
            }
        }
        return displays;
    }

    public static int getScreenOffTimeoutSeconds() {
        try {
            // The setting is in milliseconds, so 30000 gives 30; any failure, such as a missing
            // setting, yields Integer.MAX_VALUE.
            return Settings.System.getInt(CrashHandler.currentActivity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) / 1000;
        } catch (final Throwable th) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Always rereads, unlike getRotation2, and resets the timestamp and stale flag.
     */
    public static int refreshRotation(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the activity's own display is read, with ROTATION_0 when it has none;
            // earlier releases read the default display.
            cachedRotation = activity.getDisplay() != null ? activity.getDisplay().getRotation() : Surface.ROTATION_0;
        } else {
            cachedRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        lastRotationTime = System.currentTimeMillis();
        rotationStale = false;
        return cachedRotation;
    }

    public static int getRotation2(final Activity activity, final boolean refresh) {
        final boolean unknown = cachedRotation == -1;

        // Rereads when nothing is cached, when marked stale, or when the caller asks for a refresh
        // and AppUtils.isOlderThanSeconds(lastRotationTime, 10) holds; otherwise the cached value
        // is returned untouched.
        if (unknown || rotationStale || (refresh && AppUtils.isOlderThanSeconds(lastRotationTime, 10))) {
            // With the display off a known value is kept and the stale flag stays set, yet the
            // timestamp still moves, postponing the next timed refresh.
            if (displayOn || unknown) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cachedRotation = activity.getDisplay() != null ? activity.getDisplay().getRotation() : Surface.ROTATION_0;
                } else {
                    cachedRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                }
                rotationStale = false;
            }
            lastRotationTime = System.currentTimeMillis();
        }

        return cachedRotation;
    }

    public static void setSystemBarsHidden(final Activity activity, final boolean hide) {
        try {
            final Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController controller = window.getInsetsController();
                // Without an insets controller nothing is changed.
                if (controller == null) return;
                if (hide) {
                    controller.hide(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                    // Hidden bars can be brought back temporarily by a swipe.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    controller.show(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                }
            } else {
                final View decorView = window.getDecorView();
                //noinspection deprecation
                int flags = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // Hiding adds immersive sticky, hidden navigation and fullscreen plus the layout
                // flags so content lays out as if the bars were absent; showing replaces all of
                // them with LAYOUT_STABLE alone.
                if (hide) {
                    //noinspection deprecation
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    //noinspection deprecation
                    decorView.setSystemUiVisibility(flags);
                } else {
                    //noinspection deprecation
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    public static boolean isTablet() {
        try {
            // Reads a resource boolean for the current configuration; any failure, such as no
            // current activity, gives false.
            return CrashHandler.currentActivity.getResources().getBoolean(R.bool.is_tablet);
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
        return false;
    }

    public static boolean isDeviceLocked() {
        try {

            final KeyguardManager keyguardManager = SystemServices.getKeyguardManager();
            // A keyguard restricting input counts as locked; otherwise a non-interactive screen
            // does, and with no PowerManager the device is reported unlocked.
            final boolean secure = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
            if (secure) {
                return true;
            }

            final PowerManager powerManager = SystemServices.getPowerManager();
            return powerManager != null && !powerManager.isInteractive();

        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
        // Reached only after an exception, so an error is reported as locked.
        return true;
    }

    public static boolean isDarkMode() {
        // Not inside a try, so a failure reading the configuration, such as a null current
        // activity, reaches the caller.
        final int uiMode = CrashHandler.currentActivity.getResources().getConfiguration().uiMode;
        return ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    public static boolean refreshDisplayState() {
        try {
            Display[] displays = getDisplays();
            if (displays != null) {
                for (final Display display : displays) {
                    // Any state other than STATE_OFF, doze included, counts as on, so one active
                    // display is enough.
                    if (display.getState() != Display.STATE_OFF) {
                        displayOn = true;
                        return true;
                    }
                }
            }
            // No displays, or all of them off, leave displayOn false, which stops getRotation2
            // from reading rotation.
            displayOn = false;
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
            displayOn = false;
        }
        return false;
    }

    public static boolean isPortrait() {
        try {
            return CrashHandler.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
        return false;
    }

    public static boolean isLargeScreen() {
        try {
            return CrashHandler.currentActivity.getResources().getBoolean(R.bool.is_large_screen);
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
        return false;
    }

    public static void keepScreenAwake(final Activity activity) {
        try {
            final Window window = activity.getWindow();
            // Keeps the screen on while the window is visible and turns it on when the window is
            // shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * Marking stale makes the next getRotation2 call reread whatever its refresh argument.
     */
    public static void setRotationStale(final boolean stale) {
        rotationStale = stale;
    }

    public static void setShowWhenLocked(final CustomActivity activity, final boolean requested) {
        if (activity == null) {
            return;
        }
        // API 27 added Activity.setShowWhenLocked; older releases toggle the window flags, which
        // also dismiss the keyguard when requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(requested);
        } else if (requested) {
            //noinspection deprecation
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            //noinspection deprecation
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    public static void applyNightMode() {
        // The flag is set even after a failure or an unrecognised value, so later calls do nothing
        // even if the preference changed.
        if (themeApplied == false) {
            try {
                switch (AppPreferences.getThemeMode()) {
                    // "0" follows the system from API 29 and picks by time of day before that;
                    // values other than "0" to "2" leave the default night mode untouched.
                    case "0":
                        AppCompatDelegate
                                .setDefaultNightMode(
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                                ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                                                : AppCompatDelegate.MODE_NIGHT_AUTO_TIME
                                );
                        break;
                    case "1":
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        break;
                    case "2":
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        break;
                }
            } catch (final Throwable th) {
                CrashHandler.recordError(th);
            }
            themeApplied = true;
        }
    }

    public static void clearWakeFlags(final Activity activity) {
        try {
            // Before API 27 both window flags are cleared; from 27 the keep-on flag is cleared and
            // turn-on is switched off through the activity method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                //noinspection deprecation
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.setTurnScreenOn(false);
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void wakeScreenAndUnlock(final CustomActivity activity) {
        try {
            // Acts only when refreshDisplayState finds every display off, which also updates
            // displayOn.
            if (refreshDisplayState() == false) {
                final PowerManager powerManager = SystemServices.getPowerManager();
                if (powerManager != null) {
                    // Acquiring turns the screen on, the 3000 ms timeout releases the lock without
                    // an explicit release, and ON_AFTER_RELEASE keeps the screen lit briefly after
                    // that.
                    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LocationManagerService2");
                    wakeLock.acquire(3000L);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    activity.setTurnScreenOn(true);
                    KeyguardManager keyguardManager = SystemServices.getKeyguardManager();
                    if (keyguardManager != null) {
                        keyguardManager.requestDismissKeyguard(activity, null);
                    }
                    // After asking to dismiss the keyguard with no callback, the activity's own
                    // class is started again with FLAG_ACTIVITY_NEW_TASK.
                    final Intent i = new Intent(activity, activity.getClass());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        } catch (final Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    public static void wakeAndKeepAwake(final CustomActivity activity) {
        // Wakes only if needed, then adds the keep-on and turn-on flags either way.
        wakeScreenAndUnlock(activity);
        keepScreenAwake(activity);
    }

}
