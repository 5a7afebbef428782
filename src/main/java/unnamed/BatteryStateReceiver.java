/*
 * Reacts to power and battery broadcasts by setting two shared static flags,
 * AppState.pairingInProgress and BatteryState.charging, then calls BatteryState.notifyChanged()
 * and schedules pairingInProgress to be cleared two seconds later. Any error goes to CrashHandler
 * instead of propagating out of onReceive.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomBroadcastReceiver;

public class BatteryStateReceiver extends CustomBroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Null intents or actions, and any case where shouldIgnore() is true, return before either
        // flag changes.
        if (shouldIgnore() || intent == null || intent.getAction() == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // Power connected and battery okay set both flags true; power disconnected and battery
            // low set both false. Other actions leave the flags unchanged but still reach the
            // notify and the delayed reset below.
            switch (action) {
                case Intent.ACTION_POWER_CONNECTED:
                    AppState.pairingInProgress = true;
                    BatteryState.charging = true;
                    break;

                case Intent.ACTION_POWER_DISCONNECTED:
                    AppState.pairingInProgress = false;
                    BatteryState.charging = false;
                    break;

                case Intent.ACTION_BATTERY_OKAY:
                    AppState.pairingInProgress = true;
                    BatteryState.charging = true;
                    break;

                case Intent.ACTION_BATTERY_LOW:
                    AppState.pairingInProgress = false;
                    BatteryState.charging = false;
                    break;
            }
            BatteryState.notifyChanged();
            // Runs after every handled broadcast, so a pairingInProgress set true above drops back
            // to false after 2000 ms whatever the action was.
            ThreadPoolHelper.executeDelayed(2000L, () -> AppState.pairingInProgress = false);
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }
}
