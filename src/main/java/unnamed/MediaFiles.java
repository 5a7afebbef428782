package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility methods to launch videos, create files and get files sizes, etc.
 */
public class MediaFiles {

    public static final String VIDEO_ID_A = "yRvxv0Z3NpE";
    public static final String VIDEO_ID_B = "BpQQSdKc5mY";

    /** Demo video names. */
    public static final String BABYCAM_DEMO_ES_VIDEO = "VideoBabyCamDemo-es";
    public static final String BABYCAM_DEMO_PT_VIDEO = "VideoBabyCamDemo-pt";
    public static final String BABYCAM_DEMO_RU_VIDEO = "VideoBabyCamDemo-ru";
    public static final String BABYCAM_DEMO_VIDEO = "VideoBabyCamDemo";

    /** BabyCam Chromecast video. */
    public static final String BABYCAM_CHROMECAST_VIDEO = "VideoBabyCamChromecast";

    /** WiFi Direct video. */
    public static final String WIFI_DIRECT_ES_VIDEO = "VideoWiFiDirect-es";
    public static final String WIFI_DIRECT_VIDEO = "VideoWiFiDirect";
    public static final String WIFI_DIRECT_MANUAL_VIDEO = "VideoWiFiDirectManual";

    /** WiFi Direct hotspot video. */
    public static final String WIFI_DIRECT_HOTSPOT_ES_VIDEO = "VideoWiFiDirectHotspot-es";
    public static final String WIFI_DIRECT_HOTSPOT_VIDEO = "VideoWiFiDirectHotspot";
    public static final String WIFI_DIRECT_HOTSPOT_QR_VIDEO = "VideoWiFiDirectHotspotQR";

    /** BabyCam web version video. */
    public static final String BABYCAM_WEB_VIDEO = "VideoBabyCamWeb";

    /** BabyCam uPnP video. */
    public static final String UPNP_VIDEO = "VideoUPnP";

    /** How to open ports manually video. */
    public static final String OPEN_PORTS_MANUAL_VIDEO = "VideoOpenPortsManually";

    public static final String VIDEO_ID_O = "iQf-Tj2oU4I";
    public static final String VIDEO_ID_P = "muxRS0RkYfM";
    public static final String VIDEO_ID_Q = "pzr5Ad8iEbw";
    public static final String VIDEO_ID_R = "_v8_hwk98Ug";
    public static final String VIDEO_ID_S = "W-2PBScRtqY";
    public static final String VIDEO_ID_T = "ulRFxgz4Xcw";
    public static final String VIDEO_ID_U = "ulRFxgz4Xcw";
    public static final String VIDEO_ID_V = "2O6Ei7xXC88";

    public static final String VIDEO_ID_W = "0_RVVoKt8Vs";
    public static final String VIDEO_ID_X = "0_RVVoKt8Vs";
    public static final String VIDEO_ID_Y = "aWzcnw009Hg";
    public static final String VIDEO_ID_Z = "oAwzYoybOK4";

    /**
     * Help class to store pending media files.
     */
    public static class PendingMediaFile {
        public String displayName;
        public String relativePath;
        public ParcelFileDescriptor descriptor;
        public Uri uri;
        public File file;

        /** Returns the file size in bytes. */
        public long getFileSize(Context context) {
            // A local file wins over the URI; on older devices both are set and the file length is
            // used.
            if (file != null) {
                return file.length();
            }
            if (uri != null) {
                // Any I/O failure, a null descriptor or no location at all yields 0, so 0 does not
                // prove the file is empty.
                try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    return afd != null ? afd.getLength() : 0;
                } catch (IOException ignored) { }
            }
            return 0;
        }
    }

    /**
     * Quickly attempts to delete a media file and/or the MediaStore record associated with it.
     */
    public static void deleteMediaFile(Context context, PendingMediaFile pendingFile) {
        // A null pending file is ignored so callers can clean up after a failed create.
        if (pendingFile == null) {
            return;
        }
        try {
            // From API 29 the file lives behind a MediaStore entry, so removing that entry removes
            // the media; before that the plain file is deleted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29
                // 1. Close file descriptor immediately
                if (pendingFile.descriptor != null) {
                    // The descriptor is closed before the entry is deleted so no open handle
                    // remains on the removed media.
                    pendingFile.descriptor.close();
                }
                // 2. Remove the entry from the media store
                if (pendingFile.uri != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.delete(pendingFile.uri, null, null);
                }
            } else {
                // API < 29
                // Attempt to delete the file
                if (pendingFile.file != null && pendingFile.file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    pendingFile.file.delete();
                }
            }
        } catch (Throwable e) {
            // Failures are recorded and swallowed; deletion is best effort and never throws to the
            // caller.
            CrashHandler.recordError(e);
        }
    }

    /** Publishes a media file to the MediaStore (or scans it for Legacy devices). */
    public static void publishMediaFile(Context context, PendingMediaFile pendingFile) {
        // A null pending file is ignored, matching deleteMediaFile.
        if (pendingFile == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29
            if (pendingFile.descriptor != null) {
                try {
                    // The writer's descriptor must be closed before clearing IS_PENDING so the
                    // published item is complete; a close failure is ignored.
                    pendingFile.descriptor.close();
                } catch (IOException ignored) { }
            }
            if (pendingFile.uri != null) {
                ContentValues values = new ContentValues();
                // Clearing IS_PENDING makes the item visible to other apps; until then
                // createMediaFile kept it hidden.
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.update(pendingFile.uri, values, null, null);
            }
        } else {
            // Legacy path: Notify MediaScanner
            if (pendingFile.file != null && pendingFile.file.exists()) {
                // Before API 29 the file is written directly, so the media scanner is asked to
                // index it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(pendingFile.file));
                context.sendBroadcast(scanIntent);
            }
        }
    }

    /**
     * Opens an output stream that is ready to be written.
     */
    public static OutputStream openMediaOutputStream(Context context, PendingMediaFile pendingFile) throws IOException {
        // Follows the same API split as createMediaFile; the URI is used from API 29, the file
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.openOutputStream(pendingFile.uri);
        } else {
            return new FileOutputStream(pendingFile.file);
        }
    }

    /** Opens BabyCam demo video. */
    public static void openBabyCamDemoVideo(Activity activity) {
        // The video id comes from the remote config rather than the constants above.
        launchYoutubeVideo(RemoteConfigHelper.getVideoBabyCamDemo(), activity);
    }

    /** Opens BabyCam Chromecast video. */
    public static void openChromecastVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoBabyCamChromecast(), activity);
    }

    /** Opens WiFi Direct video. */
    public static void openWifiDirectVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoWiFiDirect(), activity);
    }

    /** Opens WiFi Direct manual video. */
    public static void openWifiDirectManualVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoWiFiDirectManual(), activity);
    }

    /** Opens WiFi Direct hotspot video. */
    public static void openWifiDirectHotspotVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoWiFiDirectHotspot(), activity);
    }

    /** Opens WiFi Direct hotspot QR video. */
    public static void openWifiDirectHotspotQrVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoWiFiDirectHotspotQr(), activity);
    }

    /** Opens web video. */
    public static void openWebVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoBabyCamWeb(), activity);
    }

    /** Opens UPnP video. */
    public static void openUpnpVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoUPnP(), activity);
    }

    /** Opens open ports video. */
    public static void openOpenPortsVideo(Activity activity) {
        launchYoutubeVideo(RemoteConfigHelper.getVideoOpenPortsManually(), activity);
    }

    /**
     * Launches a YouTube video through its web URL.
     * If that fails, the YouTube app link is tried; if that fails too, a custom tab is tried
     * and, failing that, a message is shown and the URL is copied.
     */
    public static void launchYoutubeVideo(String videoId, Activity activity) {
        // The web URL is tried first and reused for the custom tab and the clipboard fallbacks.
        String videoUrl = "https://www.youtube.com/watch?v=" + videoId;

        Intent playVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        try {
            // Any failure, including no activity able to handle it, falls through to the next
            // option.
            activity.startActivity(playVideo);
            return;
        } catch (Throwable e1) {
            try {
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                youtubeIntent.putExtra("VIDEO_ID", videoId);
                activity.startActivity(youtubeIntent);
                return;
            } catch (Throwable e2) {
                // A custom tab is tried before giving up; if it opens, no message is shown.
                if (CustomTabsHelper.openCustomTab(activity, videoUrl)) {
                    return;
                }
                String text = "Can't open video: " + videoUrl;
                // As a last resort the user sees the URL and can paste it from the clipboard.
                ToastHelper.showLongToast(activity, text);
                AppUtils.copyToClipboard(activity, videoUrl);
            }
        }
    }

    /**
     * Creates a media file based on whether the app is running on a device with
     * API 29 or above (Scoped Storage) or below (Legacy Storage).
     */
    public static PendingMediaFile createMediaFile(Context context, String fileName) {
        // The display name is set on both paths; the other fields depend on the API level.
        PendingMediaFile pendingFile = new PendingMediaFile();
        pendingFile.displayName = fileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29
            ContentValues resolver = new ContentValues();
            resolver.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            resolver.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            resolver.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/BabyCam");
            // The entry starts pending so it stays hidden while being written; publishMediaFile
            // clears this.
            resolver.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver contentResolver = context.getContentResolver();
            // insert may return null; then the pending file has no URI or descriptor and the
            // caller must handle it.
            pendingFile.uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver);

            if (pendingFile.uri != null) {
                try {
                    // The descriptor is kept open in the pending file; deleteMediaFile or
                    // publishMediaFile closes it.
                    pendingFile.descriptor = contentResolver.openFileDescriptor(pendingFile.uri, "rw");
                    // Example: a file "a.mp4" gets the path Movies/BabyCam/a.mp4.
                    pendingFile.relativePath = Environment.DIRECTORY_MOVIES + "/BabyCam/" + fileName;
                } catch (IOException e) {
                    try {
                        // Fallback: try deleting and re-inserting
                        contentResolver.delete(pendingFile.uri, null, null);
                        // The retry inserts into the primary external volume and opens the
                        // descriptor write-only.
                        pendingFile.uri = contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), resolver);
                        if (pendingFile.uri != null) {
                            pendingFile.descriptor = contentResolver.openFileDescriptor(pendingFile.uri, "w");
                            pendingFile.relativePath = Environment.DIRECTORY_MOVIES + "/BabyCam/" + fileName;
                        }
                    } catch (Exception e1) {
                        // Both the first failure and the retry failure are recorded; the pending
                        // file may be left without a descriptor.
                        CrashHandler.recordError(e);
                        CrashHandler.recordError(e1);
                    }
                }
            }
        } else {
            // API < 29
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "BabyCam");
            // Falls back from Movies/BabyCam to DCIM/BabyCam and finally to the app's own Movies
            // directory.
            if (!dir.exists() && !dir.mkdirs()) {
                // Fall back to the DCIM directory if it's not accessible
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BabyCam");
                if (!dir.exists() && !dir.mkdirs()) {
                    // The app directory may be null, which leaves the file relative to the working
                    // directory.
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                }
            }
            pendingFile.file = new File(dir, fileName);
            pendingFile.uri = Uri.fromFile(pendingFile.file);
            // Only the BabyCam folders add a "BabyCam/" prefix; the app directory fallback uses
            // the bare file name.
            String prefix = (dir != null && dir.getName().equals("BabyCam")) ? "BabyCam/" : "";
            pendingFile.relativePath = prefix + fileName;
        }

        return pendingFile;
    }
}
