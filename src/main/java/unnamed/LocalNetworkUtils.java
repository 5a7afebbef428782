/*
 * Static helpers that classify address strings, find this device's own local address, scan the
 * local /24 subnet for a responding server, and check a remote device's version endpoint.
 * getLocalInetAddress tries several lookups in a fixed order and stops at the first non-null
 * result. The two subnet scans submit one task per host .1 to .255 to a thread pool; each task
 * writes only its own slot of a shared Boolean[256] indexed by the last octet. After shutdown and
 * a bounded wait, the lowest marked slot is returned. Most methods catch Throwable, report it to
 * CrashHandler and return false, null or an empty list. checkDeviceStatus and probeBabyCamServer
 * also change the port held through AppUtils.setPort.
 */
package unnamed;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.domain.BabyCamServer;
import com.obmevia.babycam.domain.InfoStatus;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class LocalNetworkUtils {

    /**
     * A null address gives false, because TextUtils.equals matches null only against null.
     */
    public static boolean isLocalHostName(String address){
        try{ return TextUtils.equals(address,"") || TextUtils.equals(address,"localhost");  }
        catch (Throwable t){ CrashHandler.recordError(t); return false; }
    }

    public static boolean isPrivate10Address(String address){
        try{
            // The -1 limit keeps trailing empty fields, so the length check counts every dot in
            // the string.
            String[] cips = AppUtils.normalizeDigits(address).split("\\.", -1);
            if (cips.length < 4) return false;
            if (Integer.parseInt(cips[0]) == 10) return true;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false;
    }

    public static boolean isPrivate172Address(String address){
        try{
            String[] cips = AppUtils.normalizeDigits(address).split("\\.", -1);
            if (cips.length < 4) return false;
            if (Integer.parseInt(cips[0]) == 172 && Integer.parseInt(cips[1]) >= 16 && Integer.parseInt(cips[1]) <= 31) return true;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false;
    }

    /**
     * Requires the first two octets to be exactly 192 and 168; the last two are not parsed.
     */
    public static boolean isPrivate192Address(String address){
        try{
            String[] cips = AppUtils.normalizeDigits(address).split("\\.", -1);
            if (cips.length < 4) return false;
            if (Integer.parseInt(cips[0]) == 192 && Integer.parseInt(cips[1]) == 168) return true;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false;
    }

    /**
     * Any ':' or '/' rejects the string before the IPv4 pattern check, so IPv6 literals and paths
     * give false. A null target throws inside the try, is recorded, and gives false.
     */
    public static Boolean isIpAddressLiteral(String target) {
        try {
            if (target.contains(":") || target.contains("/")) return false;
            return isIpv4Address(target);
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false; }

    /**
     * The task probes one host of fc's subnet. It swaps the last address byte for i, skips the
     * device's own address (alive) and, on a response, sets alives[i]. Because each task writes
     * only index i, concurrent tasks never touch the same slot. The fourth-byte replacement
     * assumes fc holds a 4-byte IPv4 address.
     */
    public static Runnable createProbeTask(final Activity activity, final InetAddress fc, final int i, final Boolean[] alives, final String alive, final int timeoutMillis) {
        return () -> {
            try{
                if (activity.isFinishing()) return;
                if (Thread.interrupted()) return;
                byte[] ip = fc.getAddress();
                // The cast wraps values above 127 to negative bytes, but getByAddress reads the
                // raw bits. For example, i = 200 becomes (byte)-56 and still yields x.y.z.200.
                ip[3] = (byte) i;
                InetAddress testInet = InetAddress.getByAddress(ip);

                String testIp = testInet.getHostAddress();
                if (testIp == null) return;
                // Skips the device's own address, which the caller passes in as alive.
                if (testIp.equals(alive)) return;

                if (ServerDiscovery.probeServer(testIp, AppUtils.getPort(), timeoutMillis) == null) return;

                // When a server UUID is stored, only a host confirmed by isSameServer counts. With
                // no UUID stored, any host that answers the probe is accepted.
                if (AppPreferences.getUuidServer() == null || ServerDiscovery.isSameServer(testIp, AppUtils.getPort())){
                    alives[i] = true;
                }


            }
            catch (Throwable t){ CrashHandler.setCustomValue("position", "" + i);CrashHandler.recordError(t); }
        };
    }

    /**
     * Like createProbeTask, but tied to the AsyncTask's cancellation and reporting hits directly
     * to the activity. Cancellation and interruption are re-checked between each blocking step, so
     * once a server is found the remaining probes stop early. A host is only passed to
     * onServerFound if fetchStatus also returns a non-null status.
     */
    public static Runnable createScanTask(final AsyncTask asyncTask, final InetAddress fc, final int i, final Boolean[] alives, final String alive, final int timeoutMillis, final ClientChooseActivity activity) {
        return () -> {
            try {
                if (asyncTask.isCancelled()) return;
                if (Thread.interrupted()) return;
                byte[] ip = fc.getAddress();
                ip[3] = (byte) i;
                InetAddress testInet = InetAddress.getByAddress(ip);
                String testIp = testInet.getHostAddress();
                if (testIp == null) {
                    return;
                }
                if (testIp.equals(alive)) return;

                if (ServerDiscovery.probeServer(testIp, AppUtils.getPort(), timeoutMillis) == null) return;
                // The flag is set as soon as the probe answers, before the status fetch. So the
                // result loop in scanSubnetForHostTask can still return this host if fetchStatus
                // later fails.
                alives[i] = true;
                if (asyncTask.isCancelled() || Thread.interrupted()) {
                    return;
                }
                InfoStatus status = ServerDiscovery.fetchStatus(testIp, AppUtils.getPort());
                if (status == null) return;
                if (asyncTask.isCancelled() || Thread.interrupted()) {
                    return;
                }
                status.setLocalIP(testIp);
                // Hits are posted to the UI thread, so they run one at a time there.
                activity.runOnUiThread(() -> {
                    try {
                        // The task is cancelled before onServerFound is called. Runnables from
                        // other hosts that run afterwards see isCancelled() and return without
                        // notifying the activity again.
                        if (asyncTask.isCancelled() || Thread.interrupted()) return;
                        asyncTask.cancel(true);
                        activity.onServerFound(testIp);
                        return;
                    } catch (Throwable th) {
                        CrashHandler.setCustomValue("position", "" + i);
                        CrashHandler.recordError(th);
                    }
                });
                return;
            }
            catch (Throwable t){ CrashHandler.setCustomValue("position", "" + i);CrashHandler.recordError(t); }
        };
    }

    /**
     * Scans hosts .1 to .255 of fc's /24 with createProbeTask, waits for the probes, then returns
     * the lowest-numbered host that was marked. It returns null when fc or activity is null, when
     * nothing was found, or on interruption or error. Stops submitting early once the activity is
     * finishing.
     */
    public static String scanSubnetForHost(Activity activity, InetAddress fc, int timeoutMillis) {
        if (fc == null) return null;
        if (activity == null) return null;
        ThreadPoolExecutor threadPoolExecutor = null;
        try {
            // The array has 256 slots, so the last octet indexes it directly (slot 0 is never
            // used). Every slot is pre-filled with FALSE so the later equals(true) check never
            // meets null.
            Boolean[] alives = new Boolean[256];
            Arrays.fill(alives, Boolean.FALSE);
            int threadPoolSize = 255;
            // Core size 0, maximum 255 threads and a SynchronousQueue mean each execute hands the
            // task straight to an idle or new thread and never queues it. The 255 tasks fit within
            // 255 threads. Idle threads exit after timeoutMillis + 1000 ms.
            threadPoolExecutor = new ThreadPoolExecutor(0,
                    threadPoolSize,
                    timeoutMillis + 1000,
                    TimeUnit.MILLISECONDS,
                    new SynchronousQueue(),
                    ThreadPoolHelper.newThreadFactory("BabyCam-IPSearch-"));
            String alive = fc.getHostAddress();
            for (int i = 1; i <= 255; i++) {
                if (activity.isFinishing()) break;

                try {
                    // Before host 125 is submitted, the loop pauses for one probe timeout. By then
                    // the first 124 probes have had a full timeout to finish, so their idle
                    // threads can take later tasks instead of new threads being created.
                    if (i == 125) ThreadPoolHelper.sleepMillis(timeoutMillis);
                    threadPoolExecutor.execute(createProbeTask(activity, fc, i, alives, alive, timeoutMillis));
                }
                catch (OutOfMemoryError t) {
                    // An OutOfMemoryError while submitting sets AppState.alarmScheduled and stops
                    // submission. Tasks already submitted keep running and their results are still
                    // read below.
                    AppState.alarmScheduled = true;
                    CrashHandler.setCustomValue("threadPoolExecutorError", "" + i);CrashHandler.recordError(t);
                    break;
                }
                catch (Throwable t) {CrashHandler.setCustomValue("threadPoolExecutorError", "" + i); CrashHandler.recordError(t); break; }
            }
            // shutdown lets submitted probes finish. The wait is capped at timeoutMillis + 3000
            // ms, and its return value is ignored, so the results are read even if some probes are
            // still running.
            threadPoolExecutor.shutdown();
            threadPoolExecutor.awaitTermination(timeoutMillis + 3000, TimeUnit.MILLISECONDS);
            // The lowest index wins. For example, if .5 and .20 both answered, the method returns
            // x.y.z.5.
            for (int i = 1; i <= 255; i++) {
                if (alives[i].equals(true)) {
                    byte[] ip = fc.getAddress();
                    ip[3] = (byte) i;
                    InetAddress testInet = InetAddress.getByAddress(ip);
                    return testInet.getHostAddress();
                }
            }
            return null;
        }
        catch (InterruptedException e) {
            try{ threadPoolExecutor.shutdown();  threadPoolExecutor.shutdownNow(); }
            catch (Throwable t){ CrashHandler.recordError(t); }
            return null;
        }
        catch (Throwable t){
            CrashHandler.recordError(t);
            if (threadPoolExecutor != null){
                try{ threadPoolExecutor.shutdown();  threadPoolExecutor.shutdownNow(); }
                catch (Throwable t1){ CrashHandler.recordError(t1); }
            }
            return null;
        }
    }

    /**
     * Same scan as scanSubnetForHost, but driven by an AsyncTask and using createScanTask, which
     * also reports a found server to the activity. It has no pause at host 125 and no separate
     * OutOfMemoryError branch. The returned value follows the same lowest-index rule.
     */
    public static String scanSubnetForHostTask(AsyncTask asyncTask, InetAddress fc, int timeoutMillis, ClientChooseActivity activity) {
        if (fc == null) return null;
        ThreadPoolExecutor threadPoolExecutor = null;
        try {
            Boolean[] alives = new Boolean[256];
            Arrays.fill(alives, Boolean.FALSE);
            int threadPoolSize = 255;
            threadPoolExecutor = new ThreadPoolExecutor(0,
                    threadPoolSize,
                    timeoutMillis + 1000,
                    TimeUnit.MILLISECONDS,
                    new SynchronousQueue(),
                    ThreadPoolHelper.newThreadFactory("BabyCam-IPSearch-"));
            if (AppUtils.isChromeOsDevice()){
                try { fc = InetAddress.getByAddress(new byte[]{});}catch (Throwable th){}
            }
            String alive = fc.getHostAddress();
            for (int i = 1; i <= 255; i++) {
                // Once a scan task cancels the AsyncTask on finding a server, no further hosts are
                // submitted.
                if (asyncTask.isCancelled()) break;
                try{ threadPoolExecutor.execute(createScanTask(asyncTask, fc, i, alives, alive, timeoutMillis, activity));  }
                catch (Throwable t) { CrashHandler.setCustomValue("threadPoolExecutorError", "" + i); CrashHandler.recordError(t); break;}
            }
            threadPoolExecutor.shutdown();
            threadPoolExecutor.awaitTermination(timeoutMillis + 3000, TimeUnit.MILLISECONDS);
            // Read after the wait, so a host whose probe answered but whose status fetch failed
            // can still be returned here.
            for (int i = 1; i <= 255; i++) {
                if (alives[i].equals(true)) {
                    byte[] ip = fc.getAddress();
                    ip[3] = (byte) i;
                    InetAddress testInet = InetAddress.getByAddress(ip);
                    return testInet.getHostAddress();
                }
            }
            return null;
        }
        catch (InterruptedException e) {
            try{ threadPoolExecutor.shutdown();  threadPoolExecutor.shutdownNow(); }
            catch (Throwable t){ CrashHandler.recordError(t); }
            return null;
        }
        catch (Throwable t){
            CrashHandler.recordError(t);
            if (threadPoolExecutor != null){
                try{ threadPoolExecutor.shutdown();  threadPoolExecutor.shutdownNow(); }
                catch (Throwable t1){ CrashHandler.recordError(t1); }
            }
            return null;
        }
    }

    /**
     * Joins the WAN list and the interface IPv6 list. Passing them through a HashSet removes
     * duplicates, so the result order does not follow insertion order.
     */
    public static List<String> getLocalAddresses() {
        List<String> ret = new ArrayList<>();
        ret.addAll(getBracketedWanAddresses());
        ret.addAll(getBracketedIpv6Addresses());
        return new ArrayList<>(new HashSet(ret));
    }

    public static List<String> getBracketedWanAddresses() {
        List<String> wans = new ArrayList<>();
        final String wanAddress = AppUtils.fetchUrlSafe(RemoteConfigHelper.getCloudIp(), 5000);
        if (wanAddress != null){
            final String formatted = "[" + wanAddress + "]";
            if (isBracketedIpv6(formatted)) wans.add(formatted);
        }
        return wans;
    }


    /**
     * InetAddress.getByName may do a blocking DNS lookup; any failure returns null.
     */
    public static InetAddress resolveHost(String hostname) {
        if (hostname == null) return null;
        try { return InetAddress.getByName(hostname); }
        catch (Throwable ignored) { return null; }
    }

    /**
     * Returns bracketed, non-link-local, non-loopback IPv6 addresses. On API 23+ they come from
     * the active network's link properties; below that, from every network interface. An error
     * part-way through returns whatever had been collected so far.
     */
    public static List<String> getBracketedIpv6Addresses() {
        List<String> ret = new ArrayList<>();
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Network network = SystemServices.getConnectivityManager().getActiveNetwork();
                if (network != null){
                    LinkProperties linkProperties = SystemServices.getConnectivityManager().getLinkProperties(network);
                    if (linkProperties != null){
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            if (linkAddress.getAddress() instanceof  Inet6Address) {
                                if (!linkAddress.getAddress().isLinkLocalAddress() && !linkAddress.getAddress().isLoopbackAddress()) {
                                    final String formatted = "[" + linkAddress.getAddress().getHostAddress() + "]";
                                    if (isBracketedIpv6(formatted)) ret.add(formatted);
                                }
                            }
                        }
                    }
                }
            }
            else{
                Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                while (nis.hasMoreElements()){
                    NetworkInterface networkInterface = nis.nextElement();
                    Enumeration<InetAddress> inetAddressImages = networkInterface.getInetAddresses();
                    while (inetAddressImages.hasMoreElements()){
                        InetAddress inetAddress = inetAddressImages.nextElement();
                        if (!inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress() ) {
                            if ((inetAddress instanceof Inet6Address)){
                                if (inetAddress.getHostAddress() != null && !inetAddress.getHostAddress().startsWith("")){
                                    // Removes any "%scope" suffix before bracketing. For example,
                                    // "2001:db8::5%wlan0" becomes "[2001:db8::5]".
                                    final String formatted = "[" + inetAddress.getHostAddress().split("%")[0] + "]";
                                    if (isBracketedIpv6(formatted)) ret.add(formatted);
                                }
                            }
                        }
                    }
                }
            }
            return ret;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return ret;
    }

    /**
     * On API 23+, once isEthernetConnected() is true, returns the first IPv4 link address of the
     * active network and records it in CrashHandler. Returns null on lower API levels, when no
     * IPv4 address is found, or on any error.
     */
    public static InetAddress getEthernetLocalAddress() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (WifiHelper.isEthernetConnected()) {
                ConnectivityManager cm = SystemServices.getConnectivityManager();
                if (cm != null){
                    LinkProperties linkProperties = cm.getLinkProperties(cm.getActiveNetwork());
                    if (linkProperties != null){
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            if (linkAddress.getAddress() instanceof Inet4Address) {
                                CrashHandler.setCustomValue("getLocalInetAddressEthernet", linkAddress.getAddress().getHostAddress());
                                return linkAddress.getAddress();
                            }
                        }
                    }
                }
            }
            }
            return null;
        }
        catch (Throwable ignored){ return null; }
    }

    /**
     * Same lookup as getEthernetLocalAddress, but gated on isVpnConnected() and recorded under its
     * own key.
     */
    public static InetAddress getVpnLocalAddress() {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (WifiHelper.isVpnConnected()) {
                ConnectivityManager cm = SystemServices.getConnectivityManager();
                if (cm != null){
                    LinkProperties linkProperties = cm.getLinkProperties(cm.getActiveNetwork());
                    if (linkProperties != null){
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            if (linkAddress.getAddress() instanceof Inet4Address) {
                                CrashHandler.setCustomValue("getLocalInetAddressVPN", linkAddress.getAddress().getHostAddress());
                                return linkAddress.getAddress();
                            }
                        }
                    }
                }
            }
            }
            return null;
        }
        catch (Throwable ignored){ return null; }
    }

    /**
     * Last resort in getLocalInetAddress. Walks interfaces that are up, non-loopback and
     * non-virtual, applies the name filter, and returns the first non-loopback IPv4 address found,
     * recording the interface name with it. Errors are swallowed and give null.
     */
    public static InetAddress getFallbackLocalAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis == null) return null;

            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp()) continue;
                if (ni.isLoopback()) continue;
                if (ni.isVirtual()) continue;

                String name = ni.getName().toLowerCase();
                if (!(name.contains("") ||
                        name.contains("") ||
                        name.contains("") ||
                        name.contains("usb") ||
                        name.contains("rndis") ||
                        name.contains("") ||
                        name.contains("ppp") ||
                        name.contains("") ||
                        name.contains("veth") ||
                        name.contains(""))
                        || name.contains("lte") || name.contains("rmnet") || name.contains("")) continue;

                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress address = addrs.nextElement();
                    if (address.isLoopbackAddress()) continue;
                    if (address instanceof Inet4Address) {
                        CrashHandler.setCustomValue("getLocalInetAddressLastResort", name + " " + address.getHostAddress());
                        return address;
                    }
                }
            }
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * First tries the active network's link properties (API 23+) for a non-loopback IPv4 address.
     * Failing that, it reads WifiManager's integer IP.
     */
    public static InetAddress getActiveLocalAddress() {
        try {
            ConnectivityManager cm = SystemServices.getConnectivityManager();
            if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
                if (lp != null) {
                    for (LinkAddress la : lp.getLinkAddresses()) {
                        java.net.InetAddress address = la.getAddress();
                        if (address instanceof java.net.Inet4Address && !address.isLoopbackAddress()) return address;
                    }
                }
            }

            WifiManager wm = SystemServices.getWifiManager();
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    int ip = wi.getIpAddress();
                    if (ip != 0) {
                        // The int holds the address in little-endian order. For example, ip =
                        // 0x0101A8C0 gives bytes C0, A8, 01, 01, which is 192.168.1.1.
                        byte[] b = new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
                        java.net.InetAddress inetAddress = java.net.InetAddress.getByAddress(b);
                        return inetAddress;
                    }
                }
            }
        } catch (Throwable t) { CrashHandler.recordError(t); }
        return null;
    }

    /**
     * Walks interfaces that are up and returns the first non-loopback IPv4 address that passes
     * either the interface-name check or the address-text check. Returns null if none pass or on
     * error.
     */
    public static InetAddress getInterfaceLocalAddress() {
        try {
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            while (intfs.hasMoreElements()) {
                NetworkInterface networkInterface = intfs.nextElement();
                if (!networkInterface.isUp()) continue;

                if (networkInterface.getName().contains("")) {
                    Enumeration<InetAddress> inetAddressImages = networkInterface.getInetAddresses();
                    while (inetAddressImages.hasMoreElements()) {
                        InetAddress ia = inetAddressImages.nextElement();
                        if (!ia.isLoopbackAddress()) {
                            if (ia instanceof Inet4Address) return ia;
                        }
                    }
                }

                Enumeration<InetAddress> inetAddressImages = networkInterface.getInetAddresses();
                while (inetAddressImages.hasMoreElements()) {
                    InetAddress ia = inetAddressImages.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        if (ia instanceof Inet4Address && ia.getHostAddress() != null && ia.getHostAddress().contains("")) {
                            return ia;
                        }
                    }
                }
            }
        } catch (Throwable t) { CrashHandler.recordError(t); }
        return null;
    }


    /**
     * Returns the text form of getLocalInetAddress(), or null when it finds nothing.
     */
    public static String getLocalHostAddressString() {
        InetAddress localInetAddress = getLocalInetAddress();
        if (localInetAddress != null) {
            return localInetAddress.getHostAddress();
        }
        return null;
    }

    /**
     * Prefers the interface walk and falls back to the connectivity-based lookup chain only when
     * that returns null.
     */
    public static String getLocalIpAddressString() {
        InetAddress interfaceLocalAddress = getInterfaceLocalAddress();
        if (interfaceLocalAddress != null) {
            return interfaceLocalAddress.getHostAddress();
        }

        InetAddress localInetAddress = getLocalInetAddress();
        if (localInetAddress != null) {
            return localInetAddress.getHostAddress();
        }

        return null;
    }

    /**
     * Returns null at once when WifiHelper reports neither a network nor a hotspot as active.
     * Otherwise it tries the lookups in order: active network or Wi-Fi, Ethernet, VPN, then the
     * interface fallback.
     */
    public static InetAddress getLocalInetAddress() {
        if (!WifiHelper.isNetworkOrHotspotActive()) return null;

        InetAddress address = getActiveLocalAddress();
        if (address == null) address = getEthernetLocalAddress();
        if (address == null) address = getVpnLocalAddress();
        if (address == null) address = getFallbackLocalAddress();

        return address;
    }

    public static String buildNameDeviceUrl(String address){
        // Returns the response text fetched from the name-device endpoint, using the current
        // protocol and port, not the URL itself.
        return AppUtils.fetchUrl(AppUtils.getCurrentProtocol() + address + ":" + AppUtils.getPort() + "/api/v1/name-device");
    }

    public static String buildHttpUrl(String address){
        // Returns the response text of a plain-http fetch to the given address.
        return AppUtils.fetchUrl("http://" + address + "");
    }

    public static boolean isLocalNetworkAddress(String address) {
        if (address == null) return false;
        if (isPrivate192Address(address)) return true;
        if (isPrivate172Address(address)) return true;
        if (isPrivate10Address(address)) return true;
        if (isLocalHostName(address)) return true;
        if (isSameSubnet16(AppState.currentNetworkType, address)) return true;
        return false;
    }

    public static boolean isSameSubnet24(String ip1, String ip2) {
        try {
            if (TextUtils.equals(ip1, ip2)) return true;
            if (ip1 == null || ip2 == null) return false;
            String[] ip1split = ip1.split("\\.", -1);
            String[] ip2split = ip2.split("\\.", -1);
            if (ip1split.length < 4 || ip2split.length < 4) return false;
            if (ip1split[0].equals(ip2split[0]) && ip1split[1].equals(ip2split[1]) && ip1split[2].equals(ip2split[2])) return true;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false;
    }


    public static boolean isSameSubnet16(String ip1, String ip2) {
        try{
            if (TextUtils.equals(ip1, ip2)) return true;
            if (ip1 == null || ip2 == null) return false;
            String[] ip1split = ip1.split("\\.", -1);
            String[] ip2split = ip2.split("\\.", -1);
            if (ip1split.length < 4 || ip2split.length < 4) return false;
            if (ip1split[0].equals(ip2split[0]) && ip1split[1].equals(ip2split[1])) return true;
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return false;
    }


    public static boolean probeBabyCamServer(String address, int timeout){
        BabyCamServer ret = ServerDiscovery.probeIp(address, AppPreferences.getPort(), timeout);
        // On success, adopts the port the server reported, which changes the port used by later
        // AppUtils calls.
        if (ret != null){ AppUtils.setPort(ret.getPort()); return true;}
        return false;
    }


    public static boolean isBabyCamWebPortOpen(String address, int timeout){
        // Always probes fixed port 8081, whatever the stored port is.
        return ServerDiscovery.probeServer(address, 8081, timeout) != null;
    }


    /**
     * Tries three endpoints in turn, each with half the timeout: https on 8443, then the current
     * protocol on the caller's port, then http on 6060 (skipped when port is already 6060). So the
     * worst case takes about 1.5 × timeoutMillis. The stored port ends as 8443 or 6060 if one of
     * those answered, otherwise as the caller's port.
     */
    public static ProbeResult checkDeviceStatus(String address, int port, int timeoutMillis){
        String r; boolean secure = false;
        // Set first, so the second attempt builds its URL with the caller's port.
        AppUtils.setPort(port);
        r = AppUtils.httpGet(("https://" + address + ":8443/cgi/version"), timeoutMillis / 2);
        if (r != null) { secure = true; AppUtils.setPort(8443); }
        else{
            r = AppUtils.httpGet(AppUtils.getCurrentProtocol() + address + ":" + AppUtils.getPort() + "/cgi/version",timeoutMillis / 2);
        }

        if (r == null){
            if (port != 6060){
                r = AppUtils.fetchUrlSafe("http://" + address + ":6060/cgi/version", timeoutMillis / 2);
                if (r != null) AppUtils.setPort(6060);
            }
        }

        if (r != null){
            // Accepts only a 4-character version starting with "1.", "2." or "3.". For example,
            // "2.15" passes, while "2.1" or "4.0a" count as a response from something else.
            if (r.length() == 4 && (r.startsWith("2.") || r.startsWith("1.") || r.startsWith("3."))){
                // Keeps 8443 after a secure hit and 6060 after a 6060 hit; otherwise restores the
                // caller's port.
                if (!secure && AppUtils.getPort() != 6060) AppUtils.setPort(port);
                CrashHandler.setCustomValue("deviceServer", r);
                return ProbeResult.OK;
            }
            else return ProbeResult.RESPONSE_BUT_NOT_BABYCAM;
        }
        else{
            // With no response at all, a bracketed IPv6 address gets its own error code.
            if (isBracketedIpv6(address)) return ProbeResult.ERROR_CONNECTING_IPV6;
            return ProbeResult.ERROR_CONNECTING;
        }
    }


    /**
     * Null or empty input gives false. The first check may change the stored port; the version
     * fetch that follows uses the full timeout and the same 4-character version rule as
     * checkDeviceStatus.
     */
    public static boolean isDeviceReachable(String address, int timeoutMillis) throws Throwable {
        if (address == null || address.isEmpty()) return false;
        if (probeBabyCamServer(address, timeoutMillis)) return true;
        String r = AppUtils.fetchUrlTimeout(AppUtils.getCurrentProtocol() + address + ":" + AppUtils.getPort() + "/cgi/version", timeoutMillis);
        if (r == null) return false;
        if (r.length() == 4 && (r.startsWith("2.") || r.startsWith("1.") || r.startsWith("3."))) return true;
        return false;
    }

    public static Boolean isIpv4Address(String ip) {
        try{
            if (ip == null || ip.isEmpty()) return false;
            CharSequence ipdump = AppUtils.normalizeDigits(ip);
            // The whole normalized string must match Android's Patterns.IP_ADDRESS, not just a
            // part of it.
            Matcher matcher = Patterns.IP_ADDRESS.matcher(ipdump);
            if (matcher.matches()) { return true; } else { return false; }
        }
        catch (Throwable t){ CrashHandler.recordError(t); }
        return true;
    }


    public static boolean isBracketedIpv6(String addr) {
        return !TextUtils.isEmpty(addr) && addr.contains(":") && addr.startsWith("[") && addr.endsWith("]");
    }

}
