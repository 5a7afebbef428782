/*
 * Builds an InfoStatus snapshot of the camera device from ServerActivity, AppState, AppPreferences
 * and several helpers. fromRequest changes the battery read, the updatingImage value and which
 * screen check is used. Any throwable yields a bare status where only cameraStatus is set, to
 * PAUSE.
 */
package unnamed;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.DeviceConnectivityStatus;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.server.ServerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections4.CollectionUtils;

public class StatusBuilder {
    /**
     * When the camera is stopped, exposure, zoom and resolution get fixed values (50, 0 and an
     * empty string) and cameraController is not read. A null extraHeaders leaves remoteIP null.
     */
    public static InfoStatus buildInfoStatus(ServerActivity activity, boolean fromRequest, Properties extraHeaders) {
        try {
            InfoStatus status = new InfoStatus();
            status.version = "2.56";
            status.battery = BatteryState.getBattery(activity, fromRequest);
            status.batteryLevel = BatteryState.level;
            status.batteryIsCharging = BatteryState.charging;
            status.wifiQuality = 100;
            // PAUSE when the camera is stopped or isGone reports true; otherwise PLAY.
            status.cameraStatus = (activity.isCameraStopped() || activity.isGone()) ? "PAUSE" : "PLAY";
            status.updatingImage = fromRequest ? "OK" : activity.getCameraStatus();
            status.babyRecorder = AppState.isWifiReady();
            status.flash = FlashState.isFlashActive(activity);
            status.cameraHasFlash = activity.cameraController != null && activity.cameraController.isFlashAvailable();
            status.exposure = activity.isCameraStopped() ? 50 : activity.cameraController.getBrightness();
            status.babyPlayer = AppState.isHotspotActive();
            status.recordingVideo = activity.isRecordingVideo();
            status.zoom = activity.isCameraStopped() ? 0 : activity.cameraController.getZoom();
            status.screenOn = fromRequest ? isScreenOnDirect() : isScreenOnFallback();
            status.premium = AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice();
            status.premiumTime = AppPreferences.getRemoveAdsTempMinutesLeft();
            status.premiumOrderId = AppPreferences.getRemoveAdsPayOrderId();
            status.uuidServer = AppPreferences.getUid();
            status.nameDevice = AppState.getLocalAddress();
            status.clientTurnOnScreen = activity.audioNotUpdating;
            status.music = LullabyPlayer.isPlaying();
            status.musicControls = LullabyPlayer.canSkip();
            status.musicName = LullabyPlayer.getCurrentFileName();
            // Capped at 100, so a helper result of 120 is reported as 100.
            status.musicVolume = Math.min(AudioUtils.getVolumePercent(false), 100);
            status.passwordRequired = activity.passwordEnabled;
            status.resolution = activity.isCameraStopped() ? "" : activity.cameraController.getPreviewWidth() + "x" + activity.cameraController.getPreviewHeight();
            // IPv4 is reported only when the 4G info exists and its IPv4 status is OPEN; IPv6 also
            // needs a non-empty list.
            status.publicIp4G = (AppState.networkInfo4G != null && DeviceConnectivityStatus.OPEN.equals(AppState.networkInfo4G.getIpv4Status())) ? AppState.networkInfo4G.getIpv4() : null;
            status.publicIp4GIPv6 = (AppState.networkInfo4G != null && DeviceConnectivityStatus.OPEN.equals(AppState.networkInfo4G.getIpv6Status())
                    && CollectionUtils.isNotEmpty(AppState.networkInfo4G.getIpv6())) ? AppState.networkInfo4G.getIpv6() : null;
            status.remoteIP = extraHeaders != null ? extraHeaders.getProperty("REMOTE_IP") : null;
            status.audioBabyRecorderPort = AudioBabyRecorder.getPort();
            // Falls back to the fixed 50003 when no hotspot service exists.
            status.audioParentPlayerPort = AppState.hotspotService != null ? AppState.hotspotService.getPort() : 50003;
            // Gives an empty list, not null, when there is no camera controller.
            status.resolutions = activity.cameraController != null ? filterUniqueWithX(activity.cameraController.getResolutions()) : new ArrayList<>();
            status.mobileDataConnected = (!AppState.isWifiDirect && ServerActivity.isMobileConnected);
            return status;
        } catch (Throwable t) {
            CrashHandler.recordError(t);
            InfoStatus status = new InfoStatus();
            status.cameraStatus = "PAUSE";
            return status;
        }
    }

    /**
     * Reads the cached displayOn flag; both variants report off while the ScreenControls panel is
     * visible.
     */
    public static boolean isScreenOnDirect() {
        return !ScreenControls.isPanelVisible() && ScreenUtils.displayOn;
    }

    /**
     * Calls refreshDisplayState instead of reading the cached flag.
     */
    public static boolean isScreenOnFallback() {
        return !ScreenControls.isPanelVisible() && ScreenUtils.refreshDisplayState();
    }

    /**
     * Keeps non-null entries containing "x", first occurrence only, in input order; e.g.
     * [1280x720, null, auto, 1280x720] gives [1280x720]. Null input gives an empty list, and an
     * exception returns what was collected so far.
     */
    public static List<String> filterUniqueWithX(List<String> list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            try {
                for (String r : list) {
                    if (r != null && r.contains("x") && !out.contains(r)) {
                        out.add(r);
                    }
                }
            } catch (Throwable t) {
                CrashHandler.recordError(t);
            }
        }

        return out;
    }
}
