package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Manages the IP blacklist used to detect malicious server connections.
 * Downloads a malicious-IP list periodically and provides fast IP look-ups
 * via an in-memory cache backed by a local file.
 */
public class BlacklistManager {

    /**
     * Maps a host address to its last verdict; shared and unsynchronized, and emptied once it
     * grows past 20 entries.
     */
    public static final HashMap<String, Boolean> cache = new HashMap<>();

    /**
     * Global switch — blacklist checking only runs while this is {@code true}.
     */
    public static boolean enabled;


    /**
     * Downloads the latest blacklist from the configured remote URL if
     * the local copy is older than 7 days.
     */
    public static void updateBlacklist() {
        try {
            File outputFile = new File(CrashHandler.currentActivity.getNoBackupFilesDir(), "blacklist.txt");
            // 604800 seconds; the download only runs when the file's last modification is older
            // than this.
            int sevenDaysInSeconds = 7 * 24 * 60 * 60; // 7 days

            // A missing file reports lastModified 0, so the first call downloads whenever the VPN
            // check also passes.
            if (!AppUtils.isWithinSeconds(outputFile.lastModified(), sevenDaysInSeconds) && WifiHelper.isVpnActive()) {
                HttpURLConnection urlConnection = null;
                String content_url = RemoteConfigHelper.getUrlDownloadBlacklistIps();

                try {
                    URL url = new URL(content_url);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setAllowUserInteraction(false);
                    // Redirects are not followed, so a redirected URL yields a non-200 code and no
                    // file is written.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(60000);
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = urlConnection.getInputStream();
                        if (is != null) {
                            // The file is overwritten only on HTTP 200; any other code keeps the
                            // previous copy.
                            writeBlacklistFile(is);
                        }
                    }
                } catch (IOException ignored) {
                } catch (Throwable e) {
                    CrashHandler.recordError(e);
                } finally {
                    AppUtils.disconnectQuietly(urlConnection);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches all lines in {@code inputStream} for the given {@code searchString}.
     * Closes the stream when done.
     */
    public static boolean streamContains(InputStream inputStream, String searchString) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            Pattern pattern = Pattern.compile("(?<![0-9.])" + Pattern.quote(searchString) + "(?!\\.?[0-9])");
            String line;
            while ((line = reader.readLine()) != null) {
                if (pattern.matcher(line).find()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks whether the local blacklist file contains the given IP address.
     */
    public static boolean fileContains(String s) {
        // Without a downloaded file every address counts as not listed.
        File outputFile = new File(CrashHandler.currentActivity.getNoBackupFilesDir(), "blacklist.txt");
        if (!outputFile.exists()) {
            return false;
        }

        try (InputStream is = new FileInputStream(outputFile)) {
            return streamContains(is, s);
        } catch (IOException e) {
            CrashHandler.recordError(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Safely extracts the remote host IP address from a socket.
     *
     * @return The IP, or an empty string if unavailable.
     */
    public static String getHostAddress2(Socket socket) {
        try {
            String ip = socket.getInetAddress().getHostAddress();
            return ip;
        } catch (Throwable e) {
            // An empty string is cached and checked like any other address.
            return "";
        }
    }

    /**
     * Checks whether the remote host connected via {@code socket} is in
     * the malicious IP blacklist.
     *
     * <p>Local-network addresses (e.g. 192.168.x.x) and a known safe IP
     * are always allowed. Results are cached for performance.
     *
     * @param socket The socket connected to the remote server.
     * @return {@code true} if the IP is blacklisted, {@code false} otherwise.
     */
    public static boolean isBlacklisted(Socket socket) {
        try {
            if (!enabled) {
                return false;
            }
            String hostAddress = getHostAddress2(socket);

            // Clearing happens before the lookup, so the cache holds at most 21 entries at a time.
            if (cache.size() > 20) { // keep the cache small
                cache.clear();
            }

            Boolean result = cache.get(hostAddress);
            if (result != null) {
                return result;
            }

            // Fixed and local-network addresses are cached as allowed without reading the file.
            if (hostAddress.equals("203.0.113.10") || LocalNetworkUtils.isLocalNetworkAddress(hostAddress)) {
                cache.put(hostAddress, false);
                return false;
            }

            if (hostAddress.contains(":")) { // IPv6 addresses are never checked
                cache.put(hostAddress, false);
                return false;
            }

            // Stored hits are checked first so a known address skips the file scan.
            HashSet<String> maliciousIps = AppPreferences.getMaliciousIps();
            if (maliciousIps.contains(hostAddress)) {
                cache.put(hostAddress, true);
                return true;
            }

            boolean contains = fileContains(hostAddress);
            cache.put(hostAddress, contains);

            if (contains) {
                // Persists a file hit so later lookups find it without scanning the file.
                AppPreferences.addMaliciousIp(hostAddress);
            }
            return contains;
        } catch (Throwable e) {
            CrashHandler.recordError(e);
        }
        // Any failure counts as not blacklisted.
        return false;
    }

    public static void writeBlacklistFile(InputStream inputStream) throws IOException {
        File outputFile = new File(CrashHandler.currentActivity.getNoBackupFilesDir(), "blacklist.txt");
        File tempFile = new File(outputFile.getPath() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(tempFile)) {
            final byte[] buffer = new byte[4096];
            int read;
            // Stops on a read of 0 or -1; data goes to a temporary file that replaces the
            // existing copy only after the whole download succeeds.
            while ((read = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
        }
        if (!tempFile.renameTo(outputFile)) {
            throw new IOException("Could not replace blacklist file");
        }
    }
}
