/*
 * Gathers the app's runtime-permission, location-settings and picture-in-picture checks behind
 * static helpers. Each request method funnels into requestPermissions, which calls
 * ActivityCompat.requestPermissions with one of the request codes declared here, so the grant
 * result arrives later in the activity's permission callback under that code. The has and is
 * checks answer from the current grant state and SDK level, and several report true on versions
 * where the permission needs no runtime grant. enableLocation runs the Play services
 * location-settings check and either continues the activity's flow or falls back to a settings
 * prompt. Most failures are recorded through CrashHandler and turned into a default result instead
 * of being thrown.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

public class PermissionUtils {

    /**
     * Request codes sent with permission requests or resolution intents; the result callback sees
     * only the code, so requests that share a code, such as the two using STORAGE_CAMERA_CODE,
     * cannot be told apart by it.
     */
    public static final int ALL_PERMISSIONS_CODE = 101;
    public static final int CAMERA_PERMISSION_CODE = 102;
    public static final int LOCATION_PERMISSION_CODE = 103;
    public static final int STORAGE_PERMISSION_CODE = 104;
    public static final int AUDIO_PERMISSION_CODE = 105;
    public static final int STORAGE_CAMERA_CODE = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int NEARBY_WIFI_CODE = 111;
    public static final int NOTIFICATION_CODE = 112;
    public static final int LOCAL_NETWORK_CODE = 113;
    public static final int LOCATION_RESOLUTION_CODE = 214;
    public static final int OVERLAY_REQUEST_CODE = 516;
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
    public static final String NEARBY_WIFI_DEVICES_PERMISSION = Manifest.permission.NEARBY_WIFI_DEVICES;
    public static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String POST_NOTIFICATIONS_PERMISSION = Manifest.permission.POST_NOTIFICATIONS;
    /**
     * Given as a literal name; it is requested or checked only on API level 37 and up, by
     * getRequiredPermissions, requestLocalNetworkPermission, hasLocalNetworkPermission and the
     * rationale check.
     */
    public static final String ACCESS_LOCAL_NETWORK_PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK";
    /**
     * Below API 29 the storage write permission is requested and checked together with camera and
     * microphone; from 29 on the two-entry CAMERA_AUDIO_PERMISSIONS is used instead, by both
     * requestCameraAudioPermissions and hasCoreMediaPermissions.
     */
    public static final String[] CAMERA_AUDIO_STORAGE_PERMISSIONS = {
            CAMERA_PERMISSION,
            RECORD_AUDIO_PERMISSION,
            WRITE_STORAGE_PERMISSION
    };
    public static final String[] CAMERA_AUDIO_PERMISSIONS = {
            CAMERA_PERMISSION,
            RECORD_AUDIO_PERMISSION
    };

    /**
     * Both coarse and fine location; hasLocationPermissions requires every entry to be granted.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * On lower API levels nothing is requested, so no callback arrives with LOCAL_NETWORK_CODE.
     */
    public static void requestLocalNetworkPermission(final Activity activity) { // Local network
        if (Build.VERSION.SDK_INT >= 37) {
            requestPermissions(activity, new String[]{
                    ACCESS_LOCAL_NETWORK_PERMISSION}, LOCAL_NETWORK_CODE);
        }
    }

    public static void requestRecordAudioPermission(final Activity activity) {
        requestPermissions(activity, new String[]{RECORD_AUDIO_PERMISSION}, AUDIO_PERMISSION_CODE);
    }

    /**
     * Requested on any SDK level, while hasNearbyWifiPermission reports false below API 33
     * whatever the grant.
     */
    public static void requestNearbyWifiPermission(final Activity activity) {
        requestPermissions(activity,
                new String[]{NEARBY_WIFI_DEVICES_PERMISSION},
                NEARBY_WIFI_CODE);
    }

    /**
     * Below API 33 no request is made, matching hasNotificationPermission, which treats older
     * versions as granted.
     */
    public static void requestNotificationPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATION_CODE);
        }
    }

    /**
     * Both branches report under STORAGE_CAMERA_CODE; only the array differs across the API 29
     * boundary.
     */
    public static void requestCameraAudioPermissions(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions(activity,
                    CAMERA_AUDIO_STORAGE_PERMISSIONS,
                    STORAGE_CAMERA_CODE);
        } else {
            requestPermissions(activity,
                    CAMERA_AUDIO_PERMISSIONS,
                    STORAGE_CAMERA_CODE);
        }
    }

    public static void requestStoragePermission(final Activity activity) {
        requestPermissions(activity,
                new String[]{WRITE_STORAGE_PERMISSION},
                STORAGE_PERMISSION_CODE);
    }

    /**
     * Same permission as requestStoragePermission but reported under STORAGE_CAMERA_CODE, the code
     * also used by requestCameraAudioPermissions.
     */
    public static void requestStorageForRecording(final Activity activity) {
        requestPermissions(activity,
                new String[]{WRITE_STORAGE_PERMISSION},
                STORAGE_CAMERA_CODE);
    }

    /** True on API 30+ once the camera permission has been requested more than once. */
    public static boolean isWifiP2pReady() {
        // The counter must exceed 1, so a stored count of exactly 1 still gives false; below API
        // 30 the counter is not read.
        return Build.VERSION.SDK_INT >= 30
                && AppPreferences.getAttemptsPermissionCamera() > 1;
    }

    /** True on API 30+ once the location permission has been requested more than once. */
    public static boolean isWifiP2pBusy() {
        return Build.VERSION.SDK_INT >= 30
                && AppPreferences.getAttemptsPermissionGps() > 1;
    }

    /** True on API 30+ once the microphone permission has been requested more than once. */
    public static boolean isWifiP2pIdle() {
        return Build.VERSION.SDK_INT >= 30
                && AppPreferences.getAttemptsPermissionMicro() > 1;
    }

    /** True when the local-network permission rationale should be shown. */
    public static boolean shouldShowLocalNetworkRationale(final Activity activity) {
        return Build.VERSION.SDK_INT >= 37
                && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                ACCESS_LOCAL_NETWORK_PERMISSION);
    }

    /** True when the POST_NOTIFICATIONS permission rationale should be shown. */
    public static boolean shouldShowNotificationRationale(final Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Returns true only on API 26 and up when the PiP preference is on, the device has the
     * picture-in-picture feature and the app op allows it. On 26 and up any failed condition also
     * switches the preference off, so later calls stop at the preference check; below 26 the
     * preference is left as is and false is returned.
     */
    public static boolean canEnterPipWithCheck(final Activity activity) {
        boolean response = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppPreferences.isPipEnabled() &&
                        activity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                        isPipOpAllowed()) {
                    response = true;
                } else {
                    AppPreferences.setPipEnabled(false);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return response;
    }

    /**
     * Same three checks as canEnterPipWithCheck but against the separate server PiP preference,
     * which it clears when a check fails.
     */
    public static boolean canEnterPipWithOp(final Activity activity) {
        boolean response = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppPreferences.isPipServerEnabled() &&
                        activity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                        isPipOpAllowed()) {
                    response = true;
                } else {
                    AppPreferences.setPipServerEnabled(false);
                }
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return response;
    }

    /**
     * Returns -1 when the check throws, the same value as PackageManager.PERMISSION_DENIED, so
     * callers comparing with PERMISSION_GRANTED count a failed check as not granted.
     */
    public static int checkPermission(final Activity activity, final String permission) {
        int response = -1;
        try {
            response = ContextCompat.checkSelfPermission(activity, permission);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        return response;
    }

    /**
     * Reads the picture-in-picture app op for this process's uid; only MODE_ALLOWED counts, so any
     * other mode, a missing AppOpsManager, an exception or an API below 26 give false.
     */
    public static boolean isPipOpAllowed() {
        boolean response = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (SystemServices.getAppOpsManager() != null) {
                    response = SystemServices.getAppOpsManager().checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                            Process.myUid(),
                            "com.example.babycam") == AppOpsManager.MODE_ALLOWED;
                }
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
        return response;
    }

    /**
     * Asks Play services whether the current location settings satisfy a low-power request. The
     * success, failure and cancel listeners run later on the task, after this method returns; only
     * success continues the activity's flow, the others end in a resolution dialog or the settings
     * prompt.
     */
    public static void enableLocation(final WiFiDirectActivity activity) {
        try {
            // Create a LocationRequest object
            LocationRequest locationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER);  // Low-power priority

            // Create the settings request
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true);  // Always show the dialog

            // Check the location settings
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

            // Location settings are satisfied: an activity in client mode calls prepareDiscovery,
            // otherwise startServerFlow.
            task.addOnSuccessListener(locationSettingsResponse -> {
                if (activity.clientMode) {
                    activity.prepareDiscovery();
                } else {
                    activity.startServerFlow();
                }
            });

            task.addOnFailureListener(e -> {
                try {
                    // An exception that is not an ApiException fails this cast and lands in the
                    // catch below, which records it and shows the prompt.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // The system can offer a dialog to change the settings; its outcome
                        // returns to the activity under LOCATION_RESOLUTION_CODE.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(
                                        activity,
                                        LOCATION_RESOLUTION_CODE);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // If the resolution intent cannot be sent, the manual settings
                                // prompt is shown instead.
                                WiFiDirectDialogs.showLocationSettingsPrompt(activity);
                            } catch (ClassCastException castEx) {
                                // If it's not a ResolvableApiException, resolve through its status
                                try {
                                    ((ApiException) e).getStatus().startResolutionForResult(
                                            activity,
                                            LOCATION_RESOLUTION_CODE);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    WiFiDirectDialogs.showLocationSettingsPrompt(activity);
                                }
                            }
                            // Returning here skips the prompt below, since either the resolution
                            // dialog has been started or its fallback prompt has already run.
                            return;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            WiFiDirectDialogs.showLocationSettingsPrompt(activity);
                            break;
                    }
                    // Every status code other than RESOLUTION_REQUIRED reaches this prompt.
                    WiFiDirectDialogs.showLocationSettingsPrompt(activity);
                } catch (Throwable error) {
                    CrashHandler.recordError(error);
                    WiFiDirectDialogs.showLocationSettingsPrompt(activity);
                }
            });

            // A cancelled check is handled like a failure and shows the prompt.
            task.addOnCanceledListener(
                    () -> WiFiDirectDialogs.showLocationSettingsPrompt(activity));

        } catch (Throwable error) {
            // Failures while building or starting the check are recorded and end in the same
            // prompt.
            CrashHandler.recordError(error);
            WiFiDirectDialogs.showLocationSettingsPrompt(activity);
        }
    }

    /**
     * POST_NOTIFICATIONS is listed on every SDK level; from API 37 the local-network permission is
     * added as a fourth entry. A new array is built on each call.
     */
    public static String[] getRequiredPermissions() {
        return Build.VERSION.SDK_INT >= 37 ?
                new String[]{
                        CAMERA_PERMISSION,
                        RECORD_AUDIO_PERMISSION,
                        POST_NOTIFICATIONS_PERMISSION,
                        ACCESS_LOCAL_NETWORK_PERMISSION
                } :
                new String[]{
                        CAMERA_PERMISSION,
                        RECORD_AUDIO_PERMISSION,
                        POST_NOTIFICATIONS_PERMISSION
                };
    }

    /**
     * Reports true below API 29 or when no LocationManager is available, so only a present manager
     * on 29 and up with the network provider off yields false.
     */
    public static boolean isNetworkProviderEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                SystemServices.getLocationManager() != null) {
            return SystemServices.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return true;
    }

    /**
     * Location counts as on only if both the overall location switch and the network provider are
     * on. Below API 26 the result is true without a check; on 26 and 27 the switch comes from
     * Settings.Secure.LOCATION_MODE and a missing manager falls back to that switch alone; from 28
     * it comes from LocationManager.isLocationEnabled. A missing manager on 28 and up, or an
     * exception, leaves the default true.
     */
    public static boolean isLocationEnabled(final Activity activity) {
        boolean result = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    final boolean mode = Settings.Secure.getInt(activity.getContentResolver(),
                            Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
                    final LocationManager lm = SystemServices.getLocationManager();
                    if (lm != null) {
                        final boolean networkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        result = mode && networkProviderEnabled;
                    } else {
                        result = mode;
                    }
                } else {
                    final LocationManager lm = SystemServices.getLocationManager();
                    if (lm != null) {
                        final boolean mode = lm.isLocationEnabled();
                        final boolean networkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        result = mode && networkProviderEnabled;
                    }
                }
            } catch (final Throwable e) {
                CrashHandler.recordError(e);
            }
        }
        return result;
    }

    /**
     * From API 33 this returns true without asking, leaving the grant to
     * hasNotificationPermission; below 33 it reads the notification manager and treats a failure
     * as enabled.
     */
    public static boolean areNotificationsEnabled2(final Activity activity) {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            try {
                enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            } catch (Throwable e) {
                enabled = true;
            }
        } else {
            enabled = true;
        }
        return enabled;
    }

    public static boolean hasCameraPermission(final Activity activity) {
        return checkPermission(activity, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either grant is enough; the audio check runs only when the camera is not granted.
     */
    public static boolean hasCameraOrAudioPermission(final Activity activity) {
        return hasCameraPermission(activity) || hasAudioPermission(activity);
    }

    /**
     * Below API 26 true without checking; otherwise each entry of LOCATION_PERMISSIONS must be
     * granted, and the loop stops at the first that is not.
     */
    public static boolean hasLocationPermissions(final Activity activity) {
        boolean response = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        if (!response) {
            response = true;
            for (String permission : LOCATION_PERMISSIONS) {
                response = response && checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!response) {
                    break;
                }
            }
        }
        return response;
    }

    public static boolean hasLocalNetworkPermission(final Activity activity) {
        return Build.VERSION.SDK_INT < 37 ||
                checkPermission(activity, ACCESS_LOCAL_NETWORK_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(final Activity activity) {
        return checkPermission(activity, RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(final Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks the permission set on the same API 29 boundary as requestCameraAudioPermissions and
     * requires every entry granted, stopping at the first refusal. For example, on API 28 with
     * camera and microphone granted but storage refused, it returns false.
     */
    public static boolean hasCoreMediaPermissions(final Activity activity) {
        boolean response = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        if (response) {
            response = true;
            for (String permission : CAMERA_AUDIO_STORAGE_PERMISSIONS) {
                response = response && checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!response) {
                    break;
                }
            }
        } else {
            response = true;
            for (String permission : CAMERA_AUDIO_PERMISSIONS) {
                response = response && checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!response) {
                    break;
                }
            }
        }
        return response;
    }

    /**
     * Unlike the notification and local-network checks, older versions give false here, because
     * the grant is consulted only on API 33 and up.
     */
    public static boolean hasNearbyWifiPermission(final Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkPermission(activity, NEARBY_WIFI_DEVICES_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 29 storage is reported as granted without a check.
     */
    public static boolean hasStoragePermission(final Activity activity) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ||
                checkPermission(activity, WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 26 nothing is opened. The backoff counter is set before startActivity, so it is
     * changed even when the launch fails and the app details page is opened instead.
     */
    public static void openNotificationSettings(final Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppState.backoffCounter = 3;
                // Open notification settings directly for API 26+
                final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.example.babycam");
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            // Fallback to app settings if notification settings completely fail
            openAppSettings(activity);
        }
    }

    /**
     * Any failure, including no activity to handle the intent, is dropped without being recorded.
     */
    public static void openAppSettings(final Activity activity) {
        try {
            AppState.backoffCounter = 3;
            // Open app settings page as fallback
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", "com.example.babycam", null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity reaches the
     * caller.
     */
    public static void openPipSettings(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
                    Uri.parse("package:com.example.babycam"));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CrashHandler.recordError(e);
            }
        }
    }

    /**
     * Every request helper in this class goes through here; an exception from the request is
     * recorded instead of reaching the caller.
     */
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions, final int code) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, code);
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
    }

    /**
     * Requests the SDK-dependent set from getRequiredPermissions; results arrive under
     * ALL_PERMISSIONS_CODE.
     */
    public static void requestAllPermissions(final Activity activity) {
        requestPermissions(activity, getRequiredPermissions(), ALL_PERMISSIONS_CODE);
    }

    public static void requestCameraPermission(final Activity activity) {
        requestPermissions(activity, new String[]{CAMERA_PERMISSION}, CAMERA_PERMISSION_CODE);
    }

    /**
     * Both location permissions are requested together under LOCATION_PERMISSION_CODE.
     */
    public static void requestLocationPermissions(final Activity activity) {
        requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_PERMISSION_CODE);
    }


}
