/*
 * Talks to a UPnP Internet gateway. loadDescription fetches the XML description at location and
 * keeps the first WANIPConnection or WANPPPConnection service type together with its control URL,
 * made absolute. callAction posts a SOAP envelope for a named action to that URL and returns the
 * response elements as a map, and the other public methods each wrap one action. loadDescription
 * must run first: until it finds a service, callAction returns null and the wrappers return false
 * or null. Network calls use 5-second connect and read timeouts and let I/O and parse exceptions
 * propagate.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An Internet gateway found by SsdpGatewayFinder: reads its description from the SSDP location
 * and calls its WANIPConnection (or WANPPPConnection) service over SOAP for the connection
 * status, the external address and the port mappings.
 */
public class UpnpDevice {
    /**
     * Description URL from the SSDP answer; loadDescription does nothing while it is null, and a
     * relative control URL is resolved against it.
     */
    public String location;
    public String searchTarget;
    /**
     * Address of this device on the gateway's network, sent by openPort as the internal client of
     * the mapping.
     */
    public InetAddress localAddress;
    /**
     * These two stay null until loadDescription finds a WAN connection service, and callAction
     * refuses to run without them; serviceType is also the XML namespace and the SOAPAction prefix
     * of each request.
     */
    public String serviceType;
    public String controlUrl;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSearchTarget(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    public String getSearchTarget() {
        return searchTarget;
    }

    public void setLocalAddress(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * Reads the device description and keeps the first WAN connection service and its control URL.
     */
    public void loadDescription() throws Exception {
        if (location == null) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // The stream is closed by try-with-resources and the connection by the finally block, even
        // when parsing throws.
        try (InputStream in = connection.getInputStream()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness localName is the bare element name, so the checks below
            // match serviceType and controlURL whatever prefix the document uses.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, new DefaultHandler() {
                // Name of the element whose text is being read; it is cleared at every end tag, so
                // indentation between elements is never appended to type or control.
                String element;
                final StringBuilder type = new StringBuilder();
                final StringBuilder control = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    element = localName;
                    // Each service element starts with empty buffers, so values from an earlier
                    // service do not carry into the next one.
                    if ("service".equals(localName)) {
                        type.setLength(0);
                        control.setLength(0);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // SAX may deliver one text node in several characters calls, so the pieces are
                    // appended rather than assigned.
                    if ("serviceType".equals(element)) {
                        type.append(ch, start, length);
                    } else if ("controlURL".equals(element)) {
                        control.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    element = null;
                    String serviceName = type.toString().trim();
                    // Only the first service whose type contains WANIPConnection or
                    // WANPPPConnection is kept, because serviceType is no longer null after it; a
                    // service of another type listed earlier is skipped.
                    if ("service".equals(localName) && serviceType == null
                            && (serviceName.contains("WANIPConnection") || serviceName.contains("WANPPPConnection"))) {
                        serviceType = serviceName;
                        controlUrl = control.toString().trim();
                    }
                }
            });
        } finally {
            connection.disconnect();
        }
        if (controlUrl != null && !controlUrl.startsWith("http")) {
            controlUrl = new URL(new URL(location), controlUrl).toString();
        }
    }

    /**
     * Calls a SOAP action of the WAN connection service; returns the response values by element
     * name, or null when the gateway answers with an error.
     */
    public Map<String, String> callAction(String action, Map<String, String> args) throws Exception {
        if (serviceType == null || controlUrl == null) {
            return null;
        }
        // For GetStatusInfo with no arguments, the body is the XML declaration and an Envelope
        // whose Body holds an empty u:GetStatusInfo element in the serviceType namespace.
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\"?>\r\n")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
                .append("<s:Body><u:").append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        // Each argument becomes a child element named after its key, in the map's iteration order;
        // callers pass a LinkedHashMap, so arguments are sent in the order they were put. Values
        // are inserted as they are.
        for (Map.Entry<String, String> arg : args.entrySet()) {
            body.append('<').append(arg.getKey()).append('>').append(arg.getValue()).append("</").append(arg.getKey()).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(controlUrl).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // SOAPAction is the quoted service type, a hash sign and the action name.
            connection.setRequestProperty("SOAPAction", "\"" + serviceType + "#" + action + "\"");
            connection.setRequestProperty("Connection", "close");
            // Closing the output stream completes the request body before the response code is
            // read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
            // Any status other than 200 yields null instead of an exception, and every wrapper
            // treats null as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Map<String, String> values = new HashMap<>();
            try (InputStream in = connection.getInputStream()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // XmlTextHandler fills values from the response, and the wrappers then look up
                // element names such as NewExternalIPAddress.
                factory.newSAXParser().parse(in, new XmlTextHandler(values));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    public boolean isConnected() throws Exception {
        Map<String, String> values = callAction("GetStatusInfo", new LinkedHashMap<>());
        // The status is compared case-insensitively; a failed call or a missing element counts as
        // not connected.
        return values != null && "Connected".equalsIgnoreCase(values.get("NewConnectionStatus"));
    }

    public String getExternalIpAddress() throws Exception {
        Map<String, String> values = callAction("GetExternalIPAddress", new LinkedHashMap<>());
        // Null when the call fails or the response has no such element.
        return values != null ? values.get("NewExternalIPAddress") : null;
    }

    /**
     * Maps the same external and internal port to the given address; true when the gateway accepts.
     */
    public boolean mapPort(int port, String internalAddress, String protocol) throws Exception {
        // External and internal port are the same number: mapPort(8080, a, "TCP") asks the gateway
        // to forward its TCP port 8080 to port 8080 on a. Success means only that the gateway
        // answered with 200.
        Map<String, String> args = new LinkedHashMap<>();
        args.put("NewRemoteHost", "");
        args.put("NewExternalPort", String.valueOf(port));
        args.put("NewProtocol", protocol);
        args.put("NewInternalPort", String.valueOf(port));
        args.put("NewInternalClient", internalAddress);
        args.put("NewEnabled", "1");
        args.put("NewPortMappingDescription", "BabyCam");
        args.put("NewLeaseDuration", "0");
        return callAction("AddPortMapping", args) != null;
    }

    /**
     * Maps the port to this device's address on the gateway's network.
     */
    public boolean openPort(int port, String protocol) throws Exception {
        // Returns false without contacting the gateway when localAddress was never set.
        return localAddress != null && mapPort(port, localAddress.getHostAddress(), protocol);
    }

    /**
     * Removes the gateway's mapping of the external port; true when the gateway accepts.
     */
    public boolean deletePortMapping(int port, String protocol) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("NewRemoteHost", "");
        args.put("NewExternalPort", String.valueOf(port));
        args.put("NewProtocol", protocol);
        return callAction("DeletePortMapping", args) != null;
    }

    /**
     * True when the gateway holds a mapping of the port to the given address.
     */
    public boolean checkPortMapping(int port, String internalAddress, String protocol) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("NewRemoteHost", "");
        args.put("NewExternalPort", String.valueOf(port));
        args.put("NewProtocol", protocol);
        Map<String, String> values = callAction("GetSpecificPortMappingEntry", args);
        // A mapping to another internal client, a failed lookup or a null internalAddress all give
        // false.
        return values != null && internalAddress != null && internalAddress.equals(values.get("NewInternalClient"));
    }
}
