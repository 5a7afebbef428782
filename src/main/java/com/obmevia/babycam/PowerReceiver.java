package com.obmevia.babycam;

import android.content.Context;
import android.content.Intent;

import com.obmevia.babycam.client.BatteryUpdateTask;
import com.obmevia.babycam.utils.ThreadUtils;
import com.obmevia.babycam.utils.ErrorLogger;
import com.obmevia.babycam.utils.BatteryState;

import state.AppState;

/**
 * Tracks charging and battery level broadcasts and schedules a battery status refresh.
 */
public class PowerReceiver extends CustomBroadcastReceiver {

    public static final int DEFAULT_RESULT = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (disabled)
            return;

        if (intent == null)
            return;
        if (intent.getAction() == null)
            return;

        try {
            String action = intent.getAction();

            // Low battery and unplugging both count as not OK; okay battery and plugging in both
            // count as OK. Other actions leave the flags as they are.
            switch (action) {
                case "android.intent.action.BATTERY_LOW":
                case Intent.ACTION_POWER_DISCONNECTED:
                    AppState.batteryOk = false;
                    BatteryState.batteryOk = false;
                    break;
                case "android.intent.action.BATTERY_OKAY":
                case Intent.ACTION_POWER_CONNECTED:
                    AppState.batteryOk = true;
                    BatteryState.batteryOk = true;
                    break;
            }

            // The message is cleared and rebuilt two seconds later for every accepted action,
            // including unmatched ones.
            BatteryState.message = "";
            ThreadUtils.runDelayed(new BatteryUpdateTask((byte) 3), 2_000L);
        }
        catch (Throwable t1) {
            ErrorLogger.report(t1);
        }
    }
}
