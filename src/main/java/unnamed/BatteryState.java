package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Last known battery state of this phone: level, charging, whether the battery is okay, and the
 * status text ("80% Charging") the server sends to the parents. The receivers update the flags
 * and clear the text; notifyChanged rebuilds it from the sticky battery broadcast.
 */
public class BatteryState {

    public static boolean charging = false;
    public static boolean batteryOk = true;
    public static int level = 100;
    public static String message = "";

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; returns null when there is none.
     */
    private static Intent readBatteryIntent(Context context) {
        try {
            if (context == null) return null;
            // With a null receiver nothing is registered. The call only returns the current sticky
            // broadcast, so there is nothing to unregister later.
            return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            return null;
        }
    }

    public static boolean isCharging(Context context) {
        Intent intent = readBatteryIntent(context);
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging. When no broadcast can be read, the last known
            // value is kept and returned.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return charging;
    }

    /**
     * Refreshes level, charging and the status text from the sticky broadcast.
     */
    public static void notifyChanged() {
        Context context = CrashHandler.appContext;
        Intent intent = readBatteryIntent(context);
        if (intent != null) {
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras come back as -1, and the old level is kept then. The long math rules
            // out overflow; for example, 45 on a scale of 50 gives 90.
            if (rawLevel >= 0 && scale > 0) {
                level = (int) (rawLevel * 100L / scale);
            }
            isCharging(context);
        }
        // The text is rebuilt even when no broadcast was read, from the last known level and flag.
        message = level + "% " + (charging ? AppConstants.CHARGING_STATUS_TEXT : AppConstants.NOT_CHARGING_STATUS_TEXT);
    }

    /**
     * The status text; rebuilt when a request asks for it or when a receiver cleared it.
     */
    public static String getBattery(Context context, boolean fromRequest) {
        if (fromRequest || message == null || message.isEmpty()) {
            notifyChanged();
        }
        return message;
    }

    /**
     * Takes the state of this phone when a screen starts; force rebuilds the text even if it is
     * set.
     */
    public static void apply(Activity activity, boolean force) {
        // Fills the shared context the first time a screen starts, so that notifyChanged has a
        // context to read the broadcast with.
        if (CrashHandler.appContext == null && activity != null) {
            CrashHandler.appContext = activity.getApplicationContext();
        }
        getBattery(activity, force);
    }
}
