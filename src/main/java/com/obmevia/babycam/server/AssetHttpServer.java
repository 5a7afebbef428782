/*
 * Serves HTTP requests by routing on the URI prefix: paths under /cgi/ and /api/ go to registered
 * text handlers, paths under /stream/ and /api-stream/ go to registered stream handlers, and all
 * other paths fall through to BaseHttpServer.serve. Before routing, serve may answer the root page
 * with a 403 page built from the 403.html asset, except for the version and device-name endpoints.
 * Routes live in two concurrent maps filled by addTextRoute and addStreamRoute and emptied by stop
 * and shutdown, so a stopped instance has no routes until they are added again.
 */
package com.obmevia.babycam.server;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.LocalNetworkUtils;
import unnamed.RemoteConfigHelper;

public class AssetHttpServer extends BaseHttpServer
{
    /**
     * Kept alongside the copy passed to the superclass so readAsset can open files such as
     * 403.html.
     */
    public final AssetManager assets;

    /**
     * Keyed by the full request URI with its prefix, e.g. "/api/v1/version"; lookups are exact, so
     * "/api/v1/version/" would not match. ConcurrentHashMap lets routes be added while requests
     * are looked up on other threads without extra locking.
     */
    public final Map<String, TextHandler > textHandlers = new ConcurrentHashMap<>();
    public final Map<String, StreamHandler > streamHandlers = new ConcurrentHashMap<>();

    /**
     * Both constructors pass the context's AssetManager to the superclass and keep it in assets;
     * this one passes no HTTPS flag.
     */
    public AssetHttpServer(int port, Context context, ServerActivity serverActivity) throws IOException {
        super(port, context.getAssets(), serverActivity);
        assets = context.getAssets();
    }

    /**
     * The key and certificate exceptions are declared because the superclass constructor can throw
     * them; none is caught here, so a failure aborts construction.
     */
    public AssetHttpServer(int port, Context context, ServerActivity serverActivity, boolean useHTTPS) throws IOException, UnrecoverableKeyException, CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        super(port, context.getAssets(), serverActivity, useHTTPS);
        assets = context.getAssets();
    }

    @Override
    public BaseHttpServer.Response serve(String uri, String method, Properties parms, Properties header, Properties files) throws Exception
    {
        // Exempt endpoints skip the access check, so the version and device-name handlers are
        // reached whatever the remote address.
        if (!isHandlesServerVersionApi(uri)) {
            // Requests for the root page from rejected remote addresses get an access denied page
            String remoteIp = header.getProperty("REMOTE_IP");
            // The check runs only outside Wi-Fi Direct, when a network type is known, and the remote
            // IP is present and not a bracketed IPv6 literal.
            if (!AppState.isWifiDirect && !TextUtils.isEmpty(AppState.currentNetworkType) &&
                    !TextUtils.isEmpty(remoteIp) && !LocalNetworkUtils.isBracketedIpv6(remoteIp)) {
                // All three must hold to deny: AppUtils.needsRefresh on the address, a URI of
                // exactly "/", and the remote-config flag; any other path, such as "/index.html",
                // is served normally even from the same address.
                if (AppUtils.needsRefresh(remoteIp) && "/".equals(uri) &&
                        RemoteConfigHelper.defaultCallUncaughtNeedsRestart) {
                    return accessDeniedResponse();
                }
            }
        }
        // Only the first matching prefix counts; the exempt version URIs land here too and route
        // to text handlers like any other /cgi/ or /api/ path.
        if (uri.startsWith("/cgi/") || uri.startsWith("/api/"))
            return serveTextHandler(uri, header, parms);
        else if (uri.startsWith("/stream/") || uri.startsWith("/api-stream/"))
            return serveStreamHandler(uri, header, parms);
        else
            return super.serve(uri, method, parms, header, files);
    }

    // Version and device name endpoints skip the remote access check
    private boolean isHandlesServerVersionApi(String uri) {
        // A length above 5 guarantees charAt(1) exists, and that second character picks which
        // prefixes to test: "/cgi/version" gives 'c' and matches, "/api/v1/name-device" gives 'a'
        // and matches, "/" fails the length test. Matching uses startsWith, so longer URIs with
        // these prefixes are exempt as well.
        return uri.length() > 5 &&
                (uri.charAt(1) == 'c' ? uri.startsWith("/cgi/version") : uri.charAt(1) == 'a' && (uri.startsWith("/api/v1/version") || uri.startsWith("/api/v1/name-device")));
    }

    @Override
    public void closeResponse(Response response)
    {
        // A null response or body is skipped, and a close error is dropped so it cannot escape
        // this callback.
        if (response != null && response.data != null)
            try
            {
                response.data.close();
            }
            catch (IOException ignored)
            {
            }
    }

    @Override
    public void stop()
    {
        // Routes are cleared before the superclass stops, so a request arriving in between gets
        // the 404 reply from the handler lookup; routes must be added again before the instance is
        // reused.
        textHandlers.clear();
        streamHandlers.clear();
        super.stop();
    }

    @Override
    public void shutdown()
    {
        textHandlers.clear();
        streamHandlers.clear();
        super.shutdown();
    }

    /**
     * Reads the whole asset as UTF-8 text with the buffer sized from available(); on an
     * IOException the error is recorded and null returned, so callers must check for null as
     * accessDeniedResponse does.
     */
    public final String readAsset(String asset)
    {
        try {
            try (InputStream inputStream = assets.open(asset)) {
                byte[] buffer = new byte[inputStream.available()];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            CrashHandler.recordError(e);
            return null;
        }
    }


    /**
     * A null handler is ignored rather than stored, and registering the same URI again replaces
     * the earlier handler. ConcurrentHashMap rejects null keys, so a null uri with a handler
     * throws NullPointerException.
     */
    public void addTextRoute(String uri, TextHandler handler)
    {
        if (handler != null)
            textHandlers.put(uri, handler);
    }

    public void addStreamRoute(String uri, StreamHandler handler)
    {
        if (handler != null)
            streamHandlers.put(uri, handler);
    }

    /**
     * Falls back to a plain-text 403 when the asset cannot be read or any step throws; both paths
     * keep the 403 status and differ only in body and content type.
     */
    public final Response accessDeniedResponse() {
        try {
            String content = readAsset("403.html");
            if (content != null) {
                content = content.replace("##ACCESS_DENIED##",
                                AppUtils.getStringSafe(R.string.accessDenied))
                        .replace("##ACCESS_DENIED_DESCRIPTION##",
                                AppUtils.getStringSafe(R.string.accessDeniedDescription));
                return new Response("403 Forbidden",
                        "text/html;charset=utf-8", content);
            }
        } catch (Exception e) {
            CrashHandler.recordError(e);
        }
        return new Response("403 Forbidden",
                "text/plain;charset=utf-8", "403 Forbidden");
    }

    public final Response serveTextHandler(String uri, Properties header, Properties parms) throws Exception
    {
        TextHandler handler = textHandlers.get(uri);
        if (null == handler)
            return new Response("404 Not Found",
                    "text/plain;charset=utf-8", "404 - Not found");

        String result;
        try {
            // Handler exceptions are rethrown after recording, except that one whose message is
            // exactly "Invalid password" is rethrown without being recorded.
            result = handler.process(header, parms);
        } catch (Throwable t) {
            if (t.getMessage() == null || !t.getMessage().equals("Invalid password"))
                CrashHandler.recordError(t);
            throw t;
        }

        // A null result is passed up as a null Response instead of an empty 200.
        if (null == result)
            return null;

        final Response res = new Response("200 OK",
                "text/plain;charset=utf-8", result);
        // These CORS headers let pages from any origin call the endpoints.
        res.addHeader("Access-Control-Allow-Origin", "*");
        res.addHeader("Access-Control-Allow-Headers", "*");
        res.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT");
        return res;
    }

    public final Response serveStreamHandler(String uri, Properties header, Properties parms) throws Exception
    {
        StreamHandler handler = streamHandlers.get(uri);
        if (null == handler)
            return new Response("404 Not Found",
                    "text/plain;charset=utf-8", "404 - Not found");

        InputStream stream;
        try {
            stream = handler.open(header, parms);
        } catch (Throwable t) {
            if (t.getMessage() == null || !t.getMessage().equals("Invalid password"))
                CrashHandler.recordError(t);
            throw t;
        }

        if (null == stream)
            return null;

        // The mime, content-disposition and Content-Length values are read from the same header
        // Properties the handler received, after open returns, so a handler that puts those keys
        // there controls the response; without a mime key the type is application/octet-stream.
        String mime = header.getProperty("mime", "application/octet-stream");

        final Response res = new Response("200 OK", mime, stream);
        res.addHeader("Access-Control-Allow-Origin", "*");
        res.addHeader("Access-Control-Allow-Headers", "*");
        res.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT");
        // Identity transfer encoding and no-cache go only on stream responses; text responses get
        // just the CORS headers.
        res.addHeader("Transfer-Encoding", "Identity");
        res.addHeader("Cache-Control", "no-cache");

        String filename = header.getProperty("content-disposition");
        if (null != filename)
            res.addHeader("content-disposition", filename);

        String contentSize = header.getProperty("Content-Length");
        if (contentSize != null)
            res.addHeader("Content-Length", contentSize);

        res.streaming = true;
        return res;
    }

    /**
     * Returning null makes serveTextHandler return a null Response.
     */
    public interface TextHandler
    {
        String process(Properties headers, Properties params) throws Exception;
    }

    /**
     * The stream becomes the response body; returning null makes serveStreamHandler return a null
     * Response.
     */
    public interface StreamHandler
    {
        InputStream open(Properties headers, Properties params) throws Exception;
    }



}
