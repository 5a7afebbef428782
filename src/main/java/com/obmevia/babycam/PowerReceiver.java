/*
 * Tracks power and battery broadcasts. Low battery or unplugging clears AppState.pairingInProgress
 * and BatteryState.batteryOk, while a battery-okay broadcast or plugging in sets both. Each
 * accepted broadcast then clears BatteryState.message and schedules BatteryState.notifyChanged two
 * seconds later.
 */
package com.obmevia.babycam;

import android.content.Context;
import android.content.Intent;

import unnamed.ThreadPoolHelper;
import unnamed.CrashHandler;
import unnamed.BatteryState;

import com.obmevia.babycam.AppState;

public class PowerReceiver extends CustomBroadcastReceiver {

    public static final int DEFAULT_RESULT = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A disabled receiver, a null intent or an intent without an action is dropped before any
        // state changes.
        if (disabled)
            return;

        if (intent == null)
            return;
        if (intent.getAction() == null)
            return;

        try {
            String action = intent.getAction();

            switch (action) {
                case "android.intent.action.BATTERY_LOW":
                case Intent.ACTION_POWER_DISCONNECTED:
                    AppState.pairingInProgress = false;
                    BatteryState.batteryOk = false;
                    break;
                case "android.intent.action.BATTERY_OKAY":
                case Intent.ACTION_POWER_CONNECTED:
                    AppState.pairingInProgress = true;
                    BatteryState.batteryOk = true;
                    break;
            }

            // Runs for every action that reaches this point, including actions that no case
            // matches.
            BatteryState.message = "";
            ThreadPoolHelper.executeDelayed(2_000L, BatteryState::notifyChanged);
        }
        catch (Throwable t1) {
            CrashHandler.recordError(t1);
        }
    }
}
