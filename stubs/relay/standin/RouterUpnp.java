// A stand-in for a home router's UPnP internet gateway (SSDP discovery and WANIPConnection port mapping), which is not served: it runs on this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers SSDP M-SEARCH requests on 127.0.0.1:1900 (where -Dbabycam.ssdp.address=127.0.0.1
 * sends the app's search) with a description of a WANIPConnection:1 service, and answers its
 * SOAP actions: GetStatusInfo (Connected), GetExternalIPAddress (127.0.0.1), AddPortMapping,
 * GetSpecificPortMappingEntry and DeletePortMapping, keeping the mappings in memory.
 * Run alone: {@code java stubs/relay/standin/RouterUpnp.java}.
 */
public class RouterUpnp {

    static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";

    final DatagramSocket ssdp;
    final HttpServer http;
    final String location;
    /** "TCP 8443" to the internal client it is mapped to. */
    public final Map<String, String> mappings = new ConcurrentHashMap<>();

    public RouterUpnp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        location = "http://127.0.0.1:" + http.getAddress().getPort() + "/rootDesc.xml";
        http.createContext("/rootDesc.xml", ex -> reply(ex, 200, description()));
        http.createContext("/ctl/IPConn", this::control);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1900));
        Thread listener = new Thread(this::listen, "ssdp-standin");
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("router UPnP at " + new RouterUpnp().location);
    }

    void listen() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(text);
                if (!text.startsWith("M-SEARCH") || !st.find()) continue;
                String target = st.group(1);
                if (!target.equals("urn:schemas-upnp-org:device:InternetGatewayDevice:1") && !target.equals(SERVICE)
                        && !target.equals("ssdp:all")) continue;
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nST: " + target + "\r\nUSN: uuid:standin-gateway::" + target
                        + "\r\nEXT:\r\nSERVER: standin UPnP/1.1\r\nLOCATION: " + location + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    static String description() {
        // The SCPDURL and eventSubURL named here have no HTTP context, so they return 404, whereas
        // a router serves both.
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType><friendlyName>Stand-in router</friendlyName>"
                + "<deviceList><device><deviceType>urn:schemas-upnp-org:device:WANDevice:1</deviceType><deviceList><device>"
                + "<deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType><serviceList><service>"
                + "<serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId>"
                + "<controlURL>/ctl/IPConn</controlURL><eventSubURL>/evt/IPConn</eventSubURL><SCPDURL>/WANIPCn.xml</SCPDURL>"
                + "</service></serviceList></device></deviceList></device></deviceList></device></root>";
    }

    void control(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
        String action = soapAction == null ? "" : soapAction.replace("\"", "").substring(soapAction.replace("\"", "").indexOf('#') + 1);
        String key = arg(body, "NewProtocol") + " " + arg(body, "NewExternalPort");
        String values;
        switch (action) {
            case "GetStatusInfo":
                values = "<NewConnectionStatus>Connected</NewConnectionStatus><NewLastConnectionError>ERROR_NONE</NewLastConnectionError><NewUptime>1</NewUptime>";
                break;
            case "GetExternalIPAddress":
                // A fixed loopback address, where a router reports its WAN address.
                values = "<NewExternalIPAddress>127.0.0.1</NewExternalIPAddress>";
                break;
            case "AddPortMapping":
                // Only the internal client is stored. Internal port, lease and description are
                // dropped, and an existing key is overwritten without a conflict fault.
                mappings.put(key, arg(body, "NewInternalClient"));
                values = "";
                break;
            case "DeletePortMapping":
                // Deleting an absent mapping still succeeds, where a router answers fault 714.
                mappings.remove(key);
                values = "";
                break;
            case "GetSpecificPortMappingEntry":
                String client = mappings.get(key);
                if (client == null) {
                    reply(ex, 500, fault(714, "NoSuchEntryInArray"));
                    return;
                }
                values = "<NewInternalPort>" + arg(body, "NewExternalPort") + "</NewInternalPort><NewInternalClient>" + client
                        + "</NewInternalClient><NewEnabled>1</NewEnabled><NewPortMappingDescription>BabyCam</NewPortMappingDescription><NewLeaseDuration>0</NewLeaseDuration>";
                break;
            default:
                reply(ex, 500, fault(401, "Invalid Action"));
                return;
        }
        reply(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + SERVICE + "\">" + values + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>" + text
                + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
    }

    static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
