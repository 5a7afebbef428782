/*
 * Handles a camera power-off request: records the action, finishes the current activity when it is
 * one of the QR code or lullaby screens, shuts the server activity down, and reports success.
 */
package unnamed;

import android.app.Activity;

import com.obmevia.babycam.domain.camera.poweroff.CameraPowerOffResponse;
import com.obmevia.babycam.domain.camera.poweroff.CameraPowerOffStatus;
import com.obmevia.babycam.server.LullabyActivity;
import com.obmevia.babycam.server.QrCodeActivity;
import com.obmevia.babycam.server.QrCodeActivityWiFiDirectHotspot;
import com.obmevia.babycam.server.QrCodeUUIDActivity;
import com.obmevia.babycam.server.ServerActivity;

public class PowerOffAction {

    public static CameraPowerOffResponse powerOff(ServerActivity serverActivity) {
        CrashHandler.setCustomValue("action", "doPowerOff");
        // Reads the activity tracked by CrashHandler; null matches none of the instanceof checks,
        // so nothing is finished then.
        Activity currentActivity = CrashHandler.currentActivity;
        if (currentActivity instanceof QrCodeActivity || currentActivity instanceof QrCodeUUIDActivity || currentActivity instanceof QrCodeActivityWiFiDirectHotspot || currentActivity instanceof LullabyActivity) {
            currentActivity.finish();
        }
        serverActivity.finishServer(true);
        // Returns OK in every case that reaches here; an exception from finishServer propagates
        // instead.
        return CameraPowerOffResponse.builder()
                .status(CameraPowerOffStatus.OK)
                .build();
    }
}
