// A stand-in for the maker's cloud relay (its REST service and its socket.io relay), which is not served: it runs on this machine.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The cloud relay the app talks to, on a loopback port: the REST calls ({@code /url},
 * {@code /socket.io/status}, {@code /babycam/api/device/connectivity/{uuid}}) and a socket.io
 * relay (Engine.IO 4 long-polling, Socket.IO 5 packets, binary attachments) that passes the
 * events of the baby side ({@code DeviceSocket}) and the parent side ({@code SocketController},
 * {@code SocketManager}) to each other by the ids they register with ({@code registerDevice}).
 * Point the app at it with {@code -Dbabycam.cloud.url=http://127.0.0.1:PORT}.
 * Run alone: {@code java -cp gson.jar stubs/relay/standin/CloudRelay.java [port]}.
 */
public class CloudRelay {

    static final char SEP = 0x1e;

    final HttpServer http;
    final String base;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> connectivity = new ConcurrentHashMap<>();

    /** One socket.io client: its outgoing queue, the ids it registered and the device it targets. */
    static class Session {
        final String sid = UUID.randomUUID().toString();
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        final List<String> ids = new CopyOnWriteArrayList<>();
        volatile String target;
        JsonArray pendingEvent;
        List<byte[]> attachments = new ArrayList<>();
        int attachmentsLeft;
    }

    public CloudRelay(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        for (Session s : sessions.values()) s.out.offer("1");
    }

    public static void main(String[] args) throws IOException {
        CloudRelay relay = new CloudRelay(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("cloud relay on " + relay.getBaseUrl());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/socket.io/status")) {
                reply(ex, 204, null);
            } else if (path.startsWith("/socket.io")) {
                engineIo(ex, method);
            } else if (path.equals("/url")) {
                JsonObject url = new JsonObject();
                url.addProperty("url", base);
                reply(ex, 200, url.toString());
            } else if (path.startsWith("/babycam/api/device/connectivity/")) {
                String uuid = path.substring(path.lastIndexOf('/') + 1);
                if (method.equals("PUT")) {
                    JsonObject request = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject response = new JsonObject();
                    if (request.has("internal")) response.add("internal", request.get("internal"));
                    JsonObject external = new JsonObject();
                    external.addProperty("ipv4", ex.getRemoteAddress().getAddress().getHostAddress());
                    // The relay does not probe the device's ports from outside.
                    external.addProperty("ipv4Status", "CLOSE");
                    external.addProperty("ipv6Status", "CLOSE");
                    external.add("ipv6", new JsonArray());
                    JsonObject requested = request.has("external") && request.get("external").isJsonObject() ? request.getAsJsonObject("external") : null;
                    external.addProperty("port", requested != null && requested.has("port") ? requested.get("port").getAsInt() : 0);
                    response.add("external", external);
                    if (request.has("cloudConnectionUrl")) response.add("cloudConnectionUrl", request.get("cloudConnectionUrl"));
                    connectivity.put(uuid, response.toString());
                    reply(ex, 200, response.toString());
                } else if (method.equals("DELETE")) {
                    connectivity.remove(uuid);
                    reply(ex, 200, "");
                } else {
                    String body = connectivity.get(uuid);
                    reply(ex, body != null ? 200 : 404, body != null ? body : "");
                }
            } else {
                reply(ex, 404, "");
            }
        } catch (Throwable t) {
            reply(ex, 500, "");
        }
    }

    // ---- Engine.IO 4, polling transport ----

    void engineIo(HttpExchange ex, String method) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        String sid = param(query, "sid");
        if (sid == null) {
            Session s = new Session();
            sessions.put(s.sid, s);
            // The open packet offers no upgrades, so clients stay on HTTP long-polling; a standard
            // Engine.IO server would normally offer a websocket upgrade here. The advertised
            // maxPayload is not enforced when POST bodies are read.
            reply(ex, 200, "0{\"sid\":\"" + s.sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,\"maxPayload\":10000000}");
            return;
        }
        Session s = sessions.get(sid);
        if (s == null) {
            reply(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
            return;
        }
        if (method.equals("POST")) {
            String body = new String(read(ex), StandardCharsets.UTF_8);
            for (String packet : body.split(String.valueOf(SEP))) {
                onEnginePacket(s, packet);
            }
            reply(ex, 200, "ok");
        } else {
            // A standard Engine.IO 4 server sends a ping every pingInterval and closes a session
            // whose pong does not arrive within pingTimeout. Here a ping ("2") goes out only when
            // a poll has waited 20 seconds with nothing queued, and no session is ever closed for
            // a missing pong.
            String first = s.out.poll(20, TimeUnit.SECONDS);
            StringBuilder payload = new StringBuilder(first != null ? first : "2");
            String more;
            while ((more = s.out.poll()) != null) payload.append(SEP).append(more);
            reply(ex, 200, payload.toString());
            if (payload.toString().equals("1")) sessions.remove(sid);
        }
    }

    void onEnginePacket(Session s, String packet) {
        if (packet.isEmpty()) return;
        if (packet.charAt(0) == 'b') {
            s.attachments.add(Base64.getMimeDecoder().decode(packet.substring(1)));
            if (--s.attachmentsLeft == 0 && s.pendingEvent != null) {
                JsonArray event = s.pendingEvent;
                s.pendingEvent = null;
                List<Object> args = new ArrayList<>();
                for (int i = 1; i < event.size(); i++) args.add(unplace(event.get(i), s.attachments));
                onEvent(s, event.get(0).getAsString(), args);
            }
            return;
        }
        switch (packet.charAt(0)) {
            case '1':
                drop(s);
                break;
            case '4':
                onSocketIoPacket(s, packet.substring(1));
                break;
            default:
                // 3 (pong) and 6 (noop) need no answer.
                break;
        }
    }

    // ---- Socket.IO 5 packets ----

    void onSocketIoPacket(Session s, String p) {
        char type = p.charAt(0);
        if (type == '0') {
            // The connect reply always uses the main namespace, even if the client connected to a
            // named one; a standard Socket.IO server answers in the namespace that was asked for.
            s.out.offer("40{\"sid\":\"" + UUID.randomUUID() + "\"}");
        } else if (type == '1') {
            drop(s);
        } else if (type == '2' || type == '5') {
            int i = 1;
            int attachments = 0;
            if (type == '5') {
                int dash = p.indexOf('-');
                attachments = Integer.parseInt(p.substring(1, dash));
                i = dash + 1;
            }
            // Any namespace prefix is skipped rather than routed, so an event sent on any
            // namespace is handled the same way.
            if (i < p.length() && p.charAt(i) == '/') i = p.indexOf(',', i) + 1;
            while (i < p.length() && Character.isDigit(p.charAt(i))) i++;
            JsonArray event = JsonParser.parseString(p.substring(i)).getAsJsonArray();
            if (attachments > 0) {
                s.pendingEvent = event;
                s.attachments = new ArrayList<>();
                s.attachmentsLeft = attachments;
                return;
            }
            List<Object> args = new ArrayList<>();
            for (int k = 1; k < event.size(); k++) args.add(event.get(k));
            onEvent(s, event.get(0).getAsString(), args);
        }
    }

    static Object unplace(JsonElement e, List<byte[]> attachments) {
        if (e.isJsonObject() && e.getAsJsonObject().has("_placeholder")) {
            return attachments.get(e.getAsJsonObject().get("num").getAsInt());
        }
        return e;
    }

    void drop(Session s) {
        sessions.remove(s.sid);
    }

    static String str(List<Object> args, int i) {
        if (i >= args.size() || !(args.get(i) instanceof JsonElement) || ((JsonElement) args.get(i)).isJsonNull()) return "";
        return ((JsonElement) args.get(i)).getAsString();
    }

    /** The relay's rules: who registered as whom, and where each event goes. */
    void onEvent(Session from, String name, List<Object> args) {
        switch (name) {
            case "registerDevice": {
                from.ids.add(str(args, 0));
                from.target = str(args, 1);
                emit(from, "registerOK");
                break;
            }
            case "checkServerConnected": {
                JsonObject status = new JsonObject();
                status.addProperty("isConnected", !registered(str(args, 0), from).isEmpty());
                emit(from, "serverConnectedStatus", status);
                break;
            }
            case "ping": {
                JsonObject data = new JsonObject();
                data.addProperty("fromUserId", str(args, 0));
                // The parent's name, shown when the baby side asks its user; a probe sends none.
                data.addProperty("deviceName", str(args, 3));
                to(registered(str(args, 1), from), "ping", data);
                break;
            }
            case "pong":
                to(registered(str(args, 2), from), "pong", new JsonObject());
                break;
            case "sendRequest": {
                JsonObject data = new JsonObject();
                data.addProperty("fromUserId", str(args, 0));
                data.addProperty("api", str(args, 3));
                data.addProperty("payload", str(args, 4));
                to(registered(str(args, 1), from), "requestReceived", data);
                break;
            }
            case "sendResponse": {
                JsonObject data = new JsonObject();
                data.addProperty("api", str(args, 3));
                data.addProperty("payload", str(args, 4));
                to(registered(str(args, 2), from), "responseReceived", data);
                break;
            }
            case "broadcastMessage": {
                JsonObject data = new JsonObject();
                data.addProperty("api", str(args, 2));
                data.addProperty("payload", str(args, 3));
                to(targeting(str(args, 0), from), "responseReceived", data);
                break;
            }
            case "sendRequestImage": {
                JsonObject data = new JsonObject();
                data.addProperty("fromUserId", str(args, 0));
                data.addProperty("quality", 60);
                to(registered(str(args, 1), from), "requestImageReceived", data);
                break;
            }
            case "sendResponseImage": {
                Object image = args.size() > 3 ? args.get(3) : null;
                if (image instanceof byte[]) {
                    // The image and the delays (ms) the parent waits between image requests.
                    to(registered(str(args, 2), from), "imageReceived", image, 200, 200, 500, 500);
                }
                break;
            }
            case "disconnectClient":
                to(registered(str(args, 2), from), "disconnectClient");
                break;
            case "serverDisconnected":
                to(targeting(str(args, 0), from), "serverDisconnected");
                break;
            default:
                break;
        }
    }

    /** The other clients that registered under this id. */
    List<Session> registered(String id, Session except) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s != except && s.ids.contains(id)) list.add(s);
        }
        return list;
    }

    /** The other clients that registered to reach this device. */
    List<Session> targeting(String id, Session except) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s != except && id.equals(s.target) && !s.ids.contains(id)) list.add(s);
        }
        return list;
    }

    void to(List<Session> list, String name, Object... args) {
        for (Session s : list) emit(s, name, args);
    }

    void emit(Session s, String name, Object... args) {
        JsonArray event = new JsonArray();
        event.add(name);
        List<byte[]> binary = new ArrayList<>();
        for (Object a : args) {
            if (a instanceof byte[]) {
                JsonObject placeholder = new JsonObject();
                placeholder.addProperty("_placeholder", true);
                placeholder.addProperty("num", binary.size());
                binary.add((byte[]) a);
                event.add(placeholder);
            } else if (a instanceof Number) {
                event.add(new JsonPrimitive((Number) a));
            } else {
                event.add((JsonElement) a);
            }
        }
        StringBuilder packet = new StringBuilder();
        if (binary.isEmpty()) {
            packet.append("42").append(event);
        } else {
            packet.append("45").append(binary.size()).append('-').append(event);
            for (byte[] b : binary) packet.append(SEP).append('b').append(Base64.getEncoder().encodeToString(b));
        }
        s.out.offer(packet.toString());
    }

    // ---- HTTP helpers ----

    static String param(String query, String name) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name)) return kv.substring(eq + 1);
        }
        return null;
    }

    static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("{") ? "application/json" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
