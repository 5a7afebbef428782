/*
 * Listens on a port, as plain TCP or as TLS with a key from the app's assets, and binds as soon as
 * it is constructed. One daemon thread accepts connections and gives each one its own daemon
 * thread. That thread reads a single request, turns the query, headers and body into Properties,
 * calls serve, writes the answer with "Connection: close" and then closes the socket. openSockets
 * is shared by the accept thread, the session threads and shutdown. stop only closes the listening
 * socket, while shutdown also closes every live connection.
 */
package com.obmevia.babycam.server;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Small HTTP/1.1 server: one request per connection, answered by serve(); HTTPS when asked.
 * serve() receives the request headers (names in lower case) and the parameters (query, form
 * fields, a non-form body under "JSON", and the client address under "REMOTE_IP").
 */
public class BaseHttpServer
{
    /**
     * The port bound in start; the same number goes into the thread names.
     */
    public final int port;
    public final AssetManager assetManager;
    /**
     * Either a plain ServerSocket or one made by the TLS context. It is created unbound so start
     * can set its options before binding.
     */
    public final ServerSocket serverSocket;
    public final Thread listenThread;
    /**
     * A concurrent set, because the accept thread adds to it, session threads remove from it, and
     * shutdown iterates over it at the same time.
     */
    public final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();

    /**
     * Binds and starts listening before returning, so an IOException here means the port could not
     * be bound, for example because it is already in use.
     */
    public BaseHttpServer(int port, AssetManager assetManager, Activity serverActivity) throws IOException {
        this.port = port;
        this.assetManager = assetManager;
        serverSocket = new ServerSocket();
        listenThread = start();
    }

    /**
     * With useHTTPS, the key store is loaded from the asset "keystore.bks" and handed to a
     * KeyManagerFactory to build a TLS context, using the same password for both steps. A failure
     * in any step throws, and no socket is bound.
     */
    public BaseHttpServer(int port, AssetManager assetManager, Activity serverActivity, boolean useHTTPS) throws IOException, UnrecoverableKeyException, CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        this.port = port;
        this.assetManager = assetManager;
        if (useHTTPS) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream input = assetManager.open("keystore.bks")) {
                keyStore.load(input, "KEYSTORE_PASSWORD".toCharArray());
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A server only presents its own key, so trust managers and the random source are left
            // to the platform defaults.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
            serverSocket = sslContext.getServerSocketFactory().createServerSocket();
        } else {
            serverSocket = new ServerSocket();
        }
        listenThread = start();
    }

    /**
     * Binds the socket and starts the accept thread; both constructors call this last, after
     * serverSocket is assigned.
     */
    private Thread start() throws IOException {
        // Address reuse only takes effect when set before bind. It lets the server bind again to a
        // port whose earlier connections are still closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        Thread thread = new Thread(() -> {
            // The loop ends once stop closes the socket; accept then throws and the next check
            // sees isClosed.
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    // The socket is registered before its thread starts, so shutdown can close it
                    // even before the session reads anything.
                    openSockets.add(socket);
                    // One thread per connection, so a long stream on one client does not hold up
                    // the others.
                    Thread session = new Thread(() -> handleConnection(socket), "http-" + port + "-session");
                    // Daemon threads do not keep the process alive on their own.
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // accept fails once the socket is closed by stop()
                }
            }
        }, "http-" + port);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Default answer for paths no route takes: the app's assets, "/" being index.html.
     */
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) throws Exception
    {
        // "/" maps to "index.html", and any other path loses only its leading slash, so
        // "/css/a.css" opens the asset "css/a.css". The query string was already removed and the
        // path URL-decoded.
        String path = uri.equals("/") ? "index.html" : uri.substring(1);
        InputStream asset;
        try {
            asset = assetManager.open(path);
        } catch (IOException e) {
            // An asset that cannot be opened, including a directory name, answers 404 with a text
            // body.
            return new Response("404 Not Found", "text/plain;charset=utf-8", "404 - Not found");
        }
        // The stream constructor leaves length at -1, so no Content-Length is sent and the body
        // ends when the connection closes.
        return new Response("200 OK", mimeTypeOf(path), asset);
    }

    /**
     * Matches by suffix, ignoring case, so "PHOTO.JPG" gives "image/jpeg". An unknown suffix or a
     * name with no dot gives "application/octet-stream".
     */
    public static String mimeTypeOf(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html;charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript;charset=utf-8";
        if (name.endsWith(".css")) return "text/css;charset=utf-8";
        if (name.endsWith(".json")) return "application/json;charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".svg")) return "image/svg+xml";
        if (name.endsWith(".ico")) return "image/x-icon";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".txt")) return "text/plain;charset=utf-8";
        return "application/octet-stream";
    }

    /**
     * Called once a response has been written (or the client has left).
     */
    public void closeResponse(Response response)
    {
    }

    /**
     * Stops accepting connections; requests already being answered run to their end.
     */
    public void stop()
    {
        try {
            // Closing makes the blocked accept throw, which lets the accept loop end.
            serverSocket.close();
        } catch (IOException ignored) {
        }
        try {
            // Waits at most one second for the accept thread. If interrupted, the flag is set
            // again so the caller still sees it.
            listenThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops accepting connections and closes the open ones, ending any stream being sent.
     */
    public void shutdown()
    {
        stop();
        // Closing a socket makes its session's pending read or write throw, and that session's
        // finally block then removes it. Iterating a ConcurrentHashMap key set while it changes
        // does not throw.
        for (Socket socket : openSockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        openSockets.clear();
    }

    /**
     * Reads one request and answers it on the calling session thread. Every exit, whether early
     * return, error or success, goes through the finally block, so closeResponse is always called
     * and the socket is always dropped and closed.
     */
    private void handleConnection(Socket socket) {
        Response response = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            // A client that connects and sends nothing, or only a blank line, gets no answer.
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // "GET /a?b=1 HTTP/1.1" gives ["GET", "/a?b=1", "HTTP/1.1"]. The protocol version is
            // not checked, and a line with only one word gets 400.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                sendError(out, "400 Bad Request", "BAD REQUEST: Syntax error.");
                return;
            }
            // Upper-cased, so "get" reaches serve as "GET".
            String method = parts[0].toUpperCase(Locale.ROOT);
            String uri = parts[1];
            Properties header = new Properties();
            Properties parms = new Properties();
            Properties files = new Properties();

            // The query is split off before the path is decoded, so an encoded "%3F" stays in the
            // path instead of starting a query.
            int query = uri.indexOf('?');
            if (query >= 0) {
                decodeParms(uri.substring(query + 1), parms);
                uri = uri.substring(0, query);
            }
            uri = decode(uri);

            String line;
            // Reads header lines up to the first empty one. Names are trimmed and lower-cased, a
            // repeated name keeps its last value, and lines with no colon, or a colon first, are
            // skipped.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    header.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }

            // A missing, negative or non-numeric Content-Length leaves the length at 0 or below,
            // and the body is not read.
            long length = 0;
            String contentLength = header.getProperty("content-length");
            if (contentLength != null) {
                try {
                    length = Long.parseLong(contentLength);
                } catch (NumberFormatException ignored) {
                }
            }
            if (length > 0) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                while (read < length) {
                    // Asks for no more than what remains of the declared length, at most 16 KiB at
                    // a time. An early end of stream keeps only the bytes that arrived.
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - read));
                    if (n < 0) break;
                    body.write(buffer, 0, n);
                    read += n;
                }
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                String contentType = header.getProperty("content-type", "");
                // A form body is merged into the query parameters, and a body key replaces a query
                // key of the same name. Any other body, whatever its type, is passed as text under
                // "JSON".
                if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                    decodeParms(text, parms);
                } else {
                    parms.put("JSON", text);
                }
            }

            // Put last, so it replaces any query or form parameter called "REMOTE_IP".
            InetAddress remote = socket.getInetAddress();
            if (remote != null) {
                parms.put("REMOTE_IP", remote.getHostAddress());
            }

            try {
                // Any Throwable from serve becomes a 500 whose body is the exception's message, or
                // its toString when there is no message.
                response = serve(uri, method, header, parms, files);
            } catch (Throwable t) {
                String message = t.getMessage() == null ? t.toString() : t.getMessage();
                sendError(out, "500 Internal Server Error", message);
                return;
            }
            if (response == null) {
                sendError(out, "500 Internal Server Error", "SERVER INTERNAL ERROR: Serve() returned a null response.");
                return;
            }
            sendResponse(out, response);
        } catch (IOException ignored) {
            // the client left
        } finally {
            // response is still null when the request failed before or inside serve, so
            // closeResponse must accept null.
            closeResponse(response);
            openSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads one byte at a time up to '\n' and drops every '\r'. Reading byte by byte leaves the
     * body bytes unread in the stream for the length loop. Returns null only when the stream ends
     * before any byte; an empty line returns "".
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    /**
     * URLDecoder turns "+" into a space and "%20" into a space, reading the bytes as UTF-8.
     * Malformed input such as "%zz" throws, and the text is then returned unchanged.
     */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * "a=1&b&&c=x%20y" gives a="1", b="" and c="x y", skipping the empty pair. The split is at the
     * first "=", so "k=a=b" gives k="a=b". Keys are trimmed, values are not, and a repeated key
     * keeps its last value.
     */
    private static void decodeParms(String query, Properties parms) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                parms.put(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
            } else {
                parms.put(decode(pair).trim(), "");
            }
        }
    }

    private static void sendError(OutputStream out, String status, String message) throws IOException {
        Response response = new Response(status, "text/plain;charset=utf-8", message);
        sendResponse(out, response);
    }

    /**
     * Writes the status line, Content-Type when set, the response's own headers, Content-Length
     * when known and not already given, and "Connection: close", then the body. The head is
     * flushed before the body so a streaming client gets the headers at once.
     */
    private static void sendResponse(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append("\r\n");
        if (response.mimeType != null) {
            head.append("Content-Type: ").append(response.mimeType).append("\r\n");
        }
        boolean hasLength = false;
        Enumeration<?> names = response.header.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // The match ignores case, so a header added as "content-length" also stops the
            // computed one from being sent.
            if (name.equalsIgnoreCase("Content-Length")) hasLength = true;
            head.append(name).append(": ").append(response.header.getProperty(name)).append("\r\n");
        }
        // A length of -1 (stream bodies) sends no Content-Length; the client then reads the body
        // until the connection closes.
        if (!hasLength && response.length >= 0) {
            head.append("Content-Length: ").append(response.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
        if (response.data != null) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = response.data.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // A stream is flushed after each chunk so every piece reaches the client as soon
                // as it is read. Other bodies are flushed once at the end.
                if (response.streaming) {
                    out.flush();
                }
            }
        }
        out.flush();
    }

    /**
     * One answer: status text such as "200 OK", optional MIME type, body stream and extra headers;
     * sendResponse reads the body to its end.
     */
    public static class Response
    {
        public String status;
        public String mimeType;
        public InputStream data;
        public final Properties header = new Properties();
        /**
         * A streaming body (MJPEG, audio) is sent as it comes until it ends or the client leaves.
         */
        public boolean streaming = false;
        /**
         * Body length when known in advance (text bodies), else -1.
         */
        public long length = -1;

        public Response(String status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
        }

        /**
         * A null text gives an empty body of length 0. The length counts UTF-8 bytes, not
         * characters, so "ñ" gives 2.
         */
        public Response(String status, String mimeType, String text) {
            this.status = status;
            this.mimeType = mimeType;
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            this.data = new ByteArrayInputStream(bytes);
            this.length = bytes.length;
        }

        /**
         * Keeps the name exactly as given, and sendResponse writes it that way. A second value for
         * the same name replaces the first.
         */
        public void addHeader(String name, String value) {
            header.put(name, value);
        }
    }
}
