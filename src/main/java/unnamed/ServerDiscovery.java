/*
 * Reports this device's connectivity to a cloud service and finds a reachable camera server. The
 * fetch methods send this device's internal address, an optional external IPv6 block and a cloud
 * socket URL to an endpoint keyed by uid. They try https first, then http, then a configured cloud
 * IP, and parse the JSON reply. findReachableServer takes such a reply and races probes of
 * internal, external IPv4 and IPv6 addresses on ThreadPoolHelper.executor, then a cloud socket
 * attempt, polling Futures every 50 ms. A found server comes back as a BabyCamServer, where the ip
 * CONNECTION_BY_CLOUD marks a cloud connection.
 */
package unnamed;

import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.DeviceConnectivityStatus;
import com.obmevia.babycam.domain.DeviceConnectivityWebRequest;
import com.obmevia.babycam.domain.DeviceConnectivityWebResponse;
import com.obmevia.babycam.domain.ExternalConnectivity;
import com.obmevia.babycam.domain.InfoStatus;
import com.obmevia.babycam.domain.InfoStatus4G;
import com.obmevia.babycam.domain.InternalConnectivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class ServerDiscovery {

    /**
     * fetchStatus4G clears this flag at the start of each call.
     */
    public static boolean connectFailed = false;
    /** Set when the connectivity status should be fetched again at the next scheduler tick. */
    public static boolean refreshNeeded = false;
    /** The last status fetchStatus4G obtained. */
    public static InfoStatus4G lastStatus4G;

    /**
     * Returns the parsed reply to the PUT, or whatever fromJson2 yields for a null body when all
     * three endpoints give nothing.
     */
    public static DeviceConnectivityWebResponse fetchConnectivity() {
        DeviceConnectivityWebResponse response;
        String body;

        // Ports are remapped per side. A configured 8443 is reported as 8080 internally and 6060
        // externally, 8080 becomes 6060 only on the external side, and any other port such as 9000
        // is reported unchanged on both.
        int port = AppPreferences.getPort();
        int internalPort = port;
        if (internalPort == 8443)
            internalPort = 8080;
        int externalPort = port;
        if (externalPort == 8443)
            externalPort = 6060;
        else if (externalPort == 8080)
            externalPort = 6060;


        // In Wi-Fi Direct mode the internal ip comes from getLocalIpAddressString; otherwise it
        // comes from getLocalHostAddressString.
        InternalConnectivity internal = InternalConnectivity.builder()
                .ip(AppState.isWifiDirect ? LocalNetworkUtils.getLocalIpAddressString() : LocalNetworkUtils.getLocalHostAddressString())
                .port(internalPort)
                .build();

        // The external block is built only when the mobile-data preference is on or no cellular
        // link is active; otherwise external stays null.
        ExternalConnectivity external = (AppPreferences.isConnectionMobileData() || !WifiHelper.isCellularConnected()) ? ExternalConnectivity.builder()
                .ipv6(LocalNetworkUtils.getBracketedIpv6Addresses())
                .port(externalPort)
                .build() : null;

        String url = DeviceSocket.resolveServerUrl();
        // The socket URL is offered under that same condition, and only if /socket.io/status
        // answers on the URL or, failing that, on the URL with every https replaced by http. The
        // URL is checked with 3500 as the first timing argument and the http variant with 1500.
        String cloudConnectionUrl = ((AppPreferences.isConnectionMobileData() || !WifiHelper.isCellularConnected()) &&
                (AppUtils.checkConnectivity(url + "/socket.io/status", 3500, 15_000) ||
                        AppUtils.checkConnectivity(url.replace("https", "http") + "/socket.io/status", 1500, 15_000))) ? url : null;

        DeviceConnectivityWebRequest request = DeviceConnectivityWebRequest.builder()
                .internal(internal)
                .external(external)
                .cloudConnectionUrl(cloudConnectionUrl)
                .build();

        // {uuid} in the configured path becomes this device's uid. The https URL is tried first,
        // each call passing 15000.
        String urlServerConnectivity = RemoteConfigHelper.getCloudUrl() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid());
        body = AppUtils.putJsonSafe(urlServerConnectivity, 15_000, request);

        // A null body triggers a retry on the same URL with https replaced by http.
        if (body == null) {
            body = AppUtils.putJsonSafe(urlServerConnectivity.replace("https", "http"), 15_000, request);
        }

        // The cloud IP base is the last resort and is skipped when it is empty or null.
        if (body == null && !TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
            body = AppUtils.putJsonSafe(RemoteConfigHelper.getCloudIp() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid()), 15_000, request);
        }

        // markCloudResponseEver runs only when one of the three attempts returned a body.
        if (body != null)
            AppPreferences.markCloudResponseEver();

        response = AppUtils.fromJson2(body, DeviceConnectivityWebResponse.class);

        return response;
    }

    /**
     * Uses the same request and fallback chain as fetchConnectivity but never sends an external
     * block, and only 8443 is remapped, to 8080.
     */
    public static DeviceConnectivityWebResponse fetchConnectivityWithoutExternal() {
        DeviceConnectivityWebResponse response;
        String body;

        int internalPort = AppPreferences.getPort();
        if (internalPort == 8443)
            internalPort = 8080;

        InternalConnectivity internal = InternalConnectivity.builder()
                .ip(AppState.isWifiDirect ? LocalNetworkUtils.getLocalIpAddressString() : LocalNetworkUtils.getLocalHostAddressString())
                .port(internalPort)
                .build();


        String url = DeviceSocket.resolveServerUrl();
        String cloudConnectionUrl = ((AppPreferences.isConnectionMobileData() || !WifiHelper.isCellularConnected()) &&
                (AppUtils.checkConnectivity(url + "/socket.io/status", 3500, 15_000) ||
                        AppUtils.checkConnectivity(url.replace("https", "http") + "/socket.io/status", 1500, 15_000))) ? url : null;

        DeviceConnectivityWebRequest request = DeviceConnectivityWebRequest.builder()
                .internal(internal)
                .cloudConnectionUrl(cloudConnectionUrl)
                .build();

        String urlServerConnectivity = RemoteConfigHelper.getCloudUrl() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid());
        body = AppUtils.putJsonSafe(urlServerConnectivity, 15_000, request);

        if (body == null) {
            body = AppUtils.putJsonSafe(urlServerConnectivity.replace("https", "http"), 15_000, request);
        }

        if (body == null && !TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
            body = AppUtils.putJsonSafe(RemoteConfigHelper.getCloudIp() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid()), 15_000, request);
        }

        if (body != null)
            AppPreferences.markCloudResponseEver();

        response = AppUtils.fromJson2(body, DeviceConnectivityWebResponse.class);

        return response;
    }

    /**
     * Sends DELETE to the same endpoint keyed by uid. The http variant is tried only when https
     * returns null, the cloud IP only when both do, and the outcome is discarded.
     */
    public static void notifyCloud() {
        String url = RemoteConfigHelper.getCloudUrl() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid());
        if (AppUtils.deleteSafe(url, 7000) == null) {
            if (AppUtils.deleteSafe(url.replace("https", "http"), 7000) == null) {
                if (!TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
                    AppUtils.deleteSafe(RemoteConfigHelper.getCloudIp() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", AppPreferences.getUid()), 7000);
                }
            }
        }

    }

    /**
     * Looks up the connectivity record stored for the uuidServer value saved in preferences.
     */
    public static DeviceConnectivityWebResponse getConnectivity() {
        return fetchConnectivityForUuid(AppPreferences.getUuidServer());
    }

    /**
     * GETs the record of any uuid with the same https, http and cloud-IP fallback, passing the
     * argument pairs 3000/5000, 1500/5000 and 5000/5000.
     */
    public static DeviceConnectivityWebResponse fetchConnectivityForUuid(String uuid) {
        String url = RemoteConfigHelper.getCloudUrl() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", uuid);
        String body;
        body = AppUtils.fetchUrlWithTimeoutsSafe(url, 3000, 5000);
        if (body == null) {
            body = AppUtils.fetchUrlWithTimeoutsSafe(url.replace("https", "http"), 1500, 5000);
        }
        if (body == null && !TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
            body = AppUtils.fetchUrlWithTimeoutsSafe(RemoteConfigHelper.getCloudIp() + RemoteConfigHelper.getCloudServiceDeviceConnectivity().replace("{uuid}", uuid), 5000, 5000);
        }
        DeviceConnectivityWebResponse response = AppUtils.fromJson2(body, DeviceConnectivityWebResponse.class);

        // AppState.lastError receives the reply's cloud connection URL, or null when parsing
        // produced no response.
        AppState.lastError = response != null ? response.getCloudConnectionUrl() : null;
        return response;
    }

    /**
     * Accepts a host only if /cgi/version returns exactly four characters starting with 1., 2. or
     * 3. For example, "2.15" passes, while "2.1" and "4.00" fail.
     */
    public static BabyCamServer probeServer(String ip, int port, int timeout) {
        if (ip != null && !ip.isEmpty()) {
            String url = AppUtils.getProtocol(port) + ip + ":" + port + "/cgi/version";
            String body = AppUtils.fetchUrlSafe(url, timeout);
            if (body != null && body.length() == 4 &&
                    (body.startsWith("2.") || body.startsWith("1.") || body.startsWith("3."))) {
                // The accepted version text is kept as crash metadata under deviceServer.
                CrashHandler.setCustomValue("deviceServer", body);
                return BabyCamServer.builder().ip(ip).port(port).build();
            }
        }
        return null;
    }

    /**
     * True only when the fast status endpoint answers, parses, and reports the uuidServer saved in
     * preferences.
     */
    public static boolean isSameServer(String ip, int port) {
        if (ip != null && !ip.isEmpty()) {
            String url = AppUtils.getProtocol(port) + ip + ":" + port + "/api/v1/status?fast=true";
            String body = AppUtils.fetchUrlSafe(url, 5000);
            if (body != null) {
                InfoStatus infoStatus = AppUtils.fromJson2(body, InfoStatus.class);
                return infoStatus != null && infoStatus.getUuidServer().equals(AppPreferences.getUuidServer());
            }
        }
        return false;
    }

    /**
     * Sends the same request as isSameServer and returns the parsed InfoStatus. An empty or null
     * ip, or a request that returns no body, gives null.
     */
    public static InfoStatus fetchStatus(String ip, int port) {
        if (ip != null && !ip.isEmpty()) {
            String url = AppUtils.getProtocol(port) + ip + ":" + port + "/api/v1/status?fast=true";
            String body = AppUtils.fetchUrlSafe(url, 5000);

            return body != null ? AppUtils.fromJson2(body, InfoStatus.class) : null;
        }
        return null;
    }


    public static BabyCamServer probeIp(String ip, int port, int timeout) {
        try {
            // Empty values, the literal "null" and the cloud marker from probeCloud are rejected
            // before any request is made.
            if (ip == null || ip.isEmpty() || "null".equals(ip) || "CONNECTION_BY_CLOUD".equals(ip)) {
                return null;
            }

            Future<BabyCamServer> f1 = ThreadPoolHelper.executor.submit(() -> probeServer(ip, port, timeout));

            Future<BabyCamServer> f2 = null;
            // A second probe on 6060 runs in parallel unless the requested port is already 6060 or
            // 8443.
            if (port != 6060 && port != 8443) {
                f2 = ThreadPoolHelper.executor.submit(() -> probeServer(ip, 6060, timeout));
            }

            // Polls every 50 ms until either probe has a server or both have finished. A null f2
            // counts as finished, and f1 wins when both succeed.
            while (!hasServerFound(f1, f2) && !allDone(f1, f2)) {
                ThreadPoolHelper.sleepMillis(50);
            }
            return firstServer(f1, f2);

        } catch (Throwable thr) {
            // Any failure, including a submission the executor rejects, yields null.
            return null;
        }

    }

    /**
     * Probes every address concurrently on one port and returns the first success in list order.
     * An empty list returns null at once, because allDone is immediately true.
     */
    public static BabyCamServer probeIps(List<String> ips, int port, int timeout) {
        try {
            List<Future<BabyCamServer>> futures = new ArrayList<>();
            for (String ip : ips) {
                futures.add(ThreadPoolHelper.executor.submit(() -> probeServer(ip, port, timeout)));
            }

            while (!hasServerFound(futures) && !allDone(futures)) {
                ThreadPoolHelper.sleepMillis(50);
            }
            return firstServer(futures);

        } catch (Throwable thr) {
            return null;
        }

    }

    /**
     * A null future never counts as found.
     */
    public static boolean hasServerFound(List<Future<BabyCamServer>> servers) {
        for (Future<BabyCamServer> f : servers) {
            if (isServerReady(f)) return true;
        }
        return false;
    }

    @SafeVarargs
    public static boolean hasServerFound(Future<BabyCamServer>... servers) {
        for (Future<BabyCamServer> f : servers) {
            if (isServerReady(f)) return true;
        }
        return false;
    }

    /**
     * Null entries count as finished, so a probe that was never started cannot hold up a wait
     * loop.
     */
    public static boolean allDone(List<Future<BabyCamServer>> futures) {
        for (Future<BabyCamServer> f : futures) {
            if (f != null && !f.isDone()) return false;
        }
        return true;
    }

    @SafeVarargs
    public static boolean allDone(Future<BabyCamServer>... futures) {
        for (Future<BabyCamServer> f : futures) {
            if (f != null && !f.isDone()) return false;
        }
        return true;
    }

    /**
     * Never blocks, because get runs only after isDone. A probe that threw or was cancelled counts
     * as not ready.
     */
    public static boolean isServerReady(Future<BabyCamServer> f) {
        try {
            return f != null && f.isDone() && f.get() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Scans in argument order, so earlier futures win when several have succeeded.
     */
    public static BabyCamServer firstServer(List<Future<BabyCamServer>> futures) {
        try {
            for (Future<BabyCamServer> f : futures) {
                if (isServerReady(f)) return f.get();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @SafeVarargs
    public static BabyCamServer firstServer(Future<BabyCamServer>... futures) {
        try {
            for (Future<BabyCamServer> f : futures) {
                if (isServerReady(f)) return f.get();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * On a reply, builds an InfoStatus4G from its external section, the locally computed network
     * and the cloud URL, and caches it in lastStatus4G. On failure it returns null and leaves the
     * cached value as it was.
     */
    public static InfoStatus4G fetchStatus4G(boolean reportCantConnect) {
        connectFailed = false;

        InfoStatus4G.Network network = InfoStatus4G.calculateNetwork();
        InfoStatus4G result = null;


        DeviceConnectivityWebResponse con = fetchConnectivity();
        if (con != null) {
            // A missing external section is replaced by an empty built object, so the getters
            // below read its default values instead of failing on null.
            ExternalConnectivity external = con.getExternal() != null ? con.getExternal() : ExternalConnectivity.builder().build();
            result = InfoStatus4G.builder()
                    .ipv4Status(external.getIpv4Status())
                    .ipv4(external.getIpv4())
                    .ipv6Status(external.getIpv6Status())
                    .ipv6(external.getIpv6())
                    .network(network)
                    .port(external.getPort())
                    .cloudConnectionUrl(con.getCloudConnectionUrl())
                    .build();
            lastStatus4G = result;

        } else {
            // The cantConnectAWS event fires only when reporting is requested, a VPN or cellular
            // link is active, the access point is off, and a_listExceptions does not already name
            // it.
            if (reportCantConnect && (WifiHelper.isVpnActive() || WifiHelper.isCellularConnected()) && !WifiHelper.isWifiApEnabled()) {
                if (!CrashHandler.getCustomValue("a_listExceptions").contains("cantConnectAWS"))
                    UtilsFirebaseEvent.cantConnectAWS();

            }
        }
        return result;
    }


    public static BabyCamServer findReachableServer(DeviceConnectivityWebResponse con, int timeout) {
        // A null reply, or any exception thrown below, gives null.
        if (con == null) return null;

        try {
            // ------------------------------
            // PASSO 1:
            // 1. tenta conectar interno com default port (8443)
            // -----------------------------------------
            Future<BabyCamServer> internalCache = null;
            // Internal probes are skipped while a cellular link is active. For other ports,
            // probeIp also adds its own 6060 probe.
            if (con.getInternal() != null && !WifiHelper.isCellularConnected()) {
                internalCache = ThreadPoolHelper.executor.submit(() -> probeIp(con.getInternal().getIp(), 8443, timeout));
            }

            // 2. tenta conectar interno com a porta do device
            Future<BabyCamServer> internalDefaultPort = null;
            if (con.getInternal() != null && !WifiHelper.isCellularConnected()) {
                internalDefaultPort = ThreadPoolHelper.executor.submit(() -> probeIp(con.getInternal().getIp(), con.getInternal().getPort(), timeout));
            }

            // Espera ligeira pelo paralelo interno
            int attempts = 0;
            if (internalCache != null || internalDefaultPort != null) {
                // Waits at most 40 ticks of 50 ms, about 2 s. The 8443 probe is taken as soon as
                // it succeeds, but the device-port probe is checked only when attempts is 20,
                // about 1 s in. A later success there is picked up by the next stage.
                while (attempts < 40) {
                    if (isServerReady(internalCache)) {
                        return internalCache.get();
                    }
                    if (attempts > 0 && attempts % 20 == 0 && isServerReady(internalDefaultPort)) {
                        return internalDefaultPort.get();
                    }
                    if (allDone(internalCache, internalDefaultPort)) break;
                    ThreadPoolHelper.sleepMillis(50);

                    attempts++;
                }
            }

            // ------------------------------
            // PASSO 2: probe externo (ipv4/ipv6)
            // ------------------------------
            // 1. tentar conectar com externo ipv4, com default port (8443)
            // 2. tentar ipV6
            Future<BabyCamServer> cacheIpv4DefaultPort = null;
            // External probes start only for address families the reply marks OPEN. IPv6 holds a
            // list of addresses, probed through probeIps.
            if (con.getExternal() != null && DeviceConnectivityStatus.OPEN.equals(con.getExternal().getIpv4Status())) {
                cacheIpv4DefaultPort = ThreadPoolHelper.executor.submit(() -> probeIp(con.getExternal().getIpv4(), 8443, timeout));
            }

            Future<BabyCamServer> cacheIpv6DefaultPort = null;
            if (con.getExternal() != null && DeviceConnectivityStatus.OPEN.equals(con.getExternal().getIpv6Status())) {
                cacheIpv6DefaultPort = ThreadPoolHelper.executor.submit(() -> probeIps(con.getExternal().getIpv6(), 8443, timeout));
            }

            // 3. tenta ip externo (ipv4) com a porta do device
            // 4. tenta os ipV6 do device com a porta do device
            Future<BabyCamServer> externalIpv4Port = null;
            if (con.getExternal() != null && DeviceConnectivityStatus.OPEN.equals(con.getExternal().getIpv4Status())) {
                externalIpv4Port = ThreadPoolHelper.executor.submit(() -> probeIp(con.getExternal().getIpv4(), con.getExternal().getPort(), timeout));
            }

            Future<BabyCamServer> externalIpv6Port = null;
            if (con.getExternal() != null && DeviceConnectivityStatus.OPEN.equals(con.getExternal().getIpv6Status())) {
                externalIpv6Port = ThreadPoolHelper.executor.submit(() -> probeIps(con.getExternal().getIpv6(), con.getExternal().getPort(), timeout));
            }

            // Espera ligeira pelo paralelo externo
            attempts = 0;
            // Each tick rechecks both internal probes, then the external 8443 probes. The external
            // device-port probes are taken only on tick 20, and the loop ends after 40 ticks or
            // once all six probes are done.
            if (cacheIpv4DefaultPort != null || cacheIpv6DefaultPort != null || externalIpv4Port != null || externalIpv6Port != null) {
                while (attempts < 40) {
                    if (isServerReady(internalCache)) {
                        return internalCache.get();
                    }
                    if (isServerReady(internalDefaultPort)) {
                        return internalDefaultPort.get();
                    }
                    if (isServerReady(cacheIpv4DefaultPort)) {
                        return cacheIpv4DefaultPort.get();
                    }
                    if (isServerReady(cacheIpv6DefaultPort)) {
                        return cacheIpv6DefaultPort.get();
                    }
                    if (attempts > 0 && attempts % 20 == 0 && isServerReady(externalIpv4Port)) {
                        return externalIpv4Port.get();
                    } else if (attempts > 0 && attempts % 20 == 0 && isServerReady(externalIpv6Port)) {
                        return externalIpv6Port.get();
                    } else if (allDone(internalCache, internalDefaultPort, cacheIpv4DefaultPort, cacheIpv6DefaultPort, externalIpv4Port, externalIpv6Port))
                        break;
                    ThreadPoolHelper.sleepMillis(50);

                    attempts++;
                }
            }


            // ------------------------------
            // PASSO 3: ligação através do cloud
            // ------------------------------
            Future<BabyCamServer> cloud = ThreadPoolHelper.executor.submit(() -> ServerDiscovery.probeCloud(timeout));

            // ------------------------------
            // PASSO 4: espera e escolhe o primeiro disponível
            // ------------------------------
            attempts = 0;
            // The cloud probe always starts once the earlier stages return nothing. This loop
            // waits timeout/50 ticks, for example 40 ticks for a timeout of 2000, and stops early
            // when all probes are done or any non-cloud probe has a server.
            while (attempts < (timeout / 50)) { //espera o mesmo numero de milisegundos do timeout
                if (allDone(internalCache, internalDefaultPort, cacheIpv4DefaultPort, externalIpv4Port, cacheIpv6DefaultPort, externalIpv6Port, cloud) ||
                        hasServerFound(internalCache, internalDefaultPort, cacheIpv4DefaultPort, externalIpv4Port, cacheIpv6DefaultPort, externalIpv6Port))
                    break;
                ThreadPoolHelper.sleepMillis(50);

                attempts++;
            }

            // Priority runs internal 8443, internal device port, IPv4 8443, IPv4 device port, IPv6
            // 8443, IPv6 device port, then cloud. A cloud probe still running when the wait ends
            // is not awaited, so null can come back.
            return firstServer(internalCache, internalDefaultPort, cacheIpv4DefaultPort, externalIpv4Port, cacheIpv6DefaultPort, externalIpv6Port, cloud);

        } catch (Throwable thr) {
            return null;
        }
    }

    /**
     * Drops the current socket connection first. A successful attempt is reported as ip
     * CONNECTION_BY_CLOUD with port 0, the marker that probeIp rejects and that ZoomController
     * routes through the socket.
     */
    public static BabyCamServer probeCloud(int timeout) {
        BabyCamServer result = null;
        SocketManager.disconnect();
        if (SocketManager.onIsAlreadyConnected(timeout)) {
            result = BabyCamServer.builder().ip("CONNECTION_BY_CLOUD").port(0).build();
        }
        return result;
    }

}
