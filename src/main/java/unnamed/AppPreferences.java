/*
 * Static access to one SharedPreferences store, set by init or load. Until then the read helpers
 * return the caller's default and writes are dropped. All writes go through write, which chooses
 * the typed put by the value's class, removes the key on null, and either applies or commits. Many
 * public methods read or write the same key under other names. A few values are derived: the port
 * is cached in a static field, the device id is made on first read, temporary premium ends at its
 * start plus its minutes, and lists are kept as Gson JSON.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevia.babycam.domain.DeviceRecent;
import com.obmevia.babycam.utils.Lullaby;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The app's preference store: the default SharedPreferences (the file androidx.preference and the
 * settings screen use). Where the settings screen names a key, the same key is read and written here.
 */
public class AppPreferences {

    // Keys of the settings screen (PreferencesFragment).
    public static final String THEME_MODE = "THEME_MODE";
    public static final String CHROMECAST_CONNECTED = "CHROMECAST_CONNECTED";
    public static final String CONNECTION_MOBILE_DATA = "CONNECTION_MOBILE_DATA";
    public static final String DEVICE_NAME_CUSTOM = "DEVICE_NAME_CUSTOM";
    public static final String PIP_ENABLED = "PIP_ENABLED";
    /**
     * The stored key ends in "2" while the constant's name does not; code must use the constant,
     * not a key typed from its name.
     */
    public static final String AUTOMATIC_ROTATION_CLIENT = "AUTOMATIC_ROTATION_CLIENT2";
    public static final String SHOW_SOUND_PROGRESS_BAR = "SHOW_SOUND_PROGRESS_BAR";
    public static final String ALERT_AND_LISTEN = "ALERT_AND_LISTEN";
    public static final String ALERT_BABY_CONFIGURATION = "ALERT_BABY_CONFIGURATION";
    public static final String INSTANT_ALERT = "INSTANT_ALERT";
    public static final String SOUND_REMEMBER = "SOUND_REMEMBER";
    public static final String PARENTS_PRESS_HOLD_SPEAK = "PARENTS_PRESS_HOLD_SPEAK";
    public static final String DOWNLOAD_VIDEO = "DOWNLOAD_VIDEO";
    public static final String SHOW_CLOCK = "SHOW_CLOCK";
    public static final String BABY_INIT_AUTOMATICALLY = "BABY_INIT_AUTOMATICALLY";
    public static final String PARENTS_INIT_AUTOMATICALLY = "PARENTS_INIT_AUTOMATICALLY";
    /**
     * As above, the key text ends in "2".
     */
    public static final String PIP_SERVER_ENABLED = "PIP_SERVER_ENABLED2";
    public static final String AUTOMATIC_ROTATION_SERVER = "AUTOMATIC_ROTATION_SERVER2";
    public static final String MINUTES_INACTIVITY_BABY = "MINUTES_INACTIVITY_BABY";
    public static final String SCREEN_SAVER_DISABLED_DEFAULT = "SCREEN_SAVER_DISABLED_DEFAULT";
    public static final String SCREEN_SAVER_ENABLED_DEFAULT = "SCREEN_SAVER_ENABLED_DEFAULT";
    public static final String CONNECT_WITH_PASSWORD = "CONNECT_WITH_PASSWORD";
    public static final String PASSWORD = "PASSWORD";
    public static final String AUTOFOCUS_CAMERA = "AUTOFOCUS_CAMERA";
    public static final String USE_WIDE_ANGLE_CAMERAS = "USE_WIDE_ANGLE_CAMERAS";
    public static final String HAS_WIDE_ANGLE_CAMERAS = "HAS_WIDE_ANGLE_CAMERAS";
    public static final String WIFI_DIRECT_5GHZ = "WIFI_DIRECT_5GHZ";
    public static final String WIFI_DIRECT_SSID_CUSTOM = "WIFI_DIRECT_SSID_CUSTOM";
    /**
     * getPort and setPort use this key or the HTTPS one below, depending on
     * RemoteConfigHelper.isUseHttpsByDefault.
     */
    public static final String PORT_COMMUNICATIONS = "PORT_COMMUNICATIONS";
    public static final String PORT_COMMUNICATIONS_ALLOWS_HTTPS = "PORT_COMMUNICATIONS_ALLOWS_HTTPS";

    // Keys named by other callers.
    public static final String UUID_CLIENT = "UUID_CLIENT";
    public static final String SERVER_NAME_DEVICE = "SERVER_NAME_DEVICE";
    public static final String TIME_OPEN_APP_AD_SHOWED = "TIME_OPEN_APP_AD_SHOWED";
    public static final String APPOPEN_ADMOB_LOADED_EVER = "APPOPEN_ADMOB_LOADED_EVER";
    public static final String WIFI_DIRECT_DEVICE_NAME_LAST_CONNECTION = "WIFI_DIRECT_DEVICE_NAME_LAST_CONNECTION";
    public static final String WIFI_DIRECT_CONNECTED_ONCE_OR_MORE = "WIFI_DIRECT_CONNECTED_ONCE_OR_MORE";

    /**
     * Null until init or load runs; every access goes through prefs().
     */
    private static SharedPreferences prefs;
    /**
     * Port cached by getPort, replaced by setPort and reset to null by clearPort; load and init
     * leave it as it is.
     */
    private static Integer port;
    /**
     * Process-wide, so loadPreferences counts one launch per process however many times it is
     * called.
     */
    private static boolean launchCounted;

    // ---------------------------------------------------------------- store

    public static void init(Context ctx) {
        // A null context leaves the current store, if any, in place.
        if (ctx == null) return;
        // Uses the application context when there is one, so the store holds no activity. The
        // default preferences file is the one the settings screen writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    /**
     * Replaces the store for all later calls; the cached port is not re-read.
     */
    public static void load(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
    }

    /** Once per process (CustomActivity's first start): counts the launch. */
    public static void loadPreferences() {
        if (!launchCounted) {
            launchCounted = true;
            // Written with apply; the first launch stores 1.
            increment("LAUNCH_COUNT");
        }
    }

    private static SharedPreferences prefs() {
        return prefs;
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, so each key
     * must always be written with the same type.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences p = prefs();
        if (p == null) return defValue;
        return p.getBoolean(key, defValue);
    }

    private static int getInt(String key, int defValue) {
        SharedPreferences p = prefs();
        if (p == null) return defValue;
        return p.getInt(key, defValue);
    }

    private static long getLong(String key, long defValue) {
        SharedPreferences p = prefs();
        if (p == null) return defValue;
        return p.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences p = prefs();
        if (p == null) return defValue;
        String value = p.getString(key, defValue);
        // Gives the default back even if a null comes out of the store.
        return value == null ? defValue : value;
    }

    /**
     * Every write goes through here. With no store yet the value is dropped silently.
     */
    private static void write(String key, Object value, boolean commit) {
        SharedPreferences p = prefs();
        if (p == null) return;
        SharedPreferences.Editor editor = p.edit();
        // Null removes the key, so later reads return their default again;
        // setServerCandidates(null) and setMusicLullabyJson(null) rely on this.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            @SuppressWarnings("unchecked")
            Set<String> set = (Set<String>) value;
            // Stores a copy, so later changes to the caller's set do not reach the stored value.
            editor.putStringSet(key, new HashSet<>(set));
        } else {
            // Any other type is stored as its toString text and can only be read back with
            // getString; a Float would come back as text.
            editor.putString(key, value.toString());
        }
        // commit writes to disk before returning (its result is not checked); apply changes memory
        // at once and writes to disk later.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * The common path: writes with apply.
     */
    private static void put(String key, Object value) {
        write(key, value, false);
    }

    /**
     * Lets the caller choose commit for a value that must be on disk before it goes on.
     */
    public static void putBoolean(String key, boolean value, boolean commit) {
        write(key, value, commit);
    }


    public static void putString(String key, String value) {
        put(key, value);
    }


    /**
     * Reads, adds one and writes back with apply, then returns the new value; an absent key
     * becomes 1.
     */
    private static int increment(String key) {
        int value = getInt(key, 0) + 1;
        put(key, value);
        return value;
    }

    /**
     * Today's date in the default time zone, for example "2024-01-31" in form; stored as text and
     * compared as text.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---------------------------------------------------------------- settings screen

    public static String getThemeMode() {
        // Kept as text, as the settings screen stores it; "0" when unset.
        return getString(THEME_MODE, "0");
    }

    public static boolean isChromecastEnabled() {
        return getBoolean(CHROMECAST_CONNECTED, false);
    }

    public static void setChromecastEnabled(boolean value) {
        put(CHROMECAST_CONNECTED, value);
    }

    /**
     * Same key as setChromecastEnabled.
     */
    public static void setChromecastConnected(boolean value) {
        setChromecastEnabled(value);
    }

    public static boolean isConnectionMobileData() {
        // The only connection setting that is true when unset.
        return getBoolean(CONNECTION_MOBILE_DATA, true);
    }

    /** The custom device name (settings' device name dialog); AppState.getLocalAddress shows it. */
    public static void setDeviceNameCustom(String value) {
        put(DEVICE_NAME_CUSTOM, value);
    }

    /**
     * Reads the custom device name key, not an address; "" until setDeviceNameCustom stores one.
     */
    public static String getCachedIpServer() {
        return getString(DEVICE_NAME_CUSTOM, "");
    }

    /** The device's model name as AppUtils looks it up. */
    public static String getDeviceName() {
        // Key "DEVICE_NAME", not the custom name's key, so the two names are stored apart.
        return getString("DEVICE_NAME", "");
    }

    public static void setDeviceName(String value) {
        put("DEVICE_NAME", value);
    }

    public static boolean isPipEnabled() {
        return getBoolean(PIP_ENABLED, true);
    }

    public static void setPipEnabled(boolean value) {
        put(PIP_ENABLED, value);
    }

    public static boolean isPipServerEnabled() {
        // Unlike the client's picture-in-picture switch, this one is false when unset.
        return getBoolean(PIP_SERVER_ENABLED, false);
    }

    public static void setPipServerEnabled(boolean value) {
        put(PIP_SERVER_ENABLED, value);
    }

    public static boolean isAutoRotateEnabled() {
        return getBoolean(AUTOMATIC_ROTATION_CLIENT, false);
    }

    /** Server side rotation switch; true lets the baby's screen rotate (as CustomActivity.orientationLocked). */
    public static boolean isOrientationLocked() {
        return getBoolean(AUTOMATIC_ROTATION_SERVER, false);
    }

    public static boolean isLevelBarEnabled() {
        return getBoolean(SHOW_SOUND_PROGRESS_BAR, true);
    }

    public static boolean isAlertAndListen() {
        return getBoolean(ALERT_AND_LISTEN, false);
    }

    public static String getAlertBabyConfiguration() {
        // Kept as text; "3" when unset. getSoundAlertMode returns the same value.
        return getString(ALERT_BABY_CONFIGURATION, "3");
    }

    public static String getSoundAlertMode() {
        return getAlertBabyConfiguration();
    }

    public static boolean isInstantAlert() {
        return getBoolean(INSTANT_ALERT, false);
    }

    public static boolean isSoundRemember() {
        return getBoolean(SOUND_REMEMBER, false);
    }

    /**
     * Same key as isSoundRemember.
     */
    public static boolean isRestoreAudioEnabled() {
        return isSoundRemember();
    }

    public static boolean isPushToTalkEnabled() {
        return getBoolean(PARENTS_PRESS_HOLD_SPEAK, false);
    }

    public static boolean isDownloadVideo() {
        return getBoolean(DOWNLOAD_VIDEO, true);
    }

    /**
     * Same key as isDownloadVideo, so both are true when unset.
     */
    public static boolean isVideoPermissionNeeded() {
        return isDownloadVideo();
    }

    public static boolean isClockEnabled() {
        return getBoolean(SHOW_CLOCK, true);
    }

    public static boolean isBabyInitAutomatically() {
        return getBoolean(BABY_INIT_AUTOMATICALLY, false);
    }

    public static void setBabyInitAutomatically(boolean value) {
        put(BABY_INIT_AUTOMATICALLY, value);
    }

    public static boolean isParentsInitAutomatically() {
        return getBoolean(PARENTS_INIT_AUTOMATICALLY, false);
    }

    public static void setParentsInitAutomatically(boolean value) {
        put(PARENTS_INIT_AUTOMATICALLY, value);
    }

    /**
     * The setting is kept as text and parsed here. A value that does not parse, such as "" or
     * "abc", gives 60; a value that parses, even a negative one, is returned as is.
     */
    public static int getAutoOffMinutes() {
        try {
            return Integer.parseInt(getString(MINUTES_INACTIVITY_BABY, "60"));
        } catch (NumberFormatException e) {
            return 60;
        }
    }

    /** As the settings screen: the key and its default follow whether the screen saver is allowed. */
    public static boolean isAutoBlackScreenEnabled() {
        boolean allowed = isScreenSaverAllowed();
        // Premium or the remote default allows it: the ENABLED key is read with default true.
        // Otherwise the DISABLED key is read with default false.
        return getBoolean(allowed ? SCREEN_SAVER_ENABLED_DEFAULT : SCREEN_SAVER_DISABLED_DEFAULT, allowed);
    }

    /** As the settings screen decides it. */
    private static boolean isScreenSaverAllowed() {
        return AppUtils.hasActivePremium() || RemoteConfigHelper.isScreenSaverEnabledDefault();
    }

    public static boolean isConnectWithPassword() {
        return getBoolean(CONNECT_WITH_PASSWORD, false);
    }

    public static void setConnectWithPassword(boolean value) {
        put(CONNECT_WITH_PASSWORD, value);
    }

    /**
     * Same key as isConnectWithPassword.
     */
    public static boolean isPasswordEnabled() {
        return isConnectWithPassword();
    }

    public static String getPassword() {
        // "" when no password was stored.
        return getString(PASSWORD, "");
    }

    public static void setPassword(String value) {
        put(PASSWORD, value);
    }

    public static boolean isAutofocusCamera() {
        return getBoolean(AUTOFOCUS_CAMERA, true);
    }

    public static boolean isUseWideAngleCameras() {
        // True when unset, while hasWideAngleCameras below is false until setHasWideAngleCameras
        // stores true.
        return getBoolean(USE_WIDE_ANGLE_CAMERAS, true);
    }

    public static boolean hasWideAngleCameras() {
        return getBoolean(HAS_WIDE_ANGLE_CAMERAS, false);
    }

    public static boolean isWideAngleCameraAvailable() {
        return hasWideAngleCameras();
    }

    public static void setHasWideAngleCameras(boolean value) {
        put(HAS_WIDE_ANGLE_CAMERAS, value);
    }

    public static boolean isWifiDirect5ghz() {
        return getBoolean(WIFI_DIRECT_5GHZ, false);
    }

    /** The port of the settings screen: its key and default follow whether HTTPS is used by default. */
    public static Integer getPort() {
        // Read once, then kept until setPort or clearPort. With HTTPS by default and no stored
        // value it gives 8443; otherwise it reads the plain key, defaulting to 8080. A later
        // change of the remote flag does not change the cached value.
        if (port == null) {
            boolean https = isHttpsByDefault();
            port = getInt(https ? PORT_COMMUNICATIONS_ALLOWS_HTTPS : PORT_COMMUNICATIONS, https ? 8443 : 8080);
        }
        return port;
    }

    public static void setPort(int value) {
        // The key follows the remote flag at the time of writing, and the cache takes the new
        // value at once.
        put(isHttpsByDefault() ? PORT_COMMUNICATIONS_ALLOWS_HTTPS : PORT_COMMUNICATIONS, value);
        port = value;
    }

    /** As the settings screen decides it. */
    private static boolean isHttpsByDefault() {
        return RemoteConfigHelper.isUseHttpsByDefault();
    }

    public static void clearPort() {
        // The next getPort reads the store and the remote flag again.
        port = null;
    }

    public static Integer getServerPort() {
        return getPort();
    }

    // ---------------------------------------------------------------- Wi-Fi Direct

    public static String getWifiDirectNetworkName() {
        return getString(WIFI_DIRECT_SSID_CUSTOM, "");
    }


    public static void setWifiDirectNetworkName(String value) {
        put(WIFI_DIRECT_SSID_CUSTOM, value);
    }

    public static String getWifiDirectNetworkPass() {
        // The literal key "WIFI_DIRECT_PASSWORD_CUSTOM"; "" when unset.
        return getString("WIFI_DIRECT_PASSWORD_CUSTOM", "");
    }


    public static void setWifiDirectNetworkPass(String value) {
        put("WIFI_DIRECT_PASSWORD_CUSTOM", value);
    }

    public static String getWifiDirectDeviceNameLastConnection() {
        return getString(WIFI_DIRECT_DEVICE_NAME_LAST_CONNECTION, "");
    }

    public static void setWifiDirectDeviceNameLastConnection(String value) {
        put(WIFI_DIRECT_DEVICE_NAME_LAST_CONNECTION, value);
    }

    public static boolean isWifiDirectConnectedOnce() {
        return getBoolean(WIFI_DIRECT_CONNECTED_ONCE_OR_MORE, false);
    }

    public static void markWifiDirectConnectedOnce() {
        put(WIFI_DIRECT_CONNECTED_ONCE_OR_MORE, true);
    }

    public static boolean isPossibleErrorWifiDirectIfWifiEnabled() {
        // False until markPossibleErrorWifiDirect stores true; nothing here sets it back to false.
        return getBoolean("POSSIBLE_ERROR_WIFI_DIRECT_IF_WIFI_ENABLED", false);
    }

    public static void markPossibleErrorWifiDirect() {
        put("POSSIBLE_ERROR_WIFI_DIRECT_IF_WIFI_ENABLED", true);
    }

    // ---------------------------------------------------------------- server address and ids

    /** The server (baby camera) address the parents' side last used. */
    public static String getServerIp() {
        return getString("IP_SERVER", "");
    }

    /**
     * getSavedServer, getLastAddress and getIpServer all read "IP_SERVER"; the three setters below
     * write it.
     */
    public static String getSavedServer() {
        return getServerIp();
    }

    public static String getLastAddress() {
        return getServerIp();
    }

    public static String getIpServer() {
        return getServerIp();
    }

    public static void setServerIp(String value) {
        put("IP_SERVER", value);
    }

    public static void setIpServer(String value) {
        setServerIp(value);
    }

    public static void setLastAddress(String value) {
        setServerIp(value);
    }


    /** The server's public (mobile data) address; nothing in the code stores one yet. */
    public static String getIpServer4G() {
        return getString("IP_SERVER_4G", "");
    }

    public static String getPublicAddress() {
        // Both names read "IP_SERVER_4G".
        return getIpServer4G();
    }

    public static String getLastRemoteAddress() {
        return getIpServer4G();
    }

    public static String getServerHost() {
        // "CONNECTED_SERVER", kept apart from "IP_SERVER".
        return getString("CONNECTED_SERVER", "");
    }

    public static void setConnectedServer(String value) {
        put("CONNECTED_SERVER", value);
    }

    public static List<String> getRemoteAddresses() {
        // A JSON array of strings. Unset or unparsable text gives a new empty list, so callers
        // never get null.
        List<String> list = fromJson(getString("SERVER_CANDIDATES", ""), new TypeToken<ArrayList<String>>() {});
        return list != null ? list : new ArrayList<>();
    }

    public static void setServerCandidates(List<String> list) {
        // Null removes the key, and the getter then returns an empty list.
        put("SERVER_CANDIDATES", list == null ? null : new Gson().toJson(list));
    }

    /** This device's own id (shown in its QR code, sent as "uuid" in its requests). */
    public static String getUid() {
        // This device's id is made the first time it is read: a random UUID, committed so it is on
        // disk before it is returned. Later reads return the same value.
        String uid = getString("UID", "");
        // With no store yet, "" is returned and nothing is generated, so no id is handed out that
        // could not be kept.
        if (uid.isEmpty() && prefs() != null) {
            uid = UUID.randomUUID().toString();
            write("UID", uid, true);
        }
        return uid;
    }

    /**
     * getDeviceUuid, getUuid and getUuidUrl all return getUid, so reading any of them can create
     * the id.
     */
    public static String getDeviceUuid() {
        return getUid();
    }

    public static String getUuid() {
        return getUid();
    }

    public static String getUuidUrl() {
        return getUid();
    }

    /** The id of the baby camera this device pairs with. */
    public static String getUuidServer() {
        // "" until setUuidServer or setServerUuid stores the camera's id.
        return getString("UUID_SERVER", "");
    }

    public static String getLastServerUuid() {
        return getUuidServer();
    }

    public static void setUuidServer(String value) {
        put("UUID_SERVER", value);
    }

    public static void setServerUuid(String value) {
        setUuidServer(value);
    }

    /** The id of the parents' device this device pairs with. */
    public static String getUuidClient() {
        // "" until setUuidClient stores one.
        return getString(UUID_CLIENT, "");
    }

    public static String getClientUuid() {
        return getUuidClient();
    }

    public static void setUuidClient(String value) {
        put(UUID_CLIENT, value);
    }

    public static String getLastDeviceUuid() {
        // "LAST_DEVICE_UUID" is kept apart from "UUID_SERVER"; ClientConnectionFragment writes
        // both with the same value.
        return getString("LAST_DEVICE_UUID", "");
    }

    public static void setLastDeviceUuid(String value) {
        put("LAST_DEVICE_UUID", value);
    }

    public static void setLastDeviceName(String value) {
        // Stored under SERVER_NAME_DEVICE; setServerDevice writes the same key.
        put(SERVER_NAME_DEVICE, value);
    }

    public static void setServerDevice(String value) {
        setLastDeviceName(value);
    }

    public static Set<String> getUuidsLinked() {
        SharedPreferences p = prefs();
        Set<String> set = p == null ? null : p.getStringSet("UUIDS_LINKED", null);
        // The set from getStringSet must not be changed, so a copy is returned; with no store or
        // no key the set is new and empty.
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    public static void addUuidLinked(String uuid) {
        // Null or empty ids are ignored, and the store is written only when the id is new.
        if (TextUtils.isEmpty(uuid)) return;
        Set<String> set = getUuidsLinked();
        if (set.add(uuid)) put("UUIDS_LINKED", set);
    }

    public static ArrayList<DeviceRecent> getRecentDevices() {
        // Entries go through Gson as DeviceRecent objects. Unset or unparsable text gives an empty
        // list.
        ArrayList<DeviceRecent> list = fromJson(getString("RECENT_DEVICES", ""), new TypeToken<ArrayList<DeviceRecent>>() {});
        return list != null ? list : new ArrayList<>();
    }

    public static ArrayList<DeviceRecent> getRecents() {
        return getRecentDevices();
    }

    public static void setRecents(ArrayList<DeviceRecent> list) {
        // Gson writes a null list as "null", which reads back as null and so as an empty list.
        put("RECENT_DEVICES", new Gson().toJson(list));
    }

    public static void addRecentDevice(String name, String uuid, String ip) {
        // Entries without an id are not stored.
        if (TextUtils.isEmpty(uuid)) return;
        ArrayList<DeviceRecent> list = getRecentDevices();
        // Walks from the end so removing an entry does not shift the entries still to check; every
        // entry with this id is dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (uuid.equals(list.get(i).getUuid())) list.remove(i);
        }
        // The newest device goes first: adding B to [A, B, C] gives [B, A, C]. Only ip, name and
        // uuid are set; type, url and appId stay null.
        list.add(0, DeviceRecent.builder().ip(ip).name(name).uuid(uuid).build());
        put("RECENT_DEVICES", new Gson().toJson(list));
    }

    public static HashSet<String> getMaliciousIps() {
        SharedPreferences p = prefs();
        // A copy, as for getUuidsLinked; empty when nothing is stored.
        Set<String> set = p == null ? null : p.getStringSet("MALICIOUS_IPS", null);
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    public static void addMaliciousIp(String ip) {
        // Null or empty addresses are ignored, and the store is written only when the address is
        // new.
        if (TextUtils.isEmpty(ip)) return;
        HashSet<String> set = getMaliciousIps();
        if (set.add(ip)) put("MALICIOUS_IPS", set);
    }

    /**
     * Empty text or text Gson cannot parse gives null; each caller decides what null becomes.
     */
    private static <T> T fromJson(String json, TypeToken<T> type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // The TypeToken keeps the element type, so lists hold DeviceRecent or Lullaby objects
            // rather than generic maps.
            return new Gson().fromJson(json, type.getType());
        } catch (Throwable e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- connection state

    public static boolean isConnectionAttemptFailed() {
        return getBoolean("CONNECTION_ATTEMPT_FAILED", false);
    }

    public static boolean getFailedConnectionState() {
        // getFailedConnectionState and isConnectionAttemptFailed read the same key; both setters
        // below write it.
        return isConnectionAttemptFailed();
    }

    public static void setConnectionFailed(boolean value) {
        put("CONNECTION_ATTEMPT_FAILED", value);
    }

    public static void setLastConnectionAttemptFailed(boolean value) {
        setConnectionFailed(value);
    }

    public static boolean isCloudEnabled() {
        // False until markCloudResponseEver stores true; nothing here clears it.
        return getBoolean("CLOUD_RESPONSE_EVER", false);
    }

    public static void markCloudResponseEver() {
        put("CLOUD_RESPONSE_EVER", true);
    }

    public static boolean isUpnpEnabled() {
        // False until markUpnpOpened stores true; nothing here clears it.
        return getBoolean("UPNP_OPENED", false);
    }

    public static void markUpnpOpened() {
        put("UPNP_OPENED", true);
    }

    public static String getLastActivityClass() {
        return getString("LAST_ACTIVITY_CLASS", "");
    }

    public static void setActiveServer(String value) {
        // setActiveServer and setCurrentScreen both commit to "LAST_ACTIVITY_CLASS", which
        // getLastActivityClass reads; the last call wins.
        write("LAST_ACTIVITY_CLASS", value, true);
    }

    public static void setCurrentScreen(String value) {
        write("LAST_ACTIVITY_CLASS", value, true);
    }

    public static void setClientActive(boolean value) {
        put("CLIENT_ACTIVE", value);
    }

    public static void setPaused(boolean value) {
        put("PAUSED", value);
    }

    public static void setRunning(boolean value) {
        put("RUNNING", value);
    }

    public static void setRestartPending(boolean value) {
        put("RESTART_PENDING", value);
    }

    // ---------------------------------------------------------------- counters

    public static int getLaunchCount() {
        // Counted by loadPreferences once per process.
        return getInt("LAUNCH_COUNT", 0);
    }

    public static int getActivityClientOpened() {
        return getInt("ACTIVITY_CLIENT_OPENED", 0);
    }

    /**
     * getClientLaunchCount and getConnectionCount both return the count of client screen openings.
     */
    public static int getClientLaunchCount() {
        return getActivityClientOpened();
    }

    public static int getConnectionCount() {
        return getActivityClientOpened();
    }

    public static void markClientMode() {
        // Each call adds one, as does markServerMode for the server screen.
        increment("ACTIVITY_CLIENT_OPENED");
    }

    public static int getActivityServerOpened() {
        return getInt("ACTIVITY_SERVER_OPENED", 0);
    }

    public static int getServerLaunchCount() {
        return getActivityServerOpened();
    }

    public static void markServerMode() {
        increment("ACTIVITY_SERVER_OPENED");
    }

    public static void incrementAdClicks() {
        // Each call adds one click; no getter for this count is here.
        increment("AD_CLICKS");
    }

    public static int getAttemptsPermissionCamera() {
        return getInt("ATTEMPTS_PERMISSION_CAMERA", 0);
    }

    public static void setCameraPermissionAsked() {
        // Each call adds one attempt, which getAttemptsPermissionCamera reads;
        // setAudioPermissionAsked does the same for the microphone.
        increment("ATTEMPTS_PERMISSION_CAMERA");
    }

    public static int getAttemptsPermissionMicro() {
        return getInt("ATTEMPTS_PERMISSION_MICRO", 0);
    }

    public static void setAudioPermissionAsked() {
        increment("ATTEMPTS_PERMISSION_MICRO");
    }

    public static int getAttemptsPermissionGps() {
        return getInt("ATTEMPTS_PERMISSION_GPS", 0);
    }

    public static void incrementAttemptsPermissionGps() {
        increment("ATTEMPTS_PERMISSION_GPS");
    }

    public static void markTalkPermissionGranted() {
        put("TALK_PERMISSION_GRANTED", true);
    }

    public static int getAudioBabyPlayer() {
        return getInt("AUDIO_BABY_PLAYER", 0);
    }

    public static void incrementAudioBabyPlayer() {
        increment("AUDIO_BABY_PLAYER");
    }

    public static int getAudioBabyRecorder() {
        return getInt("AUDIO_BABY_RECORDER", 0);
    }

    public static void incrementAudioBabyRecorder() {
        increment("AUDIO_BABY_RECORDER");
    }

    public static int getAudioParentPlayer() {
        return getInt("AUDIO_PARENT_PLAYER", 0);
    }

    public static void onAudioPacketPlayed() {
        // Adds one per call, so the count grows with every packet played.
        increment("AUDIO_PARENT_PLAYER");
    }

    public static int getAudioParentRecorder() {
        return getInt("AUDIO_PARENT_RECORDER", 0);
    }

    public static void incrementAudioParentRecorder() {
        increment("AUDIO_PARENT_RECORDER");
    }

    public static int getErroresNoControlados() {
        return getInt("ERRORES_NO_CONTROLADOS", 0);
    }

    public static void incrementErroresNoControlados() {
        increment("ERRORES_NO_CONTROLADOS");
    }

    public static int getNumErrorsServerOffline() {
        return getInt("NUM_ERRORS_SERVER_OFFLINE", 0);
    }

    public static void incrementNumErrorsServerOffline() {
        increment("NUM_ERRORS_SERVER_OFFLINE");
    }

    public static int getTryPremiumAttempts() {
        return getInt("TRY_PREMIUM_ATTEMPTS", 0);
    }

    public static int getTrialAttempts() {
        return getTryPremiumAttempts();
    }

    public static void incrementTrialAttempts() {
        increment("TRY_PREMIUM_ATTEMPTS");
    }

    public static void reportCameraFrozen() {
        // Adds one per call to "CAMERA_FROZEN".
        increment("CAMERA_FROZEN");
    }

    // ---------------------------------------------------------------- first run, versions, updates

    public static boolean isFirstRun() {
        // True until clearFirstRun stores false.
        return getBoolean("FIRST_RUN", true);
    }

    public static void clearFirstRun() {
        put("FIRST_RUN", false);
    }

    public static long getFirstRecordTime() {
        // 0 means not yet recorded: the first read stores the current time, and later reads return
        // it. With no store, each call returns the current time.
        long time = getLong("FIRST_RECORD_TIME", 0L);
        if (time == 0L) {
            time = System.currentTimeMillis();
            put("FIRST_RECORD_TIME", time);
        }
        return time;
    }

    public static String getVersionAppInstalled() {
        return getString("VERSION_APP_INSTALLED", "");
    }

    public static void setVersionAppInstalled() {
        // Stores AppConstants.APP_VERSION.
        put("VERSION_APP_INSTALLED", AppConstants.APP_VERSION);
    }

    public static String getUpdateAvailable() {
        return getString("UPDATE_AVAILABLE", "");
    }

    public static void setUpdateAvailable(String value) {
        put("UPDATE_AVAILABLE", value);
    }

    public static String getLastVersionRemoteConfig() {
        return getString("LAST_VERSION_REMOTE_CONFIG", "");
    }

    public static void setLastVersionRemoteConfig(String value) {
        put("LAST_VERSION_REMOTE_CONFIG", value);
    }

    public static String getLastVersionMandatoryRemoteConfig() {
        return getString("LAST_VERSION_MANDATORY_REMOTE_CONFIG", "");
    }

    public static void setLastVersionMandatoryRemoteConfig(String value) {
        put("LAST_VERSION_MANDATORY_REMOTE_CONFIG", value);
    }

    public static String getLastVersionMandatoryRemoteConfigLastCheck() {
        return getString("LAST_VERSION_MANDATORY_REMOTE_CONFIG_LAST_CHECK", "");
    }

    public static void setLastVersionMandatoryRemoteConfigLastCheck() {
        // Stores today's date as text from today().
        put("LAST_VERSION_MANDATORY_REMOTE_CONFIG_LAST_CHECK", today());
    }

    public static String getLastUpdatePromptDate() {
        return getString("LAST_UPDATE_PROMPT_DATE", "");
    }

    public static void saveUpdatePromptDate() {
        // Stores today's date as text; getLastUpdatePromptDate returns it, or "" if never saved.
        put("LAST_UPDATE_PROMPT_DATE", today());
    }

    public static String getPendingServerVersion() {
        return getString("PENDING_SERVER_VERSION", "");
    }

    public static void setPendingServerVersion(String value) {
        put("PENDING_SERVER_VERSION", value);
    }

    public static int getMinimumFetchInterval() {
        return getInt("MINIMUM_FETCH_INTERVAL", 0);
    }

    public static void setMinimumFetchInterval(int value) {
        put("MINIMUM_FETCH_INTERVAL", value);
    }

    public static boolean checkPlayStoreInstalled(Context ctx) {
        try {
            // Asks the package manager for the package named here; if it is not installed,
            // NameNotFoundException is thrown and false is returned.
            ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- crash and restart state

    public static boolean isCrashedLastExecution() {
        return getBoolean("CRASHED_LAST_EXECUTION", false);
    }

    public static void setCrashedLastExecution(boolean value) {
        // Committed, so the value is on disk before the call returns.
        write("CRASHED_LAST_EXECUTION", value, true);
    }

    public static long getTimeLastRestart() {
        return getLong("TIME_LAST_RESTART", 0L);
    }

    public static void setTimeLastRestart(long value) {
        // Committed like the other crash and restart values; 0 is returned when unset.
        write("TIME_LAST_RESTART", value, true);
    }

    public static boolean isLottieError() {
        return getBoolean("LOTTIE_ERROR", false);
    }

    public static void setLottieError(boolean value) {
        write("LOTTIE_ERROR", value, true);
    }

    public static void setNotCreateServiceNextLaunch(boolean value) {
        // Committed; false when unset.
        write("NOT_CREATE_SERVICE_NEXT_LAUNCH", value, true);
    }

    public static boolean isNotCreateServiceNextLaunch() {
        return getBoolean("NOT_CREATE_SERVICE_NEXT_LAUNCH", false);
    }

    public static boolean isSimpleNotification() {
        return getBoolean("SIMPLE_NOTIFICATION", false);
    }

    public static void setSimpleNotification() {
        // Only sets the flag to true; nothing here clears it. setMinimalNotification commits a
        // flag with no getter here.
        write("SIMPLE_NOTIFICATION", true, true);
    }

    public static void setMinimalNotification() {
        write("MINIMAL_NOTIFICATION", true, true);
    }

    public static boolean isAppClosedNotificationEnabled() {
        // True when unset, unlike most flags here.
        return getBoolean("APP_CLOSED_NOTIFICATION", true);
    }

    public static void setAppClosedNotificationEnabled(boolean value) {
        put("APP_CLOSED_NOTIFICATION", value);
    }

    public static boolean isSkipSplashOnce() {
        return getBoolean("SKIP_SPLASH_ONCE", false);
    }

    public static void setSkipSplashOnce(boolean value) {
        put("SKIP_SPLASH_ONCE", value);
    }

    public static boolean isSkipBatteryOptimizations() {
        return getBoolean("SKIP_BATTERY_OPTIMIZATIONS", false);
    }

    public static void setSkipBatteryOptimizations(boolean value) {
        put("SKIP_BATTERY_OPTIMIZATIONS", value);
    }

    public static boolean isInstallSecurityProvider() {
        // True when unset.
        return getBoolean("INSTALL_SECURITY_PROVIDER", true);
    }

    public static void setInstallSecurityProvider(boolean value) {
        put("INSTALL_SECURITY_PROVIDER", value);
    }

    // ---------------------------------------------------------------- parents' screen

    public static boolean isListenRemember() {
        return getBoolean("LISTEN_REMEMBER", false);
    }

    public static void setListenRemember(boolean value) {
        put("LISTEN_REMEMBER", value);
    }

    /**
     * Same key as setListenRemember, so isListenRemember reads it.
     */
    public static void setAudioOn(boolean value) {
        setListenRemember(value);
    }

    public static boolean isSpeakRemember() {
        return getBoolean("SPEAK_REMEMBER", false);
    }

    public static void setSpeakRemember(boolean value) {
        put("SPEAK_REMEMBER", value);
    }

    /**
     * Same key as setSpeakRemember.
     */
    public static void setParentAudioOn(boolean value) {
        setSpeakRemember(value);
    }

    public static boolean isAlertRemember() {
        return getBoolean("ALERT_REMEMBER", false);
    }

    /**
     * isSoundAlertEnabled and setSoundAlertOn share "ALERT_REMEMBER" with the remember methods.
     */
    public static boolean isSoundAlertEnabled() {
        return isAlertRemember();
    }

    public static void setAlertRemember(boolean value) {
        put("ALERT_REMEMBER", value);
    }

    public static void setSoundAlertOn(boolean value) {
        setAlertRemember(value);
    }

    public static int getAlertLevel() {
        // 50 when unset; no range is enforced here.
        return getInt("ALERT_LEVEL", 50);
    }

    public static void setAlertLevel(int value) {
        put("ALERT_LEVEL", value);
    }

    public static int getImageDelay() {
        return getInt("IMAGE_DELAY", 0);
    }

    public static void setImageDelay(int value) {
        put("IMAGE_DELAY", value);
    }

    public static int getSpeakerVolume() {
        // Both volumes default to 100 when unset; no range is enforced here.
        return getInt("SPEAKER_VOLUME", 100);
    }

    public static void setSpeakerVolume(int value) {
        put("SPEAKER_VOLUME", value);
    }

    public static int getTalkVolume() {
        return getInt("TALK_VOLUME", 100);
    }

    public static void setTalkVolume(int value) {
        put("TALK_VOLUME", value);
    }

    public static boolean isPasswordRememberEnabled() {
        return getBoolean("PASSWORD_REMEMBER", false);
    }

    public static void setPasswordRememberEnabled(boolean value) {
        put("PASSWORD_REMEMBER", value);
    }

    public static String getPasswordRememberValue() {
        // "" when nothing was stored.
        return getString("PASSWORD_REMEMBER_VALUE", "");
    }

    public static void setPasswordRememberValue(String value) {
        put("PASSWORD_REMEMBER_VALUE", value);
    }

    // Tips and hints that the user turned off.

    public static boolean isAlertTipDisabled() {
        return getBoolean("ALERT_TIP_DISABLED", false);
    }

    public static void setAlertTipDisabled(boolean value) {
        put("ALERT_TIP_DISABLED", value);
    }

    public static boolean isDefaultAlertTipDisabled() {
        return getBoolean("DEFAULT_ALERT_TIP_DISABLED", false);
    }

    public static void setDefaultAlertTipDisabled(boolean value) {
        put("DEFAULT_ALERT_TIP_DISABLED", value);
    }

    public static boolean isFullscreenTipDisabled() {
        return getBoolean("FULLSCREEN_TIP_DISABLED", false);
    }

    public static void setFullscreenTipDisabled(boolean value) {
        put("FULLSCREEN_TIP_DISABLED", value);
    }

    public static boolean isPipTipDisabled() {
        return getBoolean("PIP_TIP_DISABLED", false);
    }

    public static void setPipTipDisabled(boolean value) {
        put("PIP_TIP_DISABLED", value);
    }

    public static boolean isZoomTipDisabled() {
        return getBoolean("ZOOM_TIP_DISABLED", false);
    }

    public static void setZoomTipDisabled(boolean value) {
        put("ZOOM_TIP_DISABLED", value);
    }

    public static boolean isNightFilterTipDisabled() {
        // The key named "NIGHT_VISION_POPUP_INFO_DONT_SHOW_AGAIN" backs this getter and
        // setNightVisionPopupInfoDontShowAgain.
        return getBoolean("NIGHT_VISION_POPUP_INFO_DONT_SHOW_AGAIN", false);
    }

    public static void setNightVisionPopupInfoDontShowAgain(boolean value) {
        put("NIGHT_VISION_POPUP_INFO_DONT_SHOW_AGAIN", value);
    }

    public static boolean isFlashScreenInfoDontShowAgain() {
        return getBoolean("FLASH_SCREEN_INFO_DONT_SHOW_AGAIN", false);
    }

    public static void setFlashScreenInfoDontShowAgain(boolean value) {
        put("FLASH_SCREEN_INFO_DONT_SHOW_AGAIN", value);
    }

    public static boolean isCustomizeLullabyInfoDontShowAgain() {
        return getBoolean("CUSTOMIZE_LULLABY_INFO_DONT_SHOW_AGAIN", false);
    }

    public static void setCustomizeLullabyInfoDontShowAgain(boolean value) {
        put("CUSTOMIZE_LULLABY_INFO_DONT_SHOW_AGAIN", value);
    }

    public static boolean isTutorialShown() {
        // Reads "SHOWED_TUTORIAL_QR_SERVER", the key setShowedTutorialQrServer writes.
        return getBoolean("SHOWED_TUTORIAL_QR_SERVER", false);
    }

    public static void setShowedTutorialQrServer(boolean value) {
        put("SHOWED_TUTORIAL_QR_SERVER", value);
    }

    // ---------------------------------------------------------------- baby's screen

    public static int getBrightness() {
        // 50 when unset; getSeekbarFlashScreen returns the same value.
        return getInt("BRIGHTNESS", 50);
    }

    public static int getSeekbarFlashScreen() {
        return getBrightness();
    }

    public static void setBrightness(int value) {
        put("BRIGHTNESS", value);
    }

    public static boolean isKeepScreenOn() {
        return getBoolean("KEEP_SCREEN_ON", false);
    }

    public static void setKeepScreenOn(boolean value) {
        put("KEEP_SCREEN_ON", value);
    }

    public static boolean isPowerSavingEnabled() {
        return getBoolean("POWER_SAVING", false);
    }

    public static boolean isServerNotUpdatingImage() {
        return getBoolean("SERVER_NOT_UPDATING_IMAGE", false);
    }

    public static boolean isCameraPaused() {
        return getBoolean("CAMERA_PAUSED", false);
    }

    public static void setCameraPaused(boolean value) {
        put("CAMERA_PAUSED", value);
    }

    public static int getLastCameraOpenedId() {
        return getInt("LAST_CAMERA_OPENED_ID", 0);
    }

    public static void setLastCameraOpenedId(int value) {
        put("LAST_CAMERA_OPENED_ID", value);
    }

    public static List<Lullaby> getMusicLullabyList() {
        // Unlike the other lists, this one returns null when unset or unparsable.
        return fromJson(getString("MUSIC_LULLABY_JSON", ""), new TypeToken<ArrayList<Lullaby>>() {});
    }

    public static void setMusicLullabyJson(List<Lullaby> list) {
        // Null removes the key, and the getter then returns null.
        put("MUSIC_LULLABY_JSON", list == null ? null : new Gson().toJson(list));
    }

    public static int getMusicLullabyPosition() {
        // Position and playing time default to 0.
        return getInt("MUSIC_LULLABY_POSITION", 0);
    }

    public static void setMusicLullabyPosition(int value) {
        put("MUSIC_LULLABY_POSITION", value);
    }

    public static int getMusicLullabyPositionPlayingTime() {
        return getInt("MUSIC_LULLABY_POSITION_PLAYING_TIME", 0);
    }

    public static void setMusicLullabyPositionPlayingTime(int value) {
        put("MUSIC_LULLABY_POSITION_PLAYING_TIME", value);
    }

    public static int getTimerMinutes() {
        return getInt("TIMER_MINUTES", 0);
    }

    public static void setTimerMinutes(int value) {
        put("TIMER_MINUTES", value);
    }

    // ---------------------------------------------------------------- ads and consent

    public static boolean isInterstitialAdmobFailedLoad() {
        // False until stored; the setter can clear it.
        return getBoolean("INTERSTITIAL_ADMOB_FAILED_LOAD", false);
    }

    public static void setInterstitialAdmobFailedLoad(boolean value) {
        put("INTERSTITIAL_ADMOB_FAILED_LOAD", value);
    }

    public static boolean isInterstitialAdmobLoadedEver() {
        return getBoolean("INTERSTITIAL_ADMOB_LOADED_EVER", false);
    }

    public static void markInterstitialAdmobLoadedEver() {
        put("INTERSTITIAL_ADMOB_LOADED_EVER", true);
    }

    public static boolean isAppOpenAdmobLoadedEver() {
        return getBoolean(APPOPEN_ADMOB_LOADED_EVER, false);
    }

    public static void markAppOpenAdmobLoadedEver() {
        put(APPOPEN_ADMOB_LOADED_EVER, true);
    }

    public static long getTimeInterstitialShowed() {
        return getLong("TIME_INTERSTITIAL_SHOWED", 0L);
    }

    public static void setTimeInterstitialShowed(long value) {
        put("TIME_INTERSTITIAL_SHOWED", value);
    }

    public static long getTimeInterstitialApplovinShowed() {
        return getLong("TIME_INTERSTITIAL_APPLOVIN_SHOWED", 0L);
    }

    public static void setTimeInterstitialApplovinShowed(long value) {
        put("TIME_INTERSTITIAL_APPLOVIN_SHOWED", value);
    }

    public static long getTimeOpenAppAdShowed() {
        // Written with apply, like every ad timestamp here; 0 when unset.
        return getLong(TIME_OPEN_APP_AD_SHOWED, 0L);
    }

    public static void setTimeOpenAppAdShowed(long value) {
        put(TIME_OPEN_APP_AD_SHOWED, value);
    }

    public static long getTimeInterstitialTryPremiumShowed() {
        // Reads "TIME_REWARDED_OFFER_SHOWED", the key setTimeRewardedOfferShowed writes.
        return getLong("TIME_REWARDED_OFFER_SHOWED", 0L);
    }

    public static void setTimeRewardedOfferShowed(long value) {
        put("TIME_REWARDED_OFFER_SHOWED", value);
    }

    public static long getLastRewardedTime() {
        return getLong("LAST_REWARDED_TIME", 0L);
    }

    public static void setLastRewardedTime(long value) {
        put("LAST_REWARDED_TIME", value);
    }

    public static long getLastAnchoredBannerTime() {
        // Reads "COLLAPSIBLE_BANNER_TIME", the key setCollapsibleBannerTime writes.
        return getLong("COLLAPSIBLE_BANNER_TIME", 0L);
    }

    public static void setCollapsibleBannerTime(long value) {
        put("COLLAPSIBLE_BANNER_TIME", value);
    }

    public static long getLastNativeReviewRequestTime() {
        return getLong("LAST_NATIVE_REVIEW_REQUEST_TIME", 0L);
    }

    public static void setLastNativeReviewRequestTime(long value) {
        put("LAST_NATIVE_REVIEW_REQUEST_TIME", value);
    }

    public static String getPrimaryAdUnitId() {
        // No setter for either ad unit id is here; "" when unset.
        return getString("PRIMARY_AD_UNIT_ID", "");
    }

    public static String getSecondaryAdUnitId() {
        return getString("SECONDARY_AD_UNIT_ID", "");
    }

    public static boolean isUmpTimedOut() {
        return getBoolean("UMP_TIMED_OUT", false);
    }

    public static void setUmpTimedOut(boolean value) {
        put("UMP_TIMED_OUT", value);
    }

    public static long getUserNotAcceptedGdprConsentTime() {
        // -1 means no time was stored.
        return getLong("USER_NOT_ACCEPTED_GDPR_CONSENT_TIME", -1L);
    }

    public static void setUserNotAcceptedGdprConsentTime(long value) {
        put("USER_NOT_ACCEPTED_GDPR_CONSENT_TIME", value);
    }

    // ---------------------------------------------------------------- purchase, premium, licence
    // Every flag here is false until the code's own purchase, restore or reward path stores it.

    /** No code stores a licence, so this stays false. */
    public static boolean isLicensed() {
        return getBoolean("LICENSED", false);
    }

    public static boolean isRappEnabled() {
        return getBoolean("RAPP", false);
    }

    public static void setRapp(boolean value) {
        // Committed, like every purchase value below, so it is on disk before the call returns.
        write("RAPP", value, true);
    }

    public static boolean isRemoveAdsPay() {
        return getBoolean("REMOVE_ADS_PAY", false);
    }

    public static void setRemoveAdsPay(boolean value) {
        write("REMOVE_ADS_PAY", value, true);
    }

    public static boolean isRemoveAdsPayAcknowledged() {
        return getBoolean("REMOVE_ADS_PAY_ACKNOWLEDGED", false);
    }

    public static void setRemoveAdsPayAcknowledged(boolean value) {
        // Committed; false when unset.
        write("REMOVE_ADS_PAY_ACKNOWLEDGED", value, true);
    }


    public static boolean isRemoveAdsPayOtherDevice() {
        return getBoolean("REMOVE_ADS_PAY_OTHER_DEVICE", false);
    }

    public static void setRemoveAdsPayOtherDevice(boolean value) {
        write("REMOVE_ADS_PAY_OTHER_DEVICE", value, true);
    }

    /** A purchase received from the paired device (as PremiumActivator stores it on the baby's side). */
    public static boolean isPurchased() {
        return isRemoveAdsPayOtherDevice();
    }

    public static void setPurchased(boolean value) {
        setRemoveAdsPayOtherDevice(value);
    }

    public static String getRemoveAdsPayOrderId() {
        // "" when no order id was stored.
        return getString("REMOVE_ADS_PAY_ORDER_ID", "");
    }

    public static void setRemoveAdsPayOrderId(String value) {
        write("REMOVE_ADS_PAY_ORDER_ID", value, true);
    }


    public static String getRemoveAdsPayTokenId() {
        return getString("REMOVE_ADS_PAY_TOKEN_ID", "");
    }

    /**
     * getPurchaseToken and setPurchaseToken use the token key under another name.
     */
    public static String getPurchaseToken() {
        return getRemoveAdsPayTokenId();
    }

    public static void setRemoveAdsPayTokenId(String value) {
        write("REMOVE_ADS_PAY_TOKEN_ID", value, true);
    }

    public static void setPurchaseToken(String value) {
        setRemoveAdsPayTokenId(value);
    }

    /** Premium for a while (rewarded ad, or passed on by the paired device): flag, minutes and start. */
    public static boolean isRemoveAdsTemp() {
        return getBoolean("REMOVE_ADS_TEMP", false);
    }

    public static void setRemoveAdsTemp(boolean value) {
        write("REMOVE_ADS_TEMP", value, true);
    }

    /**
     * setTrialActive and setRewarded both set the temporary flag.
     */
    public static void setTrialActive(boolean value) {
        setRemoveAdsTemp(value);
    }

    public static void setRewarded(boolean value) {
        setRemoveAdsTemp(value);
    }


    public static void setTrialMinutes(int minutes) {
        // Committed; read back only through removeAdsTempEnd.
        write("REMOVE_ADS_TEMP_MINUTES", minutes, true);
    }

    public static void setTrialStartTime(long time) {
        write("REMOVE_ADS_TEMP_START", time, true);
    }

    /** Minutes of premium from now. */
    public static void setRemoveAdsTempTime(int minutes) {
        // Minutes first, then start time, both committed; the window then runs from now for that
        // many minutes.
        setTrialMinutes(minutes);
        setTrialStartTime(System.currentTimeMillis());
    }

    public static void setRewardDays(int minutes) {
        // The value is passed on as minutes.
        setRemoveAdsTempTime(minutes);
    }


    private static long removeAdsTempEnd() {
        // The end time in milliseconds: start plus minutes times 60,000. Start T and 30 minutes
        // give T + 1,800,000. The long literal keeps the product from overflowing an int. Both
        // unset give 0.
        return getLong("REMOVE_ADS_TEMP_START", 0L) + getInt("REMOVE_ADS_TEMP_MINUTES", 0) * 60_000L;
    }

    public static boolean isRemoveAdsTempActive() {
        // Compares the clock with the end time only and does not read the flag; with nothing
        // stored the end is 0, so this is false.
        return System.currentTimeMillis() < removeAdsTempEnd();
    }

    public static int getRemoveAdsTempMinutesLeft() {
        // Returns 0 when the flag is off, whatever time remains.
        if (!isRemoveAdsTemp()) return 0;
        long left = removeAdsTempEnd() - System.currentTimeMillis();
        // Rounds up to whole minutes: 61,000 ms left gives 2, 60,000 gives 1, 1 ms gives 1, and a
        // past end gives 0.
        return left <= 0 ? 0 : (int) ((left + 59_999L) / 60_000L);
    }

    /** As the status the baby's side reports (StatusBuilder). */
    public static boolean getPremiumStatus() {
        // Only the paid flags, this device's or the paired device's; temporary premium is not
        // counted.
        return isRemoveAdsPay() || isRemoveAdsPayOtherDevice();
    }








    public static String getPremiumPrice() {
        // "" until setPremiumPrice stores a price text.
        return getString("PREMIUM_PRICE", "");
    }

    public static void setPremiumPrice(String value) {
        put("PREMIUM_PRICE", value);
    }
}
