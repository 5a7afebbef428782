/*
 * Switches a ServerActivity between two full-screen modes: a controls view with raised brightness
 * and a screen kept awake, and a left panel. Each setter flips its static flag on the calling
 * thread and returns early if the state already matches, then posts the view changes with
 * runOnMainThread. The panel cannot open while the controls are visible. Hiding the controls
 * brings the panel back if it was showing when they appeared; otherwise the activity's controls
 * are shown and its pending task is run.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.obmevia.babycam.server.ServerActivity;

public class ScreenControls {
    public static boolean controlsVisible = false;
    public static boolean wasCharging = false;
    public static boolean panelVisible = false;
    public static boolean nightModeOn = false;

    public static void setControlsVisible(ServerActivity activity, boolean visible) {
        if (visible) {
            // The flag changes before the posted work runs, so a second call for the same state is
            // ignored even while the first is still queued.
            if (controlsVisible) return;
            controlsVisible = true;
        } else {
            if (!controlsVisible) return;
            controlsVisible = false;
        }
        activity.runOnMainThread(() -> {
            if (visible) {
                // nightModeOn remembers whether the panel was up so the hide branch can restore
                // it. The later setPanelVisible(true) passes its guard because controlsVisible is
                // already false by the time that branch runs.
                nightModeOn = isPanelVisible();
                setPanelVisible(activity, false);
                setScreenBrightness(activity, AppPreferences.getSeekbarFlashScreen());
                activity.devicesPanel.setVisibility(View.VISIBLE);
                activity.contentLayout.setVisibility(View.VISIBLE);
                // The result is kept so that hiding clears the wake flags only when
                // refreshDisplayState returned false here.
                wasCharging = ScreenUtils.refreshDisplayState();
                ScreenUtils.wakeAndKeepAwake(activity);
                ScreenUtils.setSystemBarsHidden(activity, true);
            } else {
                activity.devicesPanel.setVisibility(View.GONE);
                activity.contentLayout.setVisibility(View.GONE);
                ScreenUtils.setSystemBarsHidden(activity, false);
                // A value of 0 becomes -1 in setScreenBrightness, which removes the window
                // override and lets the system brightness apply.
                setScreenBrightness(activity, 0);

                if (!wasCharging) {
                    ScreenUtils.clearWakeFlags(activity);
                }

                if (nightModeOn) {
                    setPanelVisible(activity, true);
                } else {
                    activity.showControls();
                    activity.runPendingTask();
                }
            }
        });
    }

    public static boolean isControlsVisible() {
        return controlsVisible;
    }

    public static boolean isPanelVisible() {
        return panelVisible;
    }

    public static void setPanelVisible(ServerActivity activity, boolean visible) {
        if (visible) {
            // A request to open the panel while the controls are showing is dropped, not queued.
            if (panelVisible || controlsVisible) return;
            panelVisible = true;
        } else {
            if (!panelVisible) return;
            panelVisible = false;
        }
        activity.runOnMainThread(() -> {
            if (visible) {
                activity.leftPanel.setVisibility(View.VISIBLE);
                ScreenUtils.setSystemBarsHidden(activity, true);
            } else {
                activity.leftPanel.setVisibility(View.GONE);
                ScreenUtils.setSystemBarsHidden(activity, false);
                activity.showControls();
                activity.runPendingTask();
            }
        });
    }

    public static void setScreenBrightness(ServerActivity activity, int percent) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Percent maps to window brightness: 100 gives 1.0 and 40 gives 0.4, while 0 gives -1
            // rather than 0.0. Other inputs are divided by 100 without any clamping.
            if (percent == 100) {
                lp.screenBrightness = 1.0f;
            } else if (percent == 0) {
                lp.screenBrightness = -1.0f;
            } else {
                lp.screenBrightness = (float) percent / 100.0f;
            }
            activity.getWindow().setAttributes(lp);
        } catch (Throwable thr) {
            CrashHandler.recordError(thr);
        }
    }
}
