/*
 * Shared static helpers for the app: HTTP calls over HttpURLConnection, JSON through one lazily
 * built Gson, time and size formatting, password checks for incoming requests on the camera side,
 * device-name lookup, integrity checks, Play Services checks and small UI helpers. The GET, POST,
 * PUT and DELETE methods share a pattern. They skip URLs with no usable host, add the same
 * identity and locale headers, and widen the connect timeout to 10 s while AppState reports a 4G
 * link. They read the reply through readResponse and release the connection in a finally block.
 * Throwing variants have *Safe wrappers that turn any failure into null. Results of the integrity
 * checks and device probes are cached in static fields for the life of the process.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.obmevia.babycam.App;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.domain.DeviceConnectivityWebRequest;
import com.obmevia.babycam.domain.ErrorResponse;
import com.obmevia.babycam.domain.NameDeviceRequest;
import com.obmevia.babycam.domain.NameDeviceResponse;
import com.obmevia.babycam.server.ServerActivity;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

public class AppUtils {

    /**
     * Zero means no port has been set in this process, so getPort falls back to the stored
     * preference.
     */
    public static int port = 0;
    /**
     * When non-null, this is sent as a "Password" header by fetchUrlWithTimeouts and httpGet, and
     * by postJsonWithTimeout except for two payload types. httpDelete, putJson, isUrlReachable and
     * checkConnectivity never send it.
     */
    public static String password = null;
    /**
     * Created on first use by getGson and then reused by every JSON helper here.
     */
    public static Gson gson = null;
    /**
     * Cache for isLowRamDevice2. It stays null until the first call that passes the signature
     * check, and after that it is never recomputed.
     */
    public static Boolean lowRamDevice = null;
    /**
     * Handler bound to the main looper, created on first use by getMainHandler. exitIfHooked and
     * exitApp use it to post work to the UI thread.
     */
    public static Handler mainHandler;
    /**
     * Colour of the set QR modules in dark mode; createQrCode parses it with Color.parseColor.
     */
    public static final String darkColor = "#16202A";
    /**
     * Colour of the set QR modules outside dark mode.
     */
    public static final String accentColor = "#5687C1";
    /**
     * isChromeOsDevice sets this to true only when both the device test and the address test pass.
     * It sets it to false when the device test fails or an error occurs. If the device test passes
     * but the address test fails, the field stays null, so the next call checks again.
     */
    public static Boolean arcDevice = null; //null es estado inicial
    /**
     * Time of the last click accepted by any listener from createPressFeedbackListener. Because
     * the field is static, the 600 ms debounce applies across all views that use such a listener,
     * not per view. It holds SystemClock.elapsedRealtime values.
     */
    public static long lastTapTime = 0L;
    /**
     * Cached result of isSignatureValid. Once set, the cached value is returned for the rest of
     * the process and the package is not inspected again.
     */
    public static Boolean signatureTrusted = null;
    /**
     * Cached result of isHooked. It is only written while the remote flag checked there is on.
     */
    public static Boolean hookDetected = null;

    // SHA-256 de un certificado de firma conocido, enmascarado con XOR 0x57
    public static final byte[] signatureHashA = {
            0x25, (byte) 0xe0, 0x50, (byte) 0xd2, (byte) 0x96, (byte) 0x86, 0x6a, (byte) 0xe7, (byte) 0xaf, 0x02,
            (byte) 0xfd, 0x61, 0x34, 0x43, 0x5c, 0x25, 0x72, 0x33, (byte) 0x83, (byte) 0xb5,
            0x52, (byte) 0xe3, (byte) 0xc9, 0x0f, 0x6c, 0x78, (byte) 0xbc, 0x14,
            0x56, (byte) 0xf3, (byte) 0xc0, (byte) 0xa7
    };

    // SHA-256 de un certificado de firma conocido, enmascarado con XOR 0x57
    public static final byte[] signatureHashB = {
            0x03, (byte) 0x9d, (byte) 0xfe, (byte) 0xc6, (byte) 0xae, (byte) 0xe7, (byte) 0x9d, 0x40, (byte) 0xc5, 0x1c,
            0x0a, 0x14, 0x75, 0x4a, 0x70, (byte) 0xe2, (byte) 0x83, (byte) 0x9c,
            0x05, 0x25, (byte) 0xe1, 0x7c, 0x20, 0x15, 0x5a, (byte) 0x80,
            0x1b, (byte) 0xbd, (byte) 0xf4, (byte) 0xf2, (byte) 0xe8, (byte) 0xd9
    };

    // SHA-256 del certificado de firma de un clon, enmascarado con XOR 0x57
    public static final byte[] signatureHashC = {
            0x6c, 0x36, (byte) 0x95, (byte) 0xff, 0x7d, (byte) 0xa8, (byte) 0xc8, 0x21,
            0x05, (byte) 0xa8, (byte) 0xb7, (byte) 0xe7, 0x1c, (byte) 0xb4, (byte) 0x9f, (byte) 0xa5,
            0x1f, (byte) 0xe2, (byte) 0xb6, (byte) 0xfd, 0x27, 0x34, (byte) 0xa6, (byte) 0xf4,
            (byte) 0xd3, 0x38, 0x5b, (byte) 0xa2, (byte) 0x90, 0x2f, 0x35, (byte) 0xdd
    };


    /**
     * Passing 0 clears the override, so getPort goes back to the stored preference.
     */
    public static void setPort(int port) {
        AppUtils.port = port;
    }

    public static int getPort() {
        return port == 0 ? AppPreferences.getPort() : port;
    }

    /**
     * On any serialisation failure this records the object's toString under a crash key and
     * returns "". postJsonWithTimeout and putJson then send an empty body instead of failing.
     */
    public static String toJson2(Object object){
        try{
            return getGson().toJson(object);
        }catch (Throwable ex){
            CrashHandler.setCustomValue("toJSONError", ". " + (object != null ? object.toString() : "null"));
            CrashHandler.recordError(ex);
            return "";
        }
    }

    /**
     * The instance is built lazily and is not replaced afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * If parsing fails, this returns a new empty ArrayList cast to T. Callers that ask for a list
     * type get an empty list instead of an exception. The failing input is recorded under the
     * "fromJSONError" key.
     */
    public static <T> T fromJsonGeneric(String json, Type classOf) {
        try{
            return getGson().fromJson(json, classOf);
        }catch (Throwable ex){
            CrashHandler.setCustomValue("fromJSONError", ". " + json);
            CrashHandler.recordError(ex);
            return (T) (new ArrayList<>());
        }
    }


    /**
     * Returns null on any parse failure. It also returns null when body is null, because Gson
     * gives null for null input. A failed request's null body therefore passes straight through as
     * a null object.
     */
    public static <T> T fromJson2(String body, 
                                  Class<T> tClass){

        try {
            return getGson().fromJson(body, tClass);
        }catch(Throwable ex){
            CrashHandler.setCustomValue("fromJSONError", ". " + body);
            CrashHandler.recordError(ex);
            return null;
        }
    }

    /**
     * The JSON text is expected under the "JSON" key. If that key is missing the body is null, and
     * the result is null.
     */
    public static <T> T fromJsonProperties(Properties properties,
                                           Class<T> tClass){

        String body = properties.getProperty("JSON");
        return fromJson2(body, tClass);
    }

    /**
     * Uses a 15 s read timeout. fetchUrlTimeout caps the connect timeout at min(15000, 5000) =
     * 5000 ms unless the 4G flag raises it to 10000. Any failure becomes null.
     */
    public static String fetchUrl(String targetUrl) {
        return fetchUrlSafe(targetUrl, 15000);
    }

    /**
     * Returns the trimmed body only for HTTP 200. Any other status returns null after recording
     * the URL and error body, unless the URL contains one of the excluded substrings. Exceptions
     * are recorded and rethrown, and deleteSafe turns them into null. No Password header is sent
     * on DELETE.
     */
    public static String httpDelete(String targetUrl, int timeoutMillis) throws Throwable {
        // URLs sin host utilizable o destinadas a la conexión por cloud no se piden
        if (targetUrl.contains("http://null") || targetUrl.contains("http://:") || targetUrl.contains("CONNECTION_BY_CLOUD")) {
            return null;
        }
        
        String responseBody = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new java.net.URL(targetUrl).openConnection();
            connection.setAllowUserInteraction(false);
            // Redirects are not followed, so a 3xx reply takes the non-200 branch and yields null.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("DELETE");
            // Asks the server to close the connection after this single request. disconnectQuietly
            // then releases it in the finally block.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("uuid", AppPreferences.getUid());
            connection.setRequestProperty("versionApp", "2.56");
            connection.setRequestProperty("locale", AppConstants.getLanguageTag());
            
            boolean x4gConnected = AppState.is4GConnected;
            // DELETE uses a tighter connect cap than the other methods. With timeoutMillis 8000
            // and no 4G, the connect timeout is min(8000, 2500) = 2500 ms and the read timeout is
            // 8000 ms. With 4G, the connect timeout is 10000 ms whatever is passed.
            int connectTimeout = x4gConnected ? 10000 : Math.min(timeoutMillis, 2500);
            
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(timeoutMillis);
            
            connection.connect();
            
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                responseBody = readResponse(inputStream);
            } else {
                InputStream errorStream = connection.getErrorStream();
                String error = readResponse(errorStream);
                // When the URL contains any of these three substrings, the crash keys are left
                // unchanged and the method still returns null.
                if (!(targetUrl.contains("8081") || targetUrl.contains("checkip") || targetUrl.contains("ipify"))) {
                    CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
                    CrashHandler.setCustomValue("aa_error_connection_url_desc", error);
                }
            }
            return responseBody;
        } catch (Throwable ex) {
            // An exception with a null message is not recorded, but it is still rethrown.
            if (ex.getMessage() != null &&
                    !ex.getMessage().contains("8081") && !ex.getMessage().contains("checkip")) {
                CrashHandler.setCustomValue("aa_error_connection", ex.getMessage());
                CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
            }
            throw ex;
        } finally {
            // This runs on success, on a non-200 status and on exceptions, so the socket and both
            // streams are released on every path.
            disconnectQuietly(connection);
        }
    }

    /**
     * Caps only the connect timeout. A 15000 ms request connects within 5000 ms and reads within
     * 15000 ms; a 3000 ms request uses 3000 ms for both.
     */
    public static String fetchUrlTimeout(String targetUrl, int timeoutMillis) throws Throwable {
        int connectTimeout = Math.min(timeoutMillis, 5000);
        return fetchUrlWithTimeouts(targetUrl, connectTimeout, timeoutMillis);
    }

    /**
     * Same as fetchUrlWithTimeouts, except any Throwable becomes null. A caller can't tell a
     * network failure from a filtered URL or an HTML reply.
     */
    public static String fetchUrlWithTimeoutsSafe(String targetUrl,
                                                  int connectTimeoutMillis,
                                                  int readTimeoutMillis) {
        try {
            return fetchUrlWithTimeouts(targetUrl, connectTimeoutMillis, readTimeoutMillis);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Returns the body for HTTP 200 and "" for 404. That lets callers tell "not found" apart from
     * failure, which is null. Every other status yields null. Any exception is recorded and
     * rethrown. A 200 reply whose body starts with "<" also gives null, because readResponse
     * filters it.
     */
    public static String fetchUrlWithTimeouts(String targetUrl,
                                              int connectTimeoutMillis,
                                              int readTimeoutMillis) throws Throwable {

        // URLs sin host utilizable o destinadas a la conexión por cloud no se piden
        if (targetUrl.contains("http://null") || targetUrl.contains("http://:") || targetUrl.contains("CONNECTION_BY_CLOUD")) {
            return null;
        }

        String responseBody = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new java.net.URL(targetUrl).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("uuid", AppPreferences.getUid());
            connection.setRequestProperty("versionApp", "2.56");
            connection.setRequestProperty("locale", AppConstants.getLanguageTag());
            if (password != null) {
                connection.setRequestProperty("Password", password);
            }
            boolean x4gConnected = AppState.is4GConnected;
            // Unlike the other GET helpers, the caller's connect timeout is used as given and is
            // not capped at 5000 ms; only a 4G link overrides it.
            int connectTimeout = x4gConnected ? 10000 : connectTimeoutMillis;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeoutMillis);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                responseBody = readResponse(inputStream);
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                responseBody = "";
            } else {
                InputStream errorStream = connection.getErrorStream();
                String error = readResponse(errorStream);
                if (!(targetUrl.contains("8081") || targetUrl.contains("checkip") || targetUrl.contains("ipify"))) {
                    CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
                    CrashHandler.setCustomValue("aa_error_connection_url_desc", error);
                }
                // The dialog path needs a JSON error body with both error and message set. A
                // plain-text or HTML error body only updates crash keys.
                if (!TextUtils.isEmpty(error) && error.startsWith("{")) {
                    ErrorResponse errorResponse = fromJson2(error, ErrorResponse.class);
                    if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getError()) &&
                            !TextUtils.isEmpty(errorResponse.getMessage())) {

                        int responseCode = connection.getResponseCode();
                        // The dialog appears only for 403 while a client screen is open. Other
                        // statuses with a valid error body are silent.
                        if (AppState.clientActivity != null && responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            // This blocks the calling network thread for 2 s. The dialog is then
                            // posted to the current activity's main thread 1 s later, and the
                            // method only returns after the sleep.
                            ThreadPoolHelper.sleepMillis(2000L);
                            // responseCode is copied into a local before this point because the
                            // lambda can capture only effectively final values.
                            CrashHandler.currentActivity.runOnMainThreadDelayed(1000L, () -> ErrorDialog.showErrorDialog(errorResponse, responseCode));
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            if (ex.getMessage() != null &&
                    !ex.getMessage().contains("8081") && !ex.getMessage().contains("checkip")) {
                CrashHandler.setCustomValue("aa_error_connection", ex.getMessage());
                CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
            }
            throw ex;
        } finally {
            disconnectQuietly(connection);
        }

        return responseBody;
    }


    /**
     * This method never throws: exceptions are recorded, then swallowed, and the result is null.
     * It reads with readPlainResponse, so HTML bodies are not filtered out. On a non-200 status it
     * returns the error body itself instead of null. Only URLs containing "8081" are kept out of
     * the crash keys.
     */
    public static String httpGet(String targetUrl, int timeoutMillis) {

        // URLs sin host utilizable o destinadas a la conexión por cloud no se piden
        if (targetUrl.contains("http://null") || targetUrl.contains("http://:") || targetUrl.contains("CONNECTION_BY_CLOUD")) {
            return null;
        }

        String responseBody = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new java.net.URL(targetUrl).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("uuid", AppPreferences.getUid());
            connection.setRequestProperty("versionApp", "2.56");
            connection.setRequestProperty("locale", AppConstants.getLanguageTag());
            if (password != null) {
                connection.setRequestProperty("Password", password);
            }
            boolean x4gConnected = AppState.is4GConnected;
            // With timeoutMillis 3000 and no 4G, the connect timeout is 3000 ms; with 20000 it is
            // capped at 5000 ms.
            int connectTimeout = x4gConnected ? 10000 : Math.min(timeoutMillis, 5000);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(timeoutMillis);
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                responseBody = readPlainResponse(inputStream);
            } else {
                InputStream errorStream = connection.getErrorStream();
                responseBody = readPlainResponse(errorStream);
                if (!targetUrl.contains("8081")) {
                    CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
                    CrashHandler.setCustomValue("aa_error_connection_url_desc", responseBody);
                }
            }
        } catch (Throwable ex) {
            if (ex.getMessage() != null && !ex.getMessage().contains("8081")) {
                CrashHandler.setCustomValue("aa_error_connection", ex.getMessage());
                CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
            }
        } finally {
            disconnectQuietly(connection);
        }

        return responseBody;
    }

    /**
     * This adds the 5000 ms connect cap of fetchUrlTimeout and maps every Throwable to null.
     */
    public static String fetchUrlSafe(String targetUrl, int timeoutMillis) {
        try {
            return fetchUrlTimeout(targetUrl, timeoutMillis);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Any failure, and any non-200 reply, comes back as null.
     */
    public static String deleteSafe(String targetUrl, int timeoutMillis) {
        try {
            return httpDelete(targetUrl, timeoutMillis);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Uses a 15 s read timeout and a connect timeout of at most 5000 ms (10000 ms on 4G). Returns
     * null on any failure.
     */
    public static String postJson(String targetUrl, Object payload) {
        return postJsonSafe(targetUrl, 15000, payload);
    }

    /**
     * Callers that need the failure reason should call postJsonWithTimeout directly, because every
     * Throwable here becomes null.
     */
    public static String postJsonSafe(String targetUrl, int timeoutMillis, Object payload) {
        try {
            return postJsonWithTimeout(targetUrl, timeoutMillis, payload);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Serialises payload with toJson2 and writes it before calling connect(). getOutputStream
     * already opens the connection, so the later connect() has no further effect. Only HTTP 200
     * returns a body; other statuses return null after recording the error. Exceptions are
     * recorded and rethrown.
     */
    public static String postJsonWithTimeout(String targetUrl, int timeoutMillis, Object payload) throws Throwable {

        // URLs sin host utilizable o destinadas a la conexión por cloud no se piden
        if (targetUrl.contains("http://null") || targetUrl.contains("http://:") || targetUrl.contains("CONNECTION_BY_CLOUD")) {
            return null;
        }

        String response = null;
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) new java.net.URL(targetUrl).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("uuid", AppPreferences.getUid());
            connection.setRequestProperty("versionApp", "2.56");
            connection.setRequestProperty("locale", AppConstants.getLanguageTag());

            // The Password header is left off for these two payload types, which include the
            // device-name request that fetchDeviceName sends to the cloud URL. Every other payload
            // carries the password whenever one is set.
            if (password != null && !(payload instanceof DeviceConnectivityWebRequest)
                    && !(payload instanceof NameDeviceRequest)) {
                connection.setRequestProperty("Password", password);
            }
            boolean x4gConnected = AppState.is4GConnected;
            int connectTimeout = x4gConnected ? 10000 : Math.min(timeoutMillis, 5000);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            OutputStream os = connection.getOutputStream();
            String body = toJson2(payload);
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android. This
            // matches the JSON content type.
            os.write(body.getBytes());
            os.flush();
            os.close();

            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                response = readResponse(inputStream);
            } else {
                InputStream errorStream = connection.getErrorStream();
                String error = readResponse(errorStream);
                if (!(targetUrl.contains("8081") || targetUrl.contains("checkip") || targetUrl.contains("ipify"))) {
                    CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
                    CrashHandler.setCustomValue("aa_error_connection_url_desc", error);
                }
            }

        } catch (Throwable ex) {
            if (ex.getMessage() != null && !ex.getMessage().contains("8081") &&
                    !ex.getMessage().contains("checkip") && !ex.getMessage().contains("ipify")) {
                CrashHandler.setCustomValue("aa_error_connection", ex.getMessage());
                CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
            }
            throw ex;
        } finally {
            disconnectQuietly(connection);
        }

        return response;
    }

    /**
     * Every Throwable from putJson becomes null.
     */
    public static String putJsonSafe(String targetUrl, int timeoutMillis, Object payload) {
        try {
            return putJson(targetUrl, timeoutMillis, payload);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Follows the same flow as postJsonWithTimeout but with the PUT method. It never sends the
     * Password header. The connect timeout is min(timeoutMillis, 5000) unless 4G raises it to
     * 10000.
     */
    public static String putJson(String targetUrl, int timeoutMillis, Object payload) throws Throwable {

        // URLs sin host utilizable o destinadas a la conexión por cloud no se piden
        if (targetUrl.contains("http://null") || targetUrl.contains("http://:") || targetUrl.contains("CONNECTION_BY_CLOUD")) {
            return null;
        }

        String response = null;
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) new java.net.URL(targetUrl).openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("uuid", AppPreferences.getUid());
            connection.setRequestProperty("versionApp", "2.56");
            connection.setRequestProperty("locale", AppConstants.getLanguageTag());
            connection.setRequestProperty("Content-Type", "application/json");
            boolean x4gConnected = AppState.is4GConnected;
            int connectTimeout = x4gConnected ? 10000 : Math.min(timeoutMillis, 5000);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            OutputStream os = connection.getOutputStream();
            String body = toJson2(payload);
            os.write(body.getBytes());
            os.flush();
            os.close();

            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                response = readResponse(inputStream);
            } else {
                InputStream errorStream = connection.getErrorStream();
                String error = readResponse(errorStream);
                if (!(targetUrl.contains("8081") || targetUrl.contains("checkip") || targetUrl.contains("ipify"))) {
                    CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
                    CrashHandler.setCustomValue("aa_error_connection_url_desc", error);
                }
            }

        } catch (Throwable ex) {
            if (ex.getMessage() != null && !ex.getMessage().contains("8081") &&
                    !ex.getMessage().contains("checkip") && !ex.getMessage().contains("ipify")) {
                CrashHandler.setCustomValue("aa_error_connection", ex.getMessage());
                CrashHandler.setCustomValue("aa_error_connection_url", targetUrl);
            }
            throw ex;
        } finally {
            disconnectQuietly(connection);
        }

        return response;
    }


    /**
     * The check is skipped entirely when passwords are off on this server or when either
     * Properties object is null. The password is taken from the first of these that is present:
     * query "Password", query "password", header "Password", header "password". A matching value
     * is added to serverActivity.clients. A missing or wrong value throws.
     */
    public static void validateRequest(ServerActivity serverActivity,
                                     Properties requestHeaders, Properties queryParams) throws Exception {

        if (!serverActivity.passwordEnabled || requestHeaders == null || queryParams == null) {
            return;
        }

        String inputPassword = queryParams.getProperty("Password");
        if (inputPassword == null) {
            inputPassword = queryParams.getProperty("password");
        }
        if (inputPassword == null) {
            inputPassword = requestHeaders.getProperty("Password");
        }
        if (inputPassword == null) {
            inputPassword = requestHeaders.getProperty("password");
        }

        if (inputPassword == null) {
            throw new Exception("Invalid password");
        }

        String storedPassword = AppPreferences.getPassword();
        // First form: the input equals the stored string exactly.
        if (storedPassword.equals(inputPassword)) {
            serverActivity.clients.add(inputPassword);
            return;
        } else {
            // Second form: both values are URL-safe Base64 without padding and decode to the same
            // text. An input that isn't valid Base64 makes decode throw IllegalArgumentException,
            // which propagates and also rejects the request.
            String storedPassDecoded = new String(Base64.decode(storedPassword, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.defaultCharset());
            String passToMatch = new String(Base64.decode(inputPassword, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.defaultCharset());

            if (passToMatch.equals(storedPassDecoded)) {
                serverActivity.clients.add(inputPassword);
                return;
            } else {
                // Third form: the input equals the lowercase hex SHA-256 of the decoded stored
                // password. This lets a client prove knowledge of the password without sending its
                // decoded form.
                String savedShaPassword = Hashing.sha256().hashString(storedPassDecoded, StandardCharsets.UTF_8).toString();
                if (savedShaPassword.equals(inputPassword)) {
                    serverActivity.clients.add(inputPassword);
                    return;
                }
            }
        }

        //no coincide con la contraseña guardada
        throw new Exception("Invalid password");
    }

    /**
     * Joins lines with "\n" and trims the result, so "\r\n" endings become "\n" and surrounding
     * blank lines are dropped. An empty stream gives "". A body starting with "<" is recorded and
     * returned as null, so an HTML page is never handed to a JSON parser. The reader uses the
     * default charset.
     */
    public static String readResponse(InputStream inputStream) throws Exception, OutOfMemoryError {
        if (inputStream == null) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            String trimmedBody = builder.toString().trim();
            if (trimmedBody.startsWith("<")) { // página HTML en lugar de una respuesta de la app
                CrashHandler.setCustomValue("aa_error_connection_url_not_babycam", trimmedBody);
                return null;
            }

            return trimmedBody;
        }
    }

    /**
     * This has the same line joining and trimming as readResponse but no HTML check, so an HTML
     * page is returned as text.
     */
    public static String readPlainResponse(InputStream inputStream) throws Exception, OutOfMemoryError {
        if (inputStream == null) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString().trim();
        }
    }

    /**
     * Produces the same output as readPlainResponse: lines joined with "\n", trimmed, and null for
     * a null stream.
     */
    public static String readResponseBody(InputStream inputStream) throws Exception, OutOfMemoryError {
        if (inputStream == null) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString().trim();
        }
    }

    /**
     * Returns the time left until since plus maxAgeInSeconds as HH:MM:SS, or "" once it has
     * passed. For example, with since ten seconds ago and maxAgeInSeconds 3725, about 3715 s
     * remain. That is 61 whole minutes and 55 s; the hours come to 1 and the minutes reduce to 1,
     * giving "01:01:55".
     */
    public static String formatCountdown(long since, int maxAgeInSeconds) {
        long expiryTime = since + maxAgeInSeconds * 1000L;
        long remainingTime = expiryTime - System.currentTimeMillis();
        if (remainingTime < 0L) {
            return "";
        }
        // Integer division drops the partial second, so 999 ms left still shows 00:00:00 and not
        // "".
        long remainingSegundos = remainingTime / 1000L;
        int mLeftMinutes = (int) (remainingSegundos / 60L);
        int mLeftSeconds = (int) (remainingSegundos % 60L);
        // Hours are not capped, so 100 hours or more print as three digits.
        int mLeftHours = mLeftMinutes / 60;

        if (mLeftHours > 0) {
            mLeftMinutes = mLeftMinutes % 60;
        }

        StringBuilder tiempo = new StringBuilder();
        tiempo.append(String.format(Locale.getDefault(), "%02d", mLeftHours)).append(":").append(String.format(Locale.getDefault(), "%02d", mLeftMinutes)).append(":").append(String.format(Locale.getDefault(), "%02d", mLeftSeconds));
        return tiempo.toString();
    }

    /**
     * This uses wall-clock time, so a change to the device clock shifts the result. A since value
     * in the future gives a negative result.
     */
    public static long elapsedMillis(long from) {
        return System.currentTimeMillis() - from;
    }

    /**
     * The division truncates toward zero, so 1999 ms counts as 1 second. The result is cast to
     * int.
     */
    public static int elapsedSeconds(long from) {
        return (int) ((System.currentTimeMillis() - from) / 1000L);
    }

    /**
     * Hours are not zero-padded, while minutes and seconds use English digits. For example,
     * 3,725,000 ms elapsed gives 62 minutes, then 1 hour and 2 minutes, with 5 s left: "1:02:05".
     */
    public static String formatElapsedEnglish(long timeInMillis) {
        try {
            long mElapsedmillis = AppUtils.elapsedMillis(timeInMillis);
            int mElapsedMinutes = (int) (mElapsedmillis / 1000L / 60L);
            int mElapsedSecond = (int) (mElapsedmillis / 1000L % 60L);
            int mElapsedHours = mElapsedMinutes / 60;
            if (mElapsedHours > 0) {
                mElapsedMinutes = mElapsedMinutes % 60;
            }

            StringBuilder tiempoGrabadoFormateado = new StringBuilder();
            tiempoGrabadoFormateado.append(mElapsedHours).append(":").append(String.format(Locale.ENGLISH, "%02d", mElapsedMinutes)).append(":").append(String.format(Locale.ENGLISH, "%02d", mElapsedSecond));
            return tiempoGrabadoFormateado.toString();

        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "";
        }
    }


    /**
     * Unlike formatElapsedEnglish, every field is zero-padded, and the digits follow the default
     * locale's formatting. For example, 3,725,000 ms elapsed gives "01:02:05". Any error is
     * recorded and "" is returned.
     */
    public static String formatElapsedTime(long timeInMillis) {
        try {
            long mElapsedmillis = AppUtils.elapsedMillis(timeInMillis);
            int mElapsedMinutes = (int) (mElapsedmillis / 1000L / 60L);
            int mElapsedSecond = (int) (mElapsedmillis / 1000L % 60L);
            int mElapsedHours = mElapsedMinutes / 60;
            if (mElapsedHours > 0) {
                mElapsedMinutes = mElapsedMinutes % 60;
            }

            StringBuilder tiempoGrabadoFormateado = new StringBuilder();
            tiempoGrabadoFormateado.append(String.format(Locale.getDefault(), "%02d", mElapsedHours)).append(":").append(String.format(Locale.getDefault(), "%02d", mElapsedMinutes)).append(":").append(String.format(Locale.getDefault(), "%02d", mElapsedSecond));
            return tiempoGrabadoFormateado.toString();

        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "";
        }
    }

    /**
     * Both comparisons are strict, so with maxAgeInMinutes 5 this is true for elapsed values below
     * 300 s. At exactly 300 s it is false here, and also false in isOlderThanMinutes.
     */
    public static boolean isWithinMinutes(long since, int maxAgeInMinutes) {
        int elapsedInSeconds = AppUtils.elapsedSeconds(since);
        return elapsedInSeconds < (60 * maxAgeInMinutes);
    }

    /**
     * This is true only once more than 60 × maxAgeInMinutes seconds have passed. A since value in
     * the future gives a negative elapsed time and false.
     */
    public static boolean isOlderThanMinutes(long since, int maxAgeInMinutes) {
        int elapsedInSeconds = AppUtils.elapsedSeconds(since);
        return elapsedInSeconds > (60 * maxAgeInMinutes);
    }

    /**
     * The limit 86400 × maxAgeInDays is computed in int, so for 2 days the threshold is 172,800 s.
     */
    public static boolean isOlderThanDays(long since, int maxAgeInDays) {
        int elapsedInSeconds = AppUtils.elapsedSeconds(since);
        return elapsedInSeconds > (86400 * maxAgeInDays);
    }

    /**
     * Uses a strict "<" with whole seconds, so maxAgeInSeconds 0 is never satisfied for past
     * timestamps.
     */
    public static boolean isWithinSeconds(long since, int maxAgeInSeconds) {
        int elapsedInSeconds = AppUtils.elapsedSeconds(since);
        return elapsedInSeconds < (maxAgeInSeconds);
    }

    /**
     * Uses a strict ">", so the elapsed time must exceed the limit by at least a full second after
     * truncation.
     */
    public static boolean isOlderThanSeconds(long since, int maxAgeInSeconds) {
        int elapsedInSeconds = AppUtils.elapsedSeconds(since);
        return elapsedInSeconds > (maxAgeInSeconds);
    }

    // GET que sigue redirecciones y devuelve el cuerpo solo con respuesta 200
    public static String isUrlReachable(String urlString, int connectTimeoutMs, int readTimeoutMs) {
        String response = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("uuid", AppPreferences.getUid());
            urlConnection.setRequestProperty("versionApp", "2.56");
            urlConnection.setRequestProperty("locale", AppConstants.getLanguageTag());
            boolean x4gConnected = AppState.is4GConnected;
            int connectTimeout = x4gConnected ? 10000 : connectTimeoutMs;
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeoutMs);

            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                response = readResponse(inputStream);
            }
        } catch (Throwable t) {
            // no me importa mucho obtener el logtrace
        } finally {
            disconnectQuietly(urlConnection);
        }
        return response;
    }

    /**
     * UUID.fromString throws on null and on malformed text. Both are caught as Throwable and turn
     * into false.
     */
    public static boolean isUuid(String uuid) {
        try {
            UUID.fromString(uuid);
            return true;
        } catch (Throwable t) {
            // no me importa mucho obtener el logtrace
        }
        return false;
    }

    /**
     * Unicode digits are first mapped to ASCII, so any Unicode decimal digits are accepted. A
     * leading "+" or "-" is allowed by parseInt. Values outside the int range, such as
     * "2147483648", return false. So does null, because parseInt rejects it.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(normalizeDigits(value));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // Sustituye cualquier dígito Unicode por su valor decimal ASCII
    public static String normalizeDigits(String value) {
        if (value != null && !value.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < value.length(); index++) {
                char ch = value.charAt(index);
                if (Character.isDigit(ch)) {
                    builder.append(Character.getNumericValue(ch));
                } else {
                    builder.append(ch);
                }
            }
            value = builder.toString();
        }
        return value;
    }

    /**
     * Disconnects first and then tries to close both streams. Each close helper swallows its own
     * failures, so this never throws and can be called from a finally block. A null connection is
     * ignored.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
                closeInputStream(connection);
                closeErrorStream(connection);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * getErrorStream returns null when the server sent no error body, and that case is skipped.
     */
    public static void closeErrorStream(HttpURLConnection connection) {
        try {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                errorStream.close();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * After a non-2xx status, getInputStream throws IOException. That failure is swallowed here,
     * so closing a failed connection never raises.
     */
    public static void closeInputStream(HttpURLConnection connection) {
        try {
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * When isHooked is true, this schedules one shutdown. restartScheduled makes every later call
     * return at once. The shutdown runs on the main thread after a random delay of 1000–5999 ms,
     * since nextInt(5000) returns 0..4999. It first records an error and then releases resources
     * held by the client and camera screens. Finally it finishes the current activity and hands
     * off to exitApp.
     */
    public static void exitIfHooked(Context context) {
        if (AppUtils.isHooked(context)) {
            if (restartScheduled) {
                return;
            }
            restartScheduled = true;
            int delay = new Random().nextInt(5000) + 1000;
            CrashHandler.recordError(new Exception("e"));
            getMainHandler().postDelayed(() -> {
                ClientActivity clientActivity = AppState.clientActivity;
                if (clientActivity != null) {
                    clientActivity.releaseResources();
                }
                ServerActivity serverActivity = AppState.serverActivity;
                if (serverActivity != null) {
                    serverActivity.releaseResources();
                }
                CrashHandler.currentActivity.finish();
                // The 100 ms delay gives the finish call time to take effect before exitApp checks
                // whether the activity is gone.
                getMainHandler().postDelayed(AppUtils::exitApp, 100L);
            }, delay);
        }
    }

    /**
     * Polls every 100 ms, finishing the current activity until it reports gone, and only then
     * kills its own process. CrashHandler.currentActivity must be non-null when this runs.
     */
    public static void exitApp() {
        if (!CrashHandler.currentActivity.isGone()) {
            CrashHandler.currentActivity.finish();
            getMainHandler().postDelayed(AppUtils::exitApp, 100L);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public static boolean isTestMode() {
        return false;
    }

    /**
     * The connection tip on the camera screen is shown during its first three openings.
     */
    public static boolean shouldShowConnectTip() {
        return AppPreferences.getActivityServerOpened() <= 3;
    }


    /**
     * Posts the build manufacturer and model to the cloud name service. If the reply is null, it
     * retries with every "https" in the URL replaced by "http". If that also fails and a cloud IP
     * is configured, it retries against that IP. Each attempt uses postJsonSafe with 10000 ms: a
     * read timeout of 10 s and a connect cap of 5 s. The result is null when all attempts fail or
     * the reply has no name.
     */
    public static String fetchDeviceName() {
        String deviceName = null;
        try {
            String targetUrl = RemoteConfigHelper.getCloudUrl() + RemoteConfigHelper.getCloudServiceDeviceName();

            NameDeviceRequest payload = NameDeviceRequest.builder()
                    .manufacturer(android.os.Build.MANUFACTURER)
                    .model(android.os.Build.MODEL)
                    .build();
            String body = AppUtils.postJsonSafe(targetUrl, 10000, payload);
            if (body == null) {
                targetUrl = targetUrl.replace("https", "http");
                body = AppUtils.postJsonSafe(targetUrl, 10000, payload);
            }

            if (body == null && !TextUtils.isEmpty(RemoteConfigHelper.getCloudIp())) {
                targetUrl = RemoteConfigHelper.getCloudIp() + RemoteConfigHelper.getCloudServiceDeviceName();
                body = AppUtils.postJsonSafe(targetUrl, 10000, payload);
            }

            // If every attempt failed, body is null here and fromJson2 returns null, so deviceName
            // stays null.
            NameDeviceResponse response = AppUtils.fromJson2(body, NameDeviceResponse.class);
            if (response != null) {
                deviceName = response.getDeviceName();
            }
        } catch (Throwable ignored) {
        }
        return deviceName;
    }


    /**
     * This is true only when the address is outside the local network and password-based
     * connection is turned off.
     */
    public static boolean needsRefresh(String address) {
        return !LocalNetworkUtils.isLocalNetworkAddress(address) && !AppPreferences.isConnectWithPassword();
    }

    /**
     * Zero gives "". Values below 1 MiB (1,048,576) are shown in KB, otherwise in MB, both to two
     * decimals in the default locale. For example, 1536 gives "1.50 KB/s" and 1,048,576 gives
     * "1.00 MB/s".
     */
    public static String formatSpeed(long speedInBytes) {
        if (speedInBytes == 0) {
            return "";
        } else {

            if (speedInBytes < 1048576L) {
                float speedInKB = (float) (speedInBytes / 1024.0f);
                return String.format(Locale.getDefault(), "%.2f", speedInKB) + " KB/s";
            } else {
                float speedInMB = (float) (speedInBytes / 1048576.0f);
                return String.format(Locale.getDefault(), "%.2f", speedInMB) + " MB/s";
            }
        }
    }

    /**
     * The default locale decides which digits are used.
     */
    public static String formatCount(int count) {
        return String.format(Locale.getDefault(), "%d", count);
    }

    /**
     * "%%" prints a literal percent sign, so 42 becomes "42%".
     */
    public static String formatPercent(int percent) {
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    public static String formatDecimal(double decimal) {
        return String.format(Locale.getDefault(), "%.2f", decimal);
    }

    /**
     * The argument goes through bytesToMb, so it is treated as a byte count: 5,242,880 gives "5.00
     * MB".
     */
    public static String formatMb(long mb) {
        return String.format(Locale.getDefault(), "%.2f", bytesToMb(mb)) + " MB";
    }

    /**
     * Divides by 1,048,576 in float, so very large byte counts lose precision.
     */
    public static float bytesToMb(long bytes) {
        return (float) (bytes / 1048576.0f);
    }

    /**
     * Null is returned unchanged. A string no longer than maxLength is returned as the same
     * instance.
     */
    public static String truncate(String value, int maxLength) {
        return value != null && value.length() > maxLength ? value.substring(0, maxLength) : value;
    }


    /**
     * Only port 8443 maps to HTTPS; every other port, including 0, uses plain HTTP.
     */
    public static String getProtocol(int port) {
        return port == 8443 ? "https://" : "http://";
    }

    /**
     * This follows the same port fallback as getPort: the in-memory port when it is non-zero,
     * otherwise the stored preference.
     */
    public static String getCurrentProtocol() {
        return getProtocol(getPort());
    }

    public static boolean isLicensed() {
        return AppPreferences.isLicensed();
    }

    /**
     * Premium counts as on when there is a purchase, a purchase on another device, or an active
     * temporary grant. Even then, the result is false when the Rapp preference is on. It is also
     * false when there is no temporary grant and the stored order id is empty or lacks the
     * expected prefix. It is false too when the Sc0 remote flag is on and the signature check
     * fails.
     */
    public static boolean hasActivePremium() {

        boolean isPremium = AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice()
                || (AppPreferences.isRemoveAdsTemp() && AppPreferences.isRemoveAdsTempActive());
        if (isPremium) {
            if (AppPreferences.isRappEnabled()) {
                return false;
            }

            boolean isRemoveAdsTemp = AppPreferences.isRemoveAdsTemp();
            // Recheck by orderID
            String orderId = AppPreferences.getRemoveAdsPayOrderId();
            // This branch has side effects. It erases every purchase flag, the order id and the
            // token, and resets the consent state. A later call therefore sees no purchase at all.
            if (!isRemoveAdsTemp &&
                    (TextUtils.isEmpty(orderId) || !orderId.startsWith("GPA"))) {
                AppPreferences.setRemoveAdsPay(false);
                AppPreferences.setRemoveAdsPayOtherDevice(false);
                AppPreferences.setRemoveAdsPayOrderId(null);
                AppPreferences.setRemoveAdsPayTokenId(null);
                ConsentManager.consentSkipped = false;
                ConsentManager.state = ConsentManager.ConsentState.IDLE;

                return false;
            } else if (RemoteConfigHelper.isSc0()) {
                if (!AppUtils.isSignatureValid(CrashHandler.appContext)) {
                    return false;
                }
            }
        }
        return isPremium;
    }

    /**
     * Does nothing unless the stored flag asks for it. Success clears the flag and rebuilds the
     * secure HTTP client on a background thread. On failure, the errors listed below clear the
     * flag so installation is never tried again. Update-required and updating codes leave the flag
     * set, so the next call retries, and they are not logged. Any other code is logged and also
     * retried later.
     */
    public static void installSecurityProvider() {
        try {
            if (AppPreferences.isInstallSecurityProvider()) {
                ProviderInstaller.installIfNeededAsync(CrashHandler.currentActivity.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        AppPreferences.setInstallSecurityProvider(false);
                        ThreadPoolHelper.submitTask(() ->
                                SslUtils.initSecureClient(CrashHandler.currentActivity.getApplicationContext(),
                                        true)
                        );
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                        // On one manufacturer's devices with Android 10 or later, or for
                        // service-missing, disabled, invalid or internal-error codes, further
                        // attempts are abandoned.
                        if ((Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                                (errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED
                                        || errorCode == ConnectionResult.INTERNAL_ERROR || errorCode == ConnectionResult.SERVICE_INVALID)) {
                            AppPreferences.setInstallSecurityProvider(false);
                        } else if (errorCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && errorCode != ConnectionResult.SERVICE_UPDATING) {
                            CrashHandler.recordError(new Exception("onProviderInstallFailed " + errorCode));
                        }
                    }
                });
            }
        } catch (Throwable ex) {
            // If the call itself throws, for example because there is no current activity, the
            // flag is cleared so the failure doesn't repeat on every start.
            CrashHandler.recordError(ex);
            AppPreferences.setInstallSecurityProvider(false);
        }
    }


    /**
     * The handler is created lazily and is not synchronised. It is always bound to the main
     * looper, whichever thread calls this first.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * An empty sequence returns true. Null returns false. One character outside 0x20–0x7E makes
     * the whole value false.
     */
    public static boolean isPrintable(CharSequence value) {
        if (value == null) {
            return false;
        }
        for (int i = 0, len = value.length(); i < len; i++) {
            char ch = value.charAt(i);
            if (!isPrintableAscii(ch)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPrintableAscii(char ch) {
        return ch >= 0x20 && ch < 0x7F; // 32 a 126, sin incluir 127(DEL)
    }

    /**
     * A missing header gives 0. A non-numeric header value makes Long.parseLong throw
     * NumberFormatException to the caller.
     */
    public static long getContentLength(HttpURLConnection connection) {
        long downloadedSize = 0;
        String contentLength = connection.getHeaderField("Content-Length");
        if (contentLength != null) {
            downloadedSize = Long.parseLong(contentLength);
        }
        return downloadedSize;
    }

    /**
     * Takes the text after the first "=" in Content-Disposition and strips a fixed prefix from it.
     * Quotes and any later ";" parts are kept. Without the header, or without an "=", the name is
     * a timestamp plus ".mp4".
     */
    public static String getDownloadFileName(HttpURLConnection getUrlConnection) {
        String fileName;

        String content = getUrlConnection.getHeaderField("Content-Disposition");
        if (content != null && content.contains("=")) {
            fileName = content.split("=")[1];
            fileName = fileName.replace("BabyCam-", "");
        } else {

            fileName = CameraUtils.createTimestamp() + ".mp4";
        }
        return fileName;
    }

    /**
     * A non-empty stored name wins. If reading it fails or it is empty, the name is built from the
     * build manufacturer and model and then cleaned.
     */
    public static String getDeviceModelName() {
        try {
            String deviceName = AppPreferences.getDeviceName();
            if (!deviceName.isEmpty()) {
                return deviceName;
            }
        } catch (Throwable ignored) {
        }
        String deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        return cleanDeviceName(deviceName);
    }

    /**
     * For names with the one brand prefix checked here, everything from the first "(" onward is
     * cut off. Placeholder words such as "unknown" are then removed, along with two fixed
     * suffixes, and the result is trimmed.
     */
    public static String cleanDeviceName(String deviceName) {
        if (deviceName.startsWith("Asus") && deviceName.contains("(")) {
            deviceName = deviceName.substring(0, deviceName.indexOf("("));
        }
        deviceName = deviceName.replace("unknown", "").replace("Unknown", "")
                .replace("(Ultimate Mobile Experience)", "")
                .replace("INFINIX MOBILITY LIMITED", "")
                .trim();
        return deviceName;
    }


    /**
     * Scans a UTF-16LE CSV line by line for a row about deviceModel. Column 0 is read as the brand
     * and column 1 as the marketing name. It returns a name built from the first matching row, or
     * the "deviceNameNotFound" sentinel when no row matches. Socket and protocol errors during
     * reading return null. Other read errors are recorded and also return null.
     */
    public static String findDeviceName(InputStream stream, String deviceModel) throws UnsupportedEncodingException {
        String manufacturer = "";
        String deviceName = "";
        try (InputStream input = stream) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_16LE))) {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // This substring test is only a cheap pre-filter. The real match needs
                        // exactly 4 fields and the fourth must equal the model exactly.
                        if (line.contains(deviceModel)) {
                            // Limpiar y dividir los valores de la línea
                            String[] values = line.replace("\"", "").split(",", -1);
                            // The -1 limit keeps empty fields, so a row like "Brand","","dev","M1"
                            // still has 4 values. A value containing a comma adds fields, and that
                            // row is skipped.
                            if (values.length == 4 && deviceModel.equals(values[3])) {
                                Boolean marketingNameIsEmpty = values[1].isEmpty();
                                // With no marketing name, the result is brand plus model, for
                                // example "Brand M1".
                                if (marketingNameIsEmpty) {
                                    deviceName = values[0] + " " + values[3]; //chromecast, "", xxxx
                                    return deviceName;
                                }
                                // A marketing name holding literal backslash-x escape text can't
                                // be shown as is. If it starts with an escape, the result is brand
                                // plus model. Otherwise the text before the first backslash is
                                // used, so "Name\x.. K1" becomes "Brand Name M1".
                                if (values[1].contains(("\\x"))) { //el nombre del modelo en hexadecimal
                                    //PIXEL 5
                                    if (values[1].startsWith("\\x")) { //es todo hexadecimal
                                        deviceName = values[0] + " " + deviceModel;
                                        return deviceName;
                                    }
                                    try {
                                        //Oppo\xE2\x84\xA2 K12x 5G Oppo K12x 5G
                                        manufacturer = values[1].substring(0, values[1].indexOf("\\")).trim();
                                    } catch (Throwable ignored) {
                                    }
                                    deviceName = values[0] + " " + manufacturer + " " + deviceModel;
                                    return deviceName;
                                }
                                //Xiaomi Mix Fold 3 Mi Mix Fold 3 Pro
                                if (values[1].contains(" / ")) { //OnePlus 10T 5G OnePlus KB2000 / OnePlus KB2001
                                    try {
                                        manufacturer = values[1].substring(0, values[1].indexOf(" / ")).trim();
                                    } catch (Throwable ignored) {
                                    }
                                    deviceName = values[0] + " " + manufacturer;
                                    return deviceName;
                                }
                                // When the marketing name already contains the brand, ignoring
                                // case, it is used alone, which avoids names like "Brand Brand
                                // 14". Otherwise the brand is put in front.
                                if (values[1].toLowerCase().contains(values[0].toLowerCase())) { //Xiaomi, Xiaomi 14C 5G
                                    deviceName = values[1];
                                    return deviceName;
                                } else {
                                    deviceName = values[0] + " " + values[1];
                                    return deviceName;
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException | SocketException | ProtocolException exception) {
                    return null;
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                    return null;
                }
                // Reached after the whole file is read with no matching row.
                return "deviceNameNotFound";
            }
        } catch (Throwable e) {
            CrashHandler.recordError(e);
            return "deviceNameNotFound";
        }
    }

    /**
     * Downloads the public supported-devices CSV, allowing 30 s to connect and 120 s to read, and
     * streams it through findDeviceName without keeping the whole file in memory. A non-200 status
     * is recorded and gives null. An IOException gives null silently. Other errors are recorded
     * and give null. It can also return the "deviceNameNotFound" sentinel from findDeviceName.
     */
    public static String fetchDeviceNameCsv(String modelDeviceName) {
        String deviceName = null;
        HttpURLConnection httpConn = null;
        try {
            String myURL = "http://storage." + "googleapis.com/play_public/supported_devices.csv";
            URL url = new URL(myURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Connection", "close");
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(120000);

            httpConn.connect();

            InputStream inputStream;

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
                if (inputStream != null) {
                    deviceName = AppUtils.findDeviceName(inputStream, modelDeviceName);
                }
            } else {
                inputStream = httpConn.getErrorStream();
                String error = readResponse(inputStream);
                CrashHandler.setCustomValue("aa_error_connection_url", myURL);
                CrashHandler.setCustomValue("aa_error_connection_url_desc", error);
                return null;
            }
        } catch (IOException ioe) {
            return null;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            CrashHandler.setCustomValue("aa_error_connection_url", "http://storage." + "googleapis.com/play_public/supported_devices.csv");
            return null;
        } finally {
            disconnectQuietly(httpConn);
        }

        return deviceName;
    }

    /**
     * Runs when no name is stored yet, or on every launch count divisible by 20, and only while a
     * network is connected. The work happens on a background thread. The cloud lookup comes first
     * and the CSV second. The not-found sentinel is replaced by manufacturer plus model. The
     * result is cleaned and then written to both AppConstants and preferences. When both lookups
     * return null, nothing changes.
     */
    public static void refreshDeviceName() {
        try {
            //intento obtener el deviceName, si ya está seteado, lo hago cada 20
            if (AppPreferences.getDeviceName().isEmpty() || AppPreferences.getLaunchCount() % 20 == 0) {
                if (WifiHelper.isNetworkConnected()) {
                    ThreadPoolHelper.executeQuietly(() -> {
                        try {

                            String deviceName = AppUtils.fetchDeviceName();
                            if (deviceName == null) {
                                deviceName = AppUtils.fetchDeviceNameCsv(android.os.Build.MODEL);
                            }
                            if (deviceName != null) {
                                String deviceNameFinal = null;
                                if (!deviceName.equals("deviceNameNotFound")) {
                                    AppConstants.defaultDeviceName = deviceName;
                                } else {
                                    deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                                    AppConstants.defaultDeviceName = deviceName;
                                }
                                deviceName = cleanDeviceName(deviceName);
                                AppConstants.defaultDeviceName = deviceNameFinal = deviceName;
                                AppPreferences.setDeviceName(deviceNameFinal);
                            }
                        } catch (Throwable ex) {
                            CrashHandler.recordError(ex);
                        }
                    });
                }
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    /**
     * Total device RAM in MiB, truncated. For example, 3,221,225,472 bytes gives 3072. The result
     * is 0 when the service is missing or the query fails.
     */
    public static long getTotalRamMb() {
        long sysMem = 0;
        try {
            if (SystemServices.getActivityManager() != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                SystemServices.getActivityManager().getMemoryInfo(memoryInfo);
                sysMem = memoryInfo.totalMem / 1048576L;
            }
        } catch (Throwable ex) {
        }
        return sysMem;
    }

    /**
     * Free blocks usable by the app on the data partition, multiplied by the block size. Unlike
     * most helpers here, this one lets exceptions propagate.
     */
    public static long getFreeStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    /**
     * Returns true only for SUCCESS. If the user can fix the problem, a Play Services dialog is
     * shown with request code 9999 and the code is logged. Otherwise the code is only logged.
     * Exceptions are logged and give false.
     */
    public static boolean checkPlayServicesForPurchase(Activity activity) {
        boolean googlePlayServices = false;
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                googlePlayServices = true;

            } else {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.showErrorDialogFragment(activity, resultCode, 9999);
                    CrashHandler.recordError(new Exception("checkGooglePlayServicesForInAppPurchases code " + resultCode));
                } else {
                    //Not supported
                    CrashHandler.recordError(new Exception("checkGooglePlayServicesForInAppPurchases code " + resultCode));
                }
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(new Exception("checkGooglePlayServicesForInAppPurchases throwable " + ex.getMessage(), ex));
        }

        return googlePlayServices;
    }

    /**
     * A closing or destroyed activity returns false straight away without any UI. On SUCCESS, the
     * shared CastContext is created, and if that throws the method falls through to the failure UI
     * below. A fixable error shows the system dialog and a snackbar and returns. An unfixable code
     * or an exception falls through to the app's own Play Services dialog and a snackbar.
     */
    public static boolean checkPlayServicesForCast(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                // play services ok
                // chromeCast ok
                CastContext.getSharedInstance(activity.getApplicationContext());
                return true;
            } else {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.showErrorDialogFragment(activity, resultCode, 9999);
                    SnackbarHelper.showSnackbarWithDuration(activity, getStringSafe(R.string.chromecast_awaiting), 5000);
                    CrashHandler.recordError(new Exception("checkGooglePlayServicesUpdatedForChromecast code " + resultCode));
                    return false;
                } else {
                    //Not supported
                    CrashHandler.recordError(new Exception("checkGooglePlayServicesUpdatedForChromecast code " + resultCode));
                }
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(new Exception("checkGooglePlayServicesUpdatedForChromecast throwable " + ex.getMessage(), ex));
        }
        PlayServicesDialog.showPlayServicesDialog(activity);
        SnackbarHelper.showSnackbarWithDuration(activity, getStringSafe(R.string.chromecast_awaiting), 5000);
        return false;
    }

    /**
     * This is the same check as isPlayServicesAvailable, except that exceptions are not recorded.
     */
    public static boolean isPlayServicesOk(Activity activity) {
        try {
            final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            final int result = googleAPI.isGooglePlayServicesAvailable(activity);
            return (result == ConnectionResult.SUCCESS);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Formats with the default locale. If the argument list doesn't fit the pattern, the error is
     * recorded and the unformatted string is returned.
     */
    public static String formatString(int resourceId, Object... arguments) {
        try {
            final String string = AppUtils.getStringSafe(resourceId);
            return String.format(string, arguments);
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return AppUtils.getStringSafe(resourceId);
        }
    }

    /**
     * Prefers the current activity so its configuration decides the string, and falls back to the
     * application context. If both are null, the NullPointerException is caught and "" is
     * returned.
     */
    public static String getStringSafe(int resourceId) {
        try {
            Context context = CrashHandler.currentActivity != null ? CrashHandler.currentActivity : CrashHandler.appContext;
            return context.getString(resourceId);
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return "";
        }
    }


    /**
     * Only HTTP 204 counts as success. A 200 reply, a redirect target answering 200 or any
     * exception gives false. Redirects are followed, and no body is read.
     */
    public static boolean checkConnectivity(String url, int connectTimeoutMs, int readTimeoutMs) {
        HttpURLConnection urlConnection = null;
        try {
            URL obj = new URL(url);
            urlConnection = (HttpURLConnection) obj.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("uuid", AppPreferences.getUid());
            urlConnection.setRequestProperty("versionApp", "2.56");
            urlConnection.setRequestProperty("locale", AppConstants.getLanguageTag());
            boolean x4gConnected = AppState.is4GConnected;
            int connectTimeout = x4gConnected ? 10000 : connectTimeoutMs;
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeoutMs);

            urlConnection.connect();

            return urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;//204
        } catch (Throwable ex) {
            return false;
        } finally {
            disconnectQuietly(urlConnection);
        }
    }

    public static boolean isUnlicensed() {
        return !isLicensed();
    }

    /**
     * The test-keys tag and the su binary count only when the build doesn't look like an emulator
     * (sdk product, goldfish or ranchu hardware). The Superuser.apk check sits outside that guard,
     * so it applies everywhere. Any exception gives false.
     */
    public static boolean isRooted() {
        try {
            return (!Build.PRODUCT.contains("sdk") && !Build.HARDWARE.contains("goldfish") && !Build.HARDWARE.contains("ranchu") && ((Build.TAGS != null && Build.TAGS.contains("test-keys")) || new File("/system/xbin/su").exists())) || new File("/system/app/Superuser.apk").exists();
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * The product is truncated toward zero, so 10 dp at density 2.75 gives 27 px. Without an
     * application context, dp is returned unchanged.
     */
    public static int dpToPx(int dp) {
        Context ctx = CrashHandler.appContext;
        if (ctx == null) {
            return dp;
        }
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Name of the digest algorithm passed to MessageDigest.getInstance by isHooked and
     * isSignatureValid.
     */
    public static String getDigestName() {
        return new String(new byte[]{'S', 'H', 'A', '-', '2', '5', '6'}, StandardCharsets.UTF_8);
    }
    /**
     * Name of the file that isHooked looks for in the parent of the app's files directory.
     */
    public static String getAuxFileName() {
        return new String(new byte[]{'o', 'r', 'i', 'g', 'i', 'n', '.', 'a', 'p', 'k'}, StandardCharsets.UTF_8);
    }
    /**
     * Name of the library file that isHooked looks for in the app's native library directory.
     */
    public static String getNativeLibName() {
        return new String(new byte[]{
                'l', 'i', 'b', 'S', 'i', 'g', 'n', 'a', 't', 'u', 'r', 'e',
                'K', 'i', 'l', 'l', 'e', 'r', '.', 's', 'o'
        }, StandardCharsets.UTF_8);
    }

    /**
     * Substring that isHooked searches for in class names.
     */
    public static String getHookMarker() {
        return new String(new byte[]{'b', 'i', 'n', '.', 'm', 't', '.'}, StandardCharsets.UTF_8);
    }

    /**
     * Does nothing unless the Sc0 remote flag is on, and in that case returns false without
     * caching, so switching the flag on later still takes effect. It runs the cheap class-name
     * checks first, then the certificate, file and library checks. The first hit caches true.
     * Finishing without a hit, or any exception, caches false, so the result is fixed after one
     * full run. With a null context, only the first two checks run before false is cached.
     */
    public static boolean isHooked(Context context) {
        if (!RemoteConfigHelper.isSc0()) {
            return false;
        }
        Boolean hookDetectedRecase = hookDetected;
        if (hookDetectedRecase != null) {
            return hookDetectedRecase;
        }
        try {
            String marker = getHookMarker();

            //Buscar el marcador en el CREATOR de PackageInfo y en la superclase de la app
            Parcelable.Creator<PackageInfo> creator = PackageInfo.CREATOR;
            if (creator != null && creator.getClass().getName().contains(marker)) {
                hookDetected = true;
                return true;
            }
            Class<?> superclass = App.class.getSuperclass();
            if (superclass != null && superclass.getName().contains(marker)) {
                hookDetected = true;
                return true;
            }

            if (context != null) {
                //Buscar el marcador en la clase del application context
                Context appContext = context.getApplicationContext();
                if (appContext != null && appContext.getClass().getName().contains(marker)) {
                    hookDetected = true;
                    return true;
                }

                // Comprobación de firma: algún certificado coincide con el de un clon conocido
                try {
                    String packageName = context.getPackageName();
                    android.content.pm.Signature[] signatures;
                    // Android 9 (P) and later read the full signing-certificate history. Older
                    // versions use the signatures field.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        android.content.pm.PackageInfo pInfo = context.getPackageManager()
                                .getPackageInfo(packageName,
                                        android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES);
                        signatures = (pInfo.signingInfo != null)
                                ? pInfo.signingInfo.getSigningCertificateHistory()
                                : null;
                    } else {
                        android.content.pm.PackageInfo pInfo = context.getPackageManager()
                                .getPackageInfo(packageName,
                                        android.content.pm.PackageManager.GET_SIGNATURES);
                        signatures = pInfo.signatures;
                    }

                    if (signatures != null) {
                        // Every certificate in the history is hashed, unlike isSignatureValid,
                        // which hashes only the first.
                        for (android.content.pm.Signature sig : signatures) {
                            MessageDigest md = MessageDigest.getInstance(getDigestName());
                            md.update(sig.toByteArray());
                            byte[] hash = md.digest();
                            if (matchesSignatureC(hash)) {
                                hookDetected = true;
                                return true;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Check for hook framework auxiliary file (origin.apk)
                File auxFile = new File(context.getFilesDir().getParent(), getAuxFileName());
                if (auxFile.exists()) {
                    hookDetected = true;
                    return true;
                }

                // Check for native library injection (libSignatureKiller.so)
                if (context.getApplicationInfo() != null &&
                        context.getApplicationInfo().nativeLibraryDir != null) {
                    File nativeLib = new File(
                            context.getApplicationInfo().nativeLibraryDir,
                            getNativeLibName());
                    if (nativeLib.exists()) {
                        hookDetected = true;
                        return true;
                    }
                }
            }
            hookDetected = false;
        } catch (Throwable ignored) {
            hookDetected = false;
        }
        return false;
    }


    /**
     * Set by exitIfHooked the first time it schedules a shutdown, and never reset.
     */
    public static boolean restartScheduled = false;

    // comprobamos si el hash coincide con la firma C
    public static boolean matchesSignatureC(byte[] hash) {
        if (hash == null || hash.length != 32) return false;
        for (int i = 0; i < 32; i++) {
            if ((byte) (hash[i] ^ 0x57) != signatureHashC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both tables are compared in one pass with no early exit, and a match on either one is
     * enough. Null or non-32-byte input gives false.
     */
    public static boolean matchesKnownSignature(byte[] hash) {
        if (hash == null || hash.length != 32) return false;
        boolean matchA = true, matchB = true;
        for (int i = 0; i < 32; i++) {
            byte unmasked = (byte) (hash[i] ^ 0x57);
            if (unmasked != signatureHashA[i]) matchA = false;
            if (unmasked != signatureHashB[i]) matchB = false;
        }
        return matchA || matchB;
    }

    /**
     * Verifica la firma de la app actual contra las firmas conocidas
     * y las configuradas en remoto.
     *
     * @return true si la firma se considera válida.
     */
    public static boolean isSignatureValid(Context context) {
        // Any cached value is returned first, so the package is inspected at most once per
        // process. The one exception is a missing context, which returns true without caching, so
        // a later call with a context still runs the check.
        Boolean signatureTrustedRecase = signatureTrusted;
        if (signatureTrustedRecase != null) {
            return signatureTrustedRecase;
        }
        try {
            if (context == null) {
                context = CrashHandler.appContext;
            }
            if (context == null) return true; // no context = no se puede verificar

            String packageName = context.getPackageName();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = pInfo.signingInfo != null
                        ? pInfo.signingInfo.getSigningCertificateHistory() : null;
            } else {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                signatures = pInfo.signatures;
            }

            // Unlike isHooked, only the first certificate is hashed here. With a rotated signing
            // key, that is the oldest entry of the history.
            if (signatures == null) {
                signatureTrusted = true;
                return true;
            } // sin firma = no se puede comprobar

            if (signatures.length > 0) {
                Signature sig = signatures[0];
                MessageDigest md = MessageDigest.getInstance(getDigestName());
                md.update(sig.toByteArray());
                byte[] actualHash = md.digest();

                // Hardcoded known hashes
                if (matchesKnownSignature(actualHash)) {
                    signatureTrusted = true;
                    return true;
                }

                // Remote-configured hex signatures
                StringBuilder hexBuilder = new StringBuilder();
                // Each byte becomes two lowercase hex digits, padded with a leading zero. For
                // example, 0x0A gives "a", padded to "0a". The whole string is upper-cased
                // afterwards.
                for (byte b : actualHash) {
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1) hexBuilder.append('0');
                    hexBuilder.append(hex);
                }
                String actualHex = hexBuilder.toString().toUpperCase();

                String allowed = RemoteConfigHelper.getSc1();
                // Entries are split on commas. Colons and spaces are stripped and the text is
                // upper-cased, so "ab:cd:…" and "ABCD…" match alike. With a non-empty list and no
                // matching entry, the result is false.
                if (!TextUtils.isEmpty(allowed)) {
                    String[] entries = allowed.split(",");
                    for (String entry : entries) {
                        if (!TextUtils.isEmpty(entry)) {
                            String cleanEntry = entry.replace(":", "").replace(" ", "").trim().toUpperCase();
                            if (actualHex.equals(cleanEntry)) {
                                signatureTrusted = true;
                                return true;
                            }
                        }
                    }
                    signatureTrusted = false;
                    return false;
                }

                // An empty or missing remote list means the unknown certificate is accepted.
                signatureTrusted = true;
                return true;
            }
        } catch (Throwable ignored) {
            // Any failure while reading or hashing the signatures is treated as valid and cached.
            signatureTrusted = true;
            return true;
        }
        signatureTrusted = false; // sin firmas en la app = sospechoso
        return false;
    }

    /**
     * Puts the text on the clipboard under an empty label. A toast on the UI thread then repeats
     * the copied text. Nothing happens when no clipboard service is available, and errors are only
     * recorded.
     */
    public static void copyToClipboard(Activity activity, String text) {
        try {
            ClipboardManager clipboard = SystemServices.getClipboardManager();
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);

                activity.runOnUiThread(() -> ToastHelper.showLongToast(activity, "Copied to clipboard " + text));
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
    }

    /**
     * The outcome is cached once it is settled. Detection needs a device name with the checked
     * prefix or suffix, or the system feature, and then a local address with the checked prefix.
     * If the device test passes but the address test fails, false is returned without caching, so
     * a later call can succeed. A null current activity throws inside the try and caches false.
     */
    public static boolean isChromeOsDevice() {
        try {
            if (arcDevice != null) {
                return arcDevice;
            }
            if (android.os.Build.DEVICE != null &&
                    (android.os.Build.DEVICE.startsWith("cheets_") || android.os.Build.DEVICE.endsWith("_cheets"))
            || CrashHandler.currentActivity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {

                String ipChromeBook = LocalNetworkUtils.getLocalHostAddressString();
                if (ipChromeBook != null && ipChromeBook.startsWith("100.115")) {
                    AppUtils.arcDevice = true;
                    return true;
                }
            } else {
                AppUtils.arcDevice = false;
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            arcDevice = false;
        }
        return false;
    }

    /**
     * Encodes the text at the requested size and reads the width and height back from the matrix
     * rather than from qrCodeSize. Set modules take the dark colour in dark mode or the accent
     * colour otherwise, and unset modules are white. Null text gives null. A null qrCodeSize or an
     * encoding failure is recorded and gives null.
     */
    public static Bitmap createQrCode(String shareMessage, Integer qrCodeSize) {
        if (shareMessage == null) {
            return null;
        }
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(shareMessage, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            int backgroundColor = Color.WHITE;
            if (ScreenUtils.isDarkMode()) {
                backgroundColor = Color.parseColor(darkColor);
            } else {
                backgroundColor = Color.parseColor(accentColor);
            }
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    boolean qrCodePixelSet = bitMatrix.get(x, y);  // Está el píxel de codigo activo o no
                    bmp.setPixel(x, y, qrCodePixelSet ? backgroundColor : Color.WHITE);
                }
            }
            return bmp;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
        return null;
    }

    /**
     * Pressing shrinks the view to 90%. Releasing within 500 ms performs a click, and releasing
     * later performs a long click. For example, a release at 499 ms clicks and one at 500 ms
     * long-clicks. Returning true consumes every event, so the view's own click handling doesn't
     * run; this listener triggers it itself.
     */
    public static View.OnTouchListener createSlowLongPressListener() {
        final long duration = 500;
        return new View.OnTouchListener() {
            public long pressedAt;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(.9f);
                        v.setScaleY(.9f);
                        pressedAt = System.currentTimeMillis();
                        break;
                    // There is no break here, so a release falls through to restore the scale,
                    // just as a cancel does.
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - duration < pressedAt) {
                            v.performClick();
                        } else {
                            v.performLongClick();
                        }
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Works like createSlowLongPressListener but with a 250 ms threshold: a release at 249 ms
     * clicks and one at 250 ms long-clicks.
     */
    public static View.OnTouchListener createLongPressListener() {
        final long duration = 250;
        return new View.OnTouchListener() {
            public long pressedAt;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(.9f);
                        v.setScaleY(.9f);
                        pressedAt = System.currentTimeMillis();
                        break;
                    // A release falls through to the cancel case so the scale is restored after
                    // either action.
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - duration < pressedAt) {
                            v.performClick();
                        } else {
                            v.performLongClick();
                        }
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Builds the email body from the app name and version, the Android release, the device name
     * and the stored key. It adds the user ID and the camera ID when present. The parent ID is
     * added only when it differs from the camera ID, and the premium order id when a purchase
     * exists. It then opens a chooser. Any failure is recorded and a "no email clients" toast is
     * shown.
     */
    public static void sendFeedbackEmail(Activity activity) {
        try {
            StringBuilder sbMessage = new StringBuilder();
            sbMessage.append(getStringSafe(R.string.app_name)).append(" ").append("2.56").append("\n");
            sbMessage.append("Android ").append(android.os.Build.VERSION.RELEASE).append("\n");
            sbMessage.append(AppConstants.defaultDeviceName).append("\n");
            sbMessage.append(AppConstants.getStoredKey()).append("\n");
            sbMessage.append("ID: ").append(AppPreferences.getUid());

            // Add UUID specific information
            String uuidApp = AppPreferences.getUuidClient();
            String uuidCamera = AppPreferences.getUuidServer();

            if (uuidCamera != null && !uuidCamera.isEmpty()) {
                sbMessage.append("\nID App Baby: ").append(uuidCamera);
            }

            if (uuidApp != null && !uuidApp.isEmpty() && !uuidApp.equals(uuidCamera)) {
                sbMessage.append("\nID App Parents: ").append(uuidApp);
            }

            if (AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice()) {
                sbMessage.append("\nBabyCam Premium");
                String orderId = AppPreferences.getRemoveAdsPayOrderId();
                if (!orderId.isEmpty()) {
                    sbMessage.append(": ").append(orderId);
                }
            }
            sbMessage.append("\n----------------------------------\n\n");

            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:")); // only email apps should handle this
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getStringSafe(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, sbMessage.toString());
            activity.startActivity(Intent.createChooser(i, getStringSafe(R.string.shared_by_email)));

        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            ToastHelper.showLongToast(activity, getStringSafe(R.string.no_email_clients));
        }
    }

    /**
     * Pressing shrinks the view. A release performs a click only if at least 600 ms have passed
     * since the last accepted click in any view using this listener. SystemClock.elapsedRealtime
     * keeps this immune to wall-clock changes. For example, releases at 1000, 1400 and 1700 ms
     * click, skip, then click, since 700 ≥ 600.
     */
    public static View.OnTouchListener createPressFeedbackListener() {
        return (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(0.9f);
                    v.setScaleY(0.9f);
                    break;
                case MotionEvent.ACTION_UP:
                    // Ignora un segundo click en menos de 600 ms
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTapTime >= 600L) {
                        lastTapTime = now;
                        v.performClick();
                    }
                // A release falls through to this case, so the scale is restored even when the
                // click is skipped.
                case MotionEvent.ACTION_CANCEL:
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    break;
            }
            return true;
        };
    }

    /**
     * Language and country names are given in English whatever the UI language, for example
     * "Spanish (Spain)". With no country, only the language is returned. On error, the result is
     * "".
     */
    public static String getLocaleName() {
        String locale = "";
        try {
            locale = "";
            String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
            if (!TextUtils.isEmpty(country)) {
                country = " (" + country + ")";
            } else {
                country = "";
            }
            locale = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH) + country;
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
        }
        return locale;
    }

    /**
     * Picks the quantity string for pluralsCount from the current activity, or from the
     * application context when there is none. On failure the error is recorded and the id is
     * passed to formatString with the same arguments.
     */
    public static String getPlural(int resId, int pluralsCount, Object... args) {
        try {

            return (CrashHandler.currentActivity != null ? CrashHandler.currentActivity : CrashHandler.appContext)
                    .getResources().getQuantityString(resId, pluralsCount, args);

        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return formatString(resId, args);
        }
    }

    /**
     * Tries a plain VIEW intent first and falls back to a custom tab. It returns false only when
     * both fail. openLink tries them in the opposite order.
     */
    public static boolean openUrl(final Activity activity, final String urlToOpen) {
        try {
            final Intent intentBrowser = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(urlToOpen));
            intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intentBrowser);
        } catch (Throwable ex) {
            if (!CustomTabsHelper.openCustomTab(activity, urlToOpen)) {
                CrashHandler.recordError(ex);
                return false;
            }
        }
        return true;
    }


    /**
     * The text travels in the Bundle under the key "message". A null handler or message makes this
     * a no-op.
     */
    public static void postMessage(Handler mHandler, String message) {
        if (mHandler == null || message == null) return;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * This alphabet has 36 symbols: digits and lowercase letters.
     */
    private static final String CHAR_SET = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Produces 8 characters from CHAR_SET, giving 36^8 = 2,821,109,907,456 possible values. A new
     * Random is created on each call.
     */
    public static String randomId() {
        StringBuilder pass = new StringBuilder(8);
        Random rand = new Random();
        for (int i = 0; i < 8; i++) {
            pass.append(CHAR_SET.charAt(rand.nextInt(CHAR_SET.length())));
        }
        return pass.toString();
    }

    /**
     * Tries a custom tab first and falls back to a VIEW intent in a new task. Any failure is
     * recorded and a generic toast is shown.
     */
    public static void openLink(String link, Activity activity) {
        try {
            if (!CustomTabsHelper.openCustomTab(activity, link)) {
                Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(play);
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            ToastHelper.showDefaultToast(activity);
        }
    }

    /**
     * One header line per thread with its name and state, followed by one tab-indented frame per
     * line, using real newlines. Any failure gives "".
     */
    public static String getAllThreadsDump() {
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                StackTraceElement[] stackTrace = entry.getValue();
                builder.append(thread.getName());
                builder.append(" STATE ");
                builder.append(thread.getState());
                builder.append("\n");
                for (StackTraceElement element : stackTrace) {
                    builder.append("\t");
                    builder.append(element.toString());
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Throwable ex) {
            return "";
        }
    }

    // Hilos bloqueados con sus 10 primeras líneas de pila, con saltos escapados
    public static String getBlockedThreadsDump() {
        // Only threads in the BLOCKED state are included. The separators are the literal
        // two-character sequences "\n" and "\t", so the result stays on one line. With no blocked
        // threads the result is "".
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                StackTraceElement[] stackTrace = entry.getValue();
                if (Thread.State.BLOCKED.equals(thread.getState())) {
                    builder.append(thread.getName());
                    builder.append("\\n");
                    int count = 0;
                    for (StackTraceElement element : stackTrace) {
                        count++;
                        builder.append("\\t");
                        builder.append(element.toString());
                        builder.append("\\n");
                        if (count == 10) {
                            break;
                        }
                    }
                }
            }
            return builder.toString();
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * True only for SUCCESS, with no dialog or snackbar. Unlike isPlayServicesOk, exceptions are
     * recorded.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable ex) {
            CrashHandler.recordError(ex);
            return false;
        }
    }

    /**
     * When the signature check fails, this clears AppState.alarmScheduled and returns false on
     * every call, without caching. Otherwise it reports the system low-RAM flag, forced to true
     * below 1024 MiB of total RAM. Exceptions, a missing service and Android versions below 8.0
     * (O) also give true. The result is computed once and cached in lowRamDevice.
     */
    public static boolean isLowRamDevice2() {
        if (!isSignatureValid(CrashHandler.appContext)) {
            AppState.alarmScheduled = false;
            return false;
        }
        if (lowRamDevice == null) {
            try {
                if (SystemServices.getActivityManager() != null) {
                    lowRamDevice = SystemServices.getActivityManager().isLowRamDevice();

                    // con menos de 1 GB de RAM total lo consideramos low ram device
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    SystemServices.getActivityManager().getMemoryInfo(memoryInfo);
                    long availableRam = memoryInfo.totalMem / 1048576L; // 1024 * 1024;
                    // For example, 2 GiB of total RAM is 2048 MiB, so the system flag is kept; 768
                    // MiB forces true.
                    if ((availableRam < 1024)) {
                        lowRamDevice = true;
                    }
                }
            } catch (Throwable ex) {
                lowRamDevice = true;
            }
            if (lowRamDevice == null) {
                lowRamDevice = true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                lowRamDevice = true;
            }
        }

        return lowRamDevice;
    }
}
