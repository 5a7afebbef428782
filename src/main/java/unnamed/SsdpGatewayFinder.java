/*
 * Finds a UPnP internet gateway on the local network with SSDP. discover sends an M-SEARCH for
 * each search target from each usable IPv4 address, one SearchThread per pair, then waits for the
 * threads. Each thread parses replies, loads the device description and stores a device whose
 * search target is in use into devicesByAddress, keyed by local address. findGateway then picks a
 * stored device that reports itself connected, so discover must run first. Writes to the shared
 * map synchronize on it.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SsdpGatewayFinder {
    /**
     * Standard SSDP multicast group and port; the same values are also written into the message
     * and into SearchThread.
     */
    public static final String ssdpAddress = "239.255.255.250";
    public static final int ssdpPort = 1900;
    /**
     * Default targets are the gateway device and its two WAN connection services; a reply counts
     * only if its ST header equals one of the targets in use.
     */
    public static final String[] defaultSearchTargets = new String[]{"urn:schemas-upnp-org:device:InternetGatewayDevice:1", "urn:schemas-upnp-org:service:WANIPConnection:1", "urn:schemas-upnp-org:service:WANPPPConnection:1"};
    public final String[] searchTargets;
    public final Map<InetAddress, UpnpDevice> devicesByAddress = new HashMap<>();
    /**
     * Timeout for each socket.receive call in a SearchThread, in milliseconds.
     */
    public final int timeoutMillis = 9000;

    public SsdpGatewayFinder() {
        this(defaultSearchTargets);
    }

    public SsdpGatewayFinder(String[] searchTargets) {
        this.searchTargets = searchTargets;
    }

    public void discover() {
        try {
            // Only IPv4 addresses are used, since includeIPv4 is true and includeIPv6 is false.
            List<InetAddress> localAddresses = getLocalAddresses(true, false,false);
            List<Thread> threads = new ArrayList<>();
            for (String searchTarget : searchTargets) {
                // MX: 2 lets devices spread their replies over up to two seconds; the blank line
                // ends the HTTP-style message.
                String searchMessage = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nST: " + searchTarget + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n\r\n";
                for (InetAddress address : localAddresses) {
                    // Three targets and two local addresses give six threads, all started before
                    // any join.
                    Thread thread = new SearchThread(address, searchMessage);
                    threads.add(thread);
                    thread.start();
                }
            }
            for (Thread thread : threads) {
                try {
                    // Waiting stops once any thread has stored a device, while other threads run
                    // on until their own match or timeout. With no replies each join waits at most
                    // 10000 ms, longer than a thread's 9000 ms receive timeout.
                    if (!devicesByAddress.isEmpty()) {
                        break;
                    }
                    thread.join(10000L);
                } catch (InterruptedException e) {
                }
            }
        } catch (Throwable th) {
        }
    }

    // With both families requested and IPv4 prioritized, IPv4 addresses are kept ahead of the others.
    public final List<InetAddress> getLocalAddresses(boolean includeIPv4, boolean includeIPv6, boolean prioritizeIPv4) {
        // Example with both families and prioritizeIPv4: one interface has IPv6 a then IPv4 b,
        // another has IPv4 c. a goes to 0 giving [a], b to preferred index 0 giving [b, a], c to
        // index 1 giving [b, c, a]. With one family requested the other is skipped; with neither,
        // every address is kept in enumeration order.
        List<InetAddress> addresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return addresses;
            }
            int preferredInsertIndex = 0;
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                try {

                    // Loopback, point-to-point, virtual and down interfaces are skipped, as is any
                    // interface whose state query throws.
                    if (ni.isLoopback() || ni.isPointToPoint() || ni.isVirtual()) {
                        continue;
                    } else if (!ni.isUp()) {
                        continue;
                    }
                } catch (SocketException e) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                if (addrs == null) {
                    continue;
                }
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    int insertIndex = addresses.size();
                    if (!includeIPv4 || !includeIPv6) {
                        if (includeIPv4 && !(addr instanceof Inet4Address)) {
                            continue;
                        }
                        if (includeIPv6 && !(addr instanceof Inet6Address)) {
                            continue;
                        }
                    } else if (prioritizeIPv4 && (addr instanceof Inet4Address)) {
                        insertIndex = preferredInsertIndex;
                        preferredInsertIndex++;
                    }
                    addresses.add(insertIndex, addr);
                }
            }
            return addresses;
        } catch (SocketException e2) {
            // An enumeration failure returns the list as it stands.
            return addresses;
        }
    }

    /**
     * Iterates in HashMap order, so with several gateways the one returned does not follow
     * interface order. A device whose isConnected throws is skipped, and null means none is
     * connected.
     */
    public UpnpDevice findGateway() {
        for (UpnpDevice device : devicesByAddress.values()) {
            try {
                if (device.isConnected()) {

                    return device;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * One search from one local address: binds an ephemeral UDP port on that address, sends the
     * M-SEARCH and reads replies until one matches or a receive times out.
     */
    public class SearchThread extends Thread {
        public InetAddress localAddress;
        public String searchMessage;

        public SearchThread(InetAddress localAddress, String searchMessage) {
            this.localAddress = localAddress;
            this.searchMessage = searchMessage;
        }

        @Override
        public void run() {
            try {
                try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(localAddress, 0))) {
                    byte[] content = searchMessage.getBytes();
                    DatagramPacket packet = new DatagramPacket(content, content.length);
                    // The multicast group is the default; a setting can point the search elsewhere (tests use
                    // 127.0.0.1, so nothing leaves this machine).
                    packet.setAddress(InetAddress.getByName(System.getProperty("babycam.ssdp.address", ssdpAddress)));
                    packet.setPort(1900);

                    socket.send(packet);
                    // Set after sending, and each receive waits up to timeoutMillis afresh, so a
                    // steady stream of non-matching replies keeps the thread alive past 9 s.
                    socket.setSoTimeout(timeoutMillis);
                    boolean running = true;
                    while (running) {
                        // A reply longer than 1536 bytes is cut to the buffer; the copy below
                        // trims the buffer to the received length.
                        byte[] rbuf = new byte[1536];
                        DatagramPacket r = new DatagramPacket(rbuf, rbuf.length);
                        try {

                            socket.receive(r);
                            byte[] pkt = new byte[r.getLength()];
                            System.arraycopy(r.getData(), 0, pkt, 0, r.getLength());

                            UpnpDevice dev = SsdpGatewayFinder.this.parseResponse(pkt);
                            dev.setLocalAddress(localAddress);
                            // loadDescription runs for every parsed reply, before the target
                            // filter below.
                            dev.loadDescription();
                            // A reply whose ST is not a target in use is ignored, and the thread
                            // waits for the next one.
                            if (Arrays.asList(getSearchTargets(SsdpGatewayFinder.this)).contains(dev.getSearchTarget())) {
                                synchronized (getDevices(SsdpGatewayFinder.this)) {
                                    // Threads for different targets on the same local address
                                    // share one key, so the last match written wins.
                                    getDevices(SsdpGatewayFinder.this).put(localAddress, dev);
                                }
                                running = false;
                            } else {
                                continue;
                            }
                        } catch (SocketTimeoutException e) {
                            running = false;

                        }
                    }
                }
            } catch (Exception ex) {
                // Any other failure, such as a bind, send or parse error, ends this thread after
                // printing the trace; discover only sees that no device was stored.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static accessors through which SearchThread reaches the outer instance's map and targets.
     */
    public static Map getDevices(SsdpGatewayFinder finder) {
        return finder.devicesByAddress;
    }

    public static String[] getSearchTargets(SsdpGatewayFinder finder) {
        return finder.searchTargets;
    }

    public static UpnpDevice parseDeviceResponse(SsdpGatewayFinder finder, byte[] response) {
        return finder.parseResponse(response);
    }

    /**
     * Splits on newlines and splits each header at its first colon, matching names
     * case-insensitively; only LOCATION and ST are kept. Example: "ST: urn:a:b" gives key "ST" and
     * value "urn:a:b", keeping later colons. Status and NOTIFY lines are skipped, and a header
     * with nothing after the colon sets null.
     */
    public final UpnpDevice parseResponse(byte[] resp) {
        UpnpDevice spec = new UpnpDevice();
        String content = new String(resp);
        StringTokenizer st = new StringTokenizer(content, "\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (!line.isEmpty() && !line.startsWith("HTTP/1.")) {
                if (line.startsWith("NOTIFY *")) {
                    continue;
                } else {
                    int idx = line.indexOf(58);
                    String key = line.substring(0, idx);
                    String value = line.length() > key.length() + 1 ? line.substring(key.length() + 1) : null;
                    String key2 = key.trim();
                    String value2 = value != null ? value.trim() : null;
                    if (key2.equalsIgnoreCase("location")) {
                        spec.setLocation(value2);
                    } else if (key2.equalsIgnoreCase("st")) {
                        spec.setSearchTarget(value2);
                    }
                }
            }
        }
        return spec;
    }

}
