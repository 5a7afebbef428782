/*
 * Static helpers that query Android connectivity and join a WPA network by a path chosen per API
 * level. The queries cover whether a usable network, Wi-Fi, ethernet, cellular, VPN, captive
 * portal or hotspot is present, plus the current SSID and frequency band. Most methods fetch
 * ConnectivityManager or WifiManager from SystemServices and branch on Build.VERSION.SDK_INT. On a
 * Throwable they report to CrashHandler and return a fixed fallback, which is true for some checks
 * and false or empty for others. The two band fields are shared caches, filled on first probe and
 * read by both label methods. connectLegacyWifi polls getCurrentSsid and isVpnActive and can wait
 * about twenty seconds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TransportInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiHelper {

    // null -> not yet probed; Boolean.FALSE once probed-and-denied.
    public static Boolean band5GhzSupported;
    /**
     * Same tri-state cache for 6 GHz; is6GHzSupported also stores FALSE without probing on
     * releases below API 30.
     */
    public static Boolean band6GhzSupported;

    /** Builds a WPA Wi-Fi configuration payload; fields are escaped. */
    public static String buildWifiConfigString(String ssid, String password) {
        // Example: SSID net:1 with password a;b yields WIFI:T:WPA;S:net\:1;P:a\;b;H:false;; and a
        // null field becomes an empty value.
        return "WIFI:T:WPA;S:" + escapeWifiField(ssid) + ";P:" + escapeWifiField(password) + ";H:false;;";
    }

    /**
     * Leans toward reporting connected: a missing ConnectivityManager or any Throwable yields
     * true, and an enabled hotspot counts as connected when there is no active network, no
     * capabilities, or neither checked capability.
     */
    public static boolean isNetworkConnected() {
        try {
            final ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();
            if (connectivityManager == null) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return isWifiApEnabled();
                }
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return isWifiApEnabled();
                }
                return networkCapabilities.hasCapability(12)
                        || networkCapabilities.hasCapability(16)
                        || isWifiApEnabled();
            }
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) || isWifiApEnabled();
        } catch (final Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return true;
    }

    // Returns true only when the legacy path confirmed the connection; on API 29+
    // the request is handed to the system and false is returned.
    public static boolean connectWifi(final Activity context, final String wifiSsid, final String wifiPassword) {
        // The three paths are exclusive: below API 29 it joins directly and reports the outcome,
        // API 29 registers a suggestion, and API 30+ opens the system add-network screen; the
        // latter two only hand the request off.
        if (Build.VERSION.SDK_INT < 29) {
            return connectLegacyWifi(wifiSsid, wifiPassword);
        } else if (Build.VERSION.SDK_INT == 29) {
            addWifiSuggestion(wifiSsid, wifiPassword);
        } else {
            addWifiViaSettings(context, wifiSsid, wifiPassword);
        }
        return false;
    }

    // API 29: wifi suggestion via WifiManager.
    public static void addWifiSuggestion(final String wifiSsid, final String wifiPassword) {
        // The guard repeats the caller's check, so a direct call on any other API level does
        // nothing.
        if (Build.VERSION.SDK_INT == 29) {
            final WifiNetworkSuggestion suggestion = WifiSuggestionFactory.newBuilder()
                    .setSsid(wifiSsid)
                    .setWpa2Passphrase(wifiPassword)
                    .build();
            SystemServices.getWifiManager()
                    .addNetworkSuggestions(new ArrayList<>(Collections.singletonList(suggestion)));
        }
    }

    // API 30+: wifi suggestion via settings intent.
    public static void addWifiViaSettings(final Activity context, final String wifiSsid, final String wifiPassword) {
        if (Build.VERSION.SDK_INT >= 30) {
            final WifiNetworkSuggestion suggestion = WifiSuggestionFactory.newBuilder()
                    .setSsid(wifiSsid)
                    .setWpa2Passphrase(wifiPassword)
                    .build();
            final Intent intent = new Intent("android.settings.WIFI_ADD_NETWORKS");
            intent.putParcelableArrayListExtra("android.provider.extra.WIFI_NETWORK_LIST",
                    new ArrayList<>(Collections.singletonList(suggestion)));
            // Request code 107 lets the activity recognise this result in onActivityResult; the
            // user's choice is not awaited here.
            context.startActivityForResult(intent, 107);
        }
    }

    // Pre-API-29: adds and enables the network, then waits until its SSID is current.
    public static boolean connectLegacyWifi(final String wifiSsid, final String wifiPassword) {
        final WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // SSID and key are wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text values; the search below strips those quotes again before comparing.
        wifiConfiguration.SSID = "\"" + wifiSsid + "\"";
        wifiConfiguration.preSharedKey = "\"" + wifiPassword + "\"";
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        wifiConfiguration.priority = 99999;
        // These fields are bitsets, so each set call adds an allowed option rather than replacing
        // the previous one.
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        final WifiManager wifiManager = SystemServices.getWifiManager();
        // With no WifiManager nothing is attempted and false is returned.
        if (wifiManager != null) {
            // There are at most two rounds; each re-adds the config, re-selects the network and
            // polls again, so a full failure takes about twenty seconds.
            for (int i = 0; i < 2; i++) {
                wifiManager.addNetwork(wifiConfiguration);
                final List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                if (wifiConfigurationList != null) {
                    for (final WifiConfiguration config : wifiConfigurationList) {
                        // Matches the first configured entry whose SSID equals the requested one
                        // once quotes are removed; the break stops after switching to it, and if
                        // none matches only the polling runs.
                        if (config.SSID != null && config.SSID.replace("\"", "").equals(wifiSsid)) {
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(config.networkId, true);
                            wifiManager.reconnect();
                            break;
                        }
                    }
                }
                for (int j = 0; j < 10; j++) {
                    // The SSID is checked once a local address or VPN is present; each iteration
                    // then waits one second, so the new network has about ten seconds to become current.
                    if (isVpnActive()) {
                        // Success needs the SSID from getCurrentSsid, already stripped of quotes,
                        // to equal wifiSsid exactly; its empty fallback never matches a non-empty
                        // SSID.
                        if (wifiSsid.equals(getCurrentSsid())) {
                            return true;
                        }
                    }
                    ThreadPoolHelper.sleepMillis(1000L);
                }
            }
        }
        return false;
    }

    // Escapes field values for the WIFI: payload
    // (backslash first, then the structural chars ; : ,).
    public static String escapeWifiField(final String in) {
        // A null value yields an empty field instead of the text null.
        if (in == null) {
            return "";
        }
        // Backslashes go first so the ones added for ; : and , are not doubled again; example
        // a;b\c becomes a\;b\\c.
        return in.replace("\\", "\\\\")
                .replace(";", "\\;")
                .replace(":", "\\:")
                .replace(",", "\\,");
    }

    /**
     * Derives a label for the connected band from the WifiInfo frequency in MHz, returning empty
     * text when no WifiInfo is available or a probe fails.
     */
    public static String getCurrentBandLabel() {
        try {
            final WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo == null) {
                return "";
            }
            final int freq = wifiInfo.getFrequency();
            // For -1 the label falls back to the highest band the device supports, checking 6 GHz
            // before 5 GHz.
            if (freq == -1) {
                return is6GHzSupported() ? " (6 GHz)" : is5GHzSupported() ? " (5 GHz)" : " (2,4 GHz)";
            }
            // The thresholds 5925 and 4900 MHz split the bands; example 5180 gives (5 GHz), 2437
            // gives (2,4 GHz) and 5955 gives (6 GHz).
            return freq >= 5925 ? " (6 GHz)" : freq >= 4900 ? " (5 GHz)" : " (2,4 GHz)";
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return "";
    }

    /**
     * Lists the supported bands, always starting with 2,4 GHz; example 5 GHz yes and 6 GHz no
     * gives (2,4 GHz / 5 GHz). Both probes fill the shared caches.
     */
    public static String getSupportedBandsLabel() {
        try {
            String label = " (2,4 GHz";
            label = is5GHzSupported() ? label + " / 5 GHz" : label;
            label = is6GHzSupported() ? label + " / 6 GHz" : label;
            label = label + ")";
            return label;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return " (2,4 GHz)";
    }

    /**
     * Returns the SSID without quotes, or empty text for no WifiInfo, a null or empty SSID, or the
     * <unknown ssid> placeholder, so callers can compare with equals directly.
     */
    public static String getCurrentSsid() {
        try {
            final WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo == null) {
                return "";
            }
            String ssid = wifiInfo.getSSID();
            if (ssid == null || ssid.equals("<unknown ssid>") || ssid.isEmpty()) {
                return "";
            }
            // Every double quote is removed, not only the surrounding pair.
            ssid = ssid.replace("\"", "");
            return ssid;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return "";
    }

    /**
     * On API 29+ prefers the WifiInfo attached to the active network's capabilities when they
     * carry transport 1; otherwise, including API 23 to 28, it falls back to
     * WifiManager.getConnectionInfo. Returns null when ConnectivityManager is missing on API 23+,
     * when WifiManager is missing, or when a call throws.
     */
    public static WifiInfo getWifiInfo() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                final ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();
                if (connectivityManager == null) {
                    return null;
                }
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        final TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                        // Transport info of another type falls through to the WifiManager query.
                        if (transportInfo instanceof WifiInfo) {
                            return (WifiInfo) transportInfo;
                        }
                    }
                }
            }
            final WifiManager wifiManager = SystemServices.getWifiManager();
            return wifiManager != null ? wifiManager.getConnectionInfo() : null;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return null;
    }

    /**
     * On API 23+ it checks the active network's transport directly. Older releases map the
     * transport constant onto a legacy NetworkInfo type and accept only a connected active
     * network. Unmapped transports, a missing manager and failures return false.
     */
    public static boolean isTransportConnected(final int transportType) {
        try {
            final ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                final NetworkCapabilities capabilities = connectivityManager
                        .getNetworkCapabilities(connectivityManager.getActiveNetwork());
                return capabilities != null && capabilities.hasTransport(transportType);
            }
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                final int type = networkInfo.getType();
                if (transportType == 1) {
                    return type == 1; // ConnectivityManager.TYPE_WIFI
                } else if (transportType == 3) {
                    return type == 9; // ConnectivityManager.TYPE_ETHERNET
                } else if (transportType == 0) { // TRANSPORT_CELLULAR
                    return type == 0;
                } else if (transportType == 4) { // TRANSPORT_VPN
                    // VPN is the only branch that does not return directly; a non-VPN type drops
                    // through to the final false.
                    if (type == 17) { // ConnectivityManager.TYPE_VPN
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return false;
    }

    public static boolean isCellularConnected() {
        return isTransportConnected(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Answers from the cache when it is set; otherwise it probes WifiManager once and stores the
     * result, so later calls, including the band label methods, skip the probe.
     */
    public static boolean is5GHzSupported() {
        if (band5GhzSupported != null) {
            return band5GhzSupported;
        }
        try {
            final WifiManager wifiManager = SystemServices.getWifiManager();
            // Returning without caching means a later call probes again once a WifiManager is
            // available; the same holds in is6GHzSupported.
            if (wifiManager == null) {
                return false;
            }
            band5GhzSupported = wifiManager.is5GHzBandSupported();
            return band5GhzSupported;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
            // mark resolved+unsupported so a failing probe is not retried on every call
            band5GhzSupported = Boolean.FALSE;
        }
        return false;
    }

    public static boolean is6GHzSupported() {
        if (band6GhzSupported != null) {
            return band6GhzSupported;
        }
        try {
            // Below API 30, is6GHzBandSupported is not called and false is cached, so the probe
            // never runs on those releases.
            if (Build.VERSION.SDK_INT < 30) {
                band6GhzSupported = Boolean.FALSE;
                return false;
            }
            final WifiManager wifiManager = SystemServices.getWifiManager();
            if (wifiManager == null) {
                return false;
            }
            band6GhzSupported = wifiManager.is6GHzBandSupported();
            return band6GhzSupported;
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
            // mark resolved+unsupported so a failing probe is not retried on every call
            band6GhzSupported = Boolean.FALSE;
        }
        return false;
    }

    /**
     * Only API 23+ can report a captive portal; older releases, a missing manager and failures
     * return false.
     */
    public static boolean isCaptivePortal() {
        try {
            final ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
            }
        } catch (final Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return false;
    }

    public static boolean isEthernetConnected() {
        return isTransportConnected(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    public static boolean isVpnConnected() {
        return isTransportConnected(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Flags only a cellular active network whose estimated downstream bandwidth is above 0 and
     * under 2000 kbps; example 1500 gives true, while 2000 or an unreported 0 gives false.
     * Non-cellular networks and releases before API 23 return false.
     */
    public static boolean isLowBandwidth() {
        try {
            final ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    final NetworkCapabilities nw = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (nw != null && nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        final int downKbps = nw.getLinkDownstreamBandwidthKbps();
                        return downKbps > 0 && downKbps < 2000;
                    }
                }
            }
        } catch (Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return false;
    }

    /**
     * Probes hotspot state through hidden WifiManager methods by reflection: first getWifiApState,
     * where state 12 or 13 counts as enabled, then isWifiApEnabled. Failures of either attempt are
     * swallowed without reporting, including a missing WifiManager, and false is returned when
     * both fail.
     */
    @SuppressLint("PrivateApi")
    public static boolean isWifiApEnabled() {
        try {
            final Method method = SystemServices.getWifiManager().getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            final int tmp = (int) method.invoke(SystemServices.getWifiManager());
            return (tmp == 12 || tmp == 13);
        } catch (final Throwable ignore1) {
        }
        try {
            final Method method = SystemServices.getWifiManager().getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (boolean) method.invoke(SystemServices.getWifiManager());
        } catch (final Throwable ignore2) {
        }
        return false;
    }

    /**
     * True when Wi-Fi, ethernet or VPN is the active transport or a hotspot is on; the callees
     * catch their own failures, and true is the fallback for anything that escapes.
     */
    public static boolean isNetworkOrHotspotActive() {
        try {
            return isTransportConnected(NetworkCapabilities.TRANSPORT_WIFI)
                    || isTransportConnected(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || isTransportConnected(NetworkCapabilities.TRANSPORT_VPN)
                    || isWifiApEnabled();
        } catch (final Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return true;
    }

    /**
     * Serves as the legacy connect loop's readiness gate: a non-null local host address from
     * LocalNetworkUtils or a VPN transport is enough.
     */
    public static boolean isVpnActive() {
        return LocalNetworkUtils.getLocalHostAddressString() != null || isVpnConnected();
    }

    /**
     * A missing WifiManager returns false, whereas a throwing call returns true.
     */
    public static boolean isWifiEnabled2() {
        try {
            return SystemServices.getWifiManager() != null && SystemServices.getWifiManager().isWifiEnabled();
        } catch (final Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return true;
    }

    /**
     * Toggling works only below API 29 and returns the result of setWifiEnabled; on API 29 and
     * later nothing is attempted and false is returned.
     */
    public static boolean disableWifi() {
        try {
            if (Build.VERSION.SDK_INT < 29) {
                return SystemServices.getWifiManager() != null && SystemServices.getWifiManager().setWifiEnabled(false);
            }
        } catch (final Throwable ignore) {
            CrashHandler.recordError(ignore);
        }
        return false;
    }

    public static boolean enableWifi() {
        try {
            if (Build.VERSION.SDK_INT < 29) {
                return SystemServices.getWifiManager() != null && SystemServices.getWifiManager().setWifiEnabled(true);
            }
        } catch (final Throwable ignore) {
            // A failure is reported only when it carries a message that does not mention the
            // vendor permission checked here, so failures without a message are not reported
            // either.
            if (ignore.getMessage() != null && !ignore.getMessage().contains("com.mediatek.permission.CTA_ENABLE_WIFI")) {
                CrashHandler.recordError(ignore);
            }
        }
        return false;
    }
}
