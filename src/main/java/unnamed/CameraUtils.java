/*
 * Camera helper routines. They pick a camcorder profile by trying quality levels in a fixed
 * priority order, filter preview sizes by width and aspect ratio, rotate Bitmaps through
 * right-angle matrices, and rotate NV21 frames through index arithmetic. saveJpegToGallery writes
 * a JPEG into Pictures/BabyCam. The only shared state is ROTATION_MATRICES, built once at class
 * load and exposed through getRotationMatrices. The rotate methods take the matrix map as a
 * parameter. saveJpegToGallery recycles the bitmap it is given, so the caller must not use that
 * bitmap afterwards.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.client.ClientActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CameraUtils {

    /**
     * Built once during class initialization and holds only the keys 90, 180 and 270, so any other
     * angle finds no matrix. The map is mutable, and getRotationMatrices returns this same
     * instance, so every caller sees any change made through it.
     */
    public static final HashMap<Integer, Matrix> ROTATION_MATRICES = createRotationMatrices();

    /**
     * True only on API 26 or later when AppUtils.isLowRamDevice2, AppPreferences.isLottieError and
     * AppState.alarmScheduled are all false. Any one of them being true gives false.
     */
    public static boolean canUseMediaStoreInsert() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !AppUtils.isLowRamDevice2()
                && !AppPreferences.isLottieError()
                && !AppState.alarmScheduled;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII. The time fields are separated by periods, not colons, and the result
     * is used as a file name in saveJpegToGallery.
     */
    public static String createTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Returns the profile for the first supported quality in list order: 720p, 1080p, HIGH, 480p,
     * CIF, QCIF, LOW. So 720p wins over 1080p when the camera has both. Returns null when no
     * listed quality is supported.
     */
    public static CamcorderProfile findCamcorderProfile(int cameraId) {
        List<Integer> qualities = new ArrayList<>(7);
        qualities.add(CamcorderProfile.QUALITY_720P);
        qualities.add(CamcorderProfile.QUALITY_1080P);
        qualities.add(CamcorderProfile.QUALITY_HIGH);
        qualities.add(CamcorderProfile.QUALITY_480P);
        qualities.add(CamcorderProfile.QUALITY_CIF);
        qualities.add(CamcorderProfile.QUALITY_QCIF);
        qualities.add(CamcorderProfile.QUALITY_LOW);

        for (int quality : qualities) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                return CamcorderProfile.get(cameraId, quality);
            }
        }
        return null;
    }

    /**
     * Uses a different priority: HIGH, then 480p, LOW, CIF, 720p and 1080p. QCIF is not tried
     * here. Returns null when none of these is supported.
     */
    public static CamcorderProfile findCamcorderProfileFallback(int cameraId) {
        List<Integer> fallbackQualities = new ArrayList<>(7);
        fallbackQualities.add(CamcorderProfile.QUALITY_HIGH);
        fallbackQualities.add(CamcorderProfile.QUALITY_480P);
        fallbackQualities.add(CamcorderProfile.QUALITY_LOW);
        fallbackQualities.add(CamcorderProfile.QUALITY_CIF);
        fallbackQualities.add(CamcorderProfile.QUALITY_720P);
        fallbackQualities.add(CamcorderProfile.QUALITY_1080P);

        for (int quality : fallbackQualities) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                return CamcorderProfile.get(cameraId, quality);
            }
        }
        return null;
    }

    public static HashMap<Integer, Matrix> getRotationMatrices() {
        return ROTATION_MATRICES;
    }
    /**
     * Builds one post-rotated Matrix per right angle. Angle 0 is left out because rotateBitmap
     * returns early for it.
     */
    public static HashMap<Integer, Matrix> createRotationMatrices() {
        Matrix rotate90 = new Matrix();
        Matrix rotate180 = new Matrix();
        Matrix rotate270 = new Matrix();

        rotate90.postRotate(90);
        rotate180.postRotate(180);
        rotate270.postRotate(270);

        HashMap<Integer, Matrix> matrices = new HashMap<>();
        matrices.put(90, rotate90);
        matrices.put(180, rotate180);
        matrices.put(270, rotate270);
        return matrices;
    }

    /**
     * Compares width/16*10 with height using integer division. For example, 1280x800 matches
     * because 80*10 = 800. A width of 1000 is first truncated to 62, giving 620.
     */
    public static boolean isRatio16x10(int width, int height) {
        return ((width / 16) * 10) == height;
    }

    public static boolean isRatio16x10(Camera.Size size) {
        return isRatio16x10(size.width, size.height);
    }

    /**
     * Uses the same truncating test for 16:9. For example, 1280x720 matches because 80*9 = 720,
     * and 1920x1080 matches because 120*9 = 1080.
     */
    public static boolean isRatio16x9(int width, int height) {
        return ((width / 16) * 9) == height;
    }

    public static boolean isRatio16x9(Camera.Size size) {
        return isRatio16x9(size.width, size.height);
    }

    /**
     * Accepts 4:3 only for widths below 1280, excluding 1120 and 1064. For example, 640x480 passes
     * because 160*3 = 480, while 1280x960 fails on width alone.
     */
    public static boolean isRatio4x3(int width, int height) {
        return width < 1280 &&
                width != 1120 &&
                width != 1064 &&
                ((width / 4) * 3) == height;
    }

    public static boolean isRatio4x3(Camera.Size size) {
        return isRatio4x3(size.width, size.height);
    }

    public static boolean isWidthAtMost1280(Camera.Size size) {
        return size.width <= 1280;
    }

    public static boolean isNotWidth960(Camera.Size size) {
        return size.width != 960;
    }

    public static boolean isWidthAtLeast320(Camera.Size size) {
        return size.width >= 320;
    }

    /**
     * A size qualifies when its width is 320 to 1280 inclusive, is not 960, and passes one of the
     * three ratio tests. For example, 960x720 is 4:3 but is rejected by the 960 check, while
     * 1280x720 passes as 16:9.
     */
    public static boolean isPreferredPreviewSize(Camera.Size size) {
        return isWidthAtLeast320(size)
                && isNotWidth960(size)
                && isWidthAtMost1280(size)
                && (isRatio16x10(size) || isRatio16x9(size) || isRatio4x3(size));
    }

    /**
     * Returns the input unchanged in four cases: angle 0, a null bitmap, an angle with no matrix
     * (such as 45), or createBitmap running out of memory. Otherwise it returns a new bitmap and
     * recycles the original.
     */
    public static Bitmap rotateBitmap(HashMap<Integer, Matrix> rotationMatrices, Bitmap bitmap, int rotateCameraImage) {
        if (rotateCameraImage == 0 || bitmap == null) return bitmap;

        Matrix matrix = rotationMatrices.get(rotateCameraImage);
        if (matrix == null) return bitmap;

        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the same object, so the original is recycled only when a
            // distinct bitmap came back. Recycling the returned object would leave the caller with
            // a dead bitmap.
            if (rotated != bitmap) bitmap.recycle();
            return rotated;
        } catch (OutOfMemoryError oom) {
            // The error is recorded and the original, still unrecycled bitmap is returned, so the
            // caller carries on with an unrotated image.
            CrashHandler.recordError(oom);
            return bitmap;
        }
    }

    // Rotates an NV21 frame (Y plane followed by interleaved VU plane) by a multiple of 90 degrees.
    public static byte[] rotateNv21(byte[] input, int width, int height, int rotation) {
        // Returns the same array for rotation 0 or a null input. The flag logic below covers
        // rotations of 0, 90, 180 and 270.
        if (rotation == 0 || input == null) return input;

        // The output has the same length as the input, which for an NV21 frame is width*height*3/2
        // bytes. frameSize is where the VU plane starts.
        byte[] output = new byte[input.length];
        int frameSize = width * height;

        // The flags for each angle are: 90 sets swap and flipX, 180 sets flipX and flipY, and 270
        // sets swap and flipY. The 270 case has no flipX because 270 % 270 is 0.
        boolean swap = (rotation % 180) != 0;
        boolean flipX = (rotation % 270) != 0;
        boolean flipY = rotation >= 180;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // With swap set, the output is height wide and width tall, and iSwap is the output
                // row stride. Example at 90 degrees for a 4x2 input and pixel (0,0): iOut = 0 and
                // jOut = 0, flipX turns iOut into 2-0-1 = 1, and yOut = 0*2+1 = 1, the top-right
                // corner.
                int yIn = j * width + i;
                int iOut = swap ? j : i;
                int jOut = swap ? i : j;
                int iSwap = swap ? height : width;
                int jSwap = swap ? width : height;
                iOut = flipX ? iSwap - iOut - 1 : iOut;
                jOut = flipY ? jSwap - jOut - 1 : jOut;
                int yOut = jOut * iSwap + iOut;
                output[yOut] = (byte) (input[yIn] & 0xFF);
                // Chroma is stored once per 2x2 block, so only pixels with even i and j copy a VU
                // pair. Row j>>1 of the VU plane is width bytes long.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int uvIn = frameSize + (j >> 1) * width + i;
                    // Masking with 0xFFFFFFFE clears the low bit so the write lands on the start
                    // of a VU pair (iOut 3 becomes 2). Both bytes are copied together, which keeps
                    // V before U.
                    int uvOut = frameSize + (jOut >> 1) * iSwap + (iOut & 0xFFFFFFFE);
                    output[uvOut] = (byte) (input[uvIn] & 0xFF);
                    output[uvOut + 1] = (byte) (input[uvIn + 1] & 0xFF);
                }
            }
        }
        return output;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG. On API 29 and later it goes through MediaStore into
     * Pictures/BabyCam. Before that it is written as a plain file, followed by a media scan. A
     * successful save is then reported through MediaSaver. Returns the string
     * "/BabyCam/<timestamp>.jpg", not the Uri. On success or failure the bitmap ends up recycled.
     */
    public static String saveJpegToGallery(Bitmap bitmap, ClientActivity activity) throws Exception {
        String timestamp = createTimestamp();
        // Fixed before any I/O and returned as is, whichever storage branch ran.
        String path = "/BabyCam/" + (timestamp + ".jpg");
        Uri savedUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, timestamp + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/BabyCam");
                // insert can return null. Nothing is written in that case, savedUri stays null,
                // and the method ends by throwing "Could not save photo".
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                if (imageUri != null) {
                    // try-with-resources closes the stream even when compress throws. That
                    // throwable then reaches the outer catch.
                    try (OutputStream os = resolver.openOutputStream(imageUri)) {
                        if (os != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.flush();
                        }
                    }
                    savedUri = imageUri;
                }

            } else {
                File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File appDirectory = new File(picturesDirectory, "BabyCam");
                if (!appDirectory.exists()) {
                    // If the BabyCam folder cannot be created, the image is written directly into
                    // the Pictures directory.
                    if (!appDirectory.mkdirs()) {
                        appDirectory = picturesDirectory;
                    }
                }

                File imageFile = new File(appDirectory, timestamp + ".jpg");

                try (OutputStream os = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                }

                // This file Uri only serves to signal success and to feed the MediaSaver call
                // below.
                savedUri = Uri.fromFile(imageFile);

                // Asks the media scanner to index the new file so that gallery apps can list it.
                // The API 29+ branch has no such step because the MediaStore insert already
                // registers the item.
                MediaScannerConnection.scanFile(
                        activity.getApplicationContext(),
                        new String[]{imageFile.getAbsolutePath()},
                        null,
                        null
                );
            }

            if (savedUri != null) {
                // The relative name given here has no leading slash, unlike the returned path.
                MediaSaver.notifyMediaSaved(
                        activity,
                        "BabyCam/" + timestamp + ".jpg",
                        savedUri,
                        true
                );
            }

        } catch (Throwable throwable) {
            // Any failure, including an OutOfMemoryError from compress, is recorded and rethrown
            // wrapped in a checked Exception. The finally block still recycles the bitmap before
            // the exception leaves.
            CrashHandler.recordError(throwable);
            throw new Exception(throwable);
        } finally {
            // Runs on every exit, so the caller's bitmap is recycled whether or not the save
            // worked.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        // Reached only when no exception occurred. On API 29 and later, a null here means the
        // MediaStore insert returned null.
        if (savedUri == null) {
            throw new Exception("Could not save photo");
        }

        return path;
    }

    /**
     * Returns null for a null bitmap. The Integer angle is unboxed when passed to rotateBitmap, so
     * a null angle throws NullPointerException.
     */
    public static Bitmap rotateBitmapSafe(Bitmap bitmap, HashMap<Integer, Matrix> rotationMatrices, Integer rotateCameraImage) {
        if (bitmap == null) return null;
        return rotateBitmap(rotationMatrices, bitmap, rotateCameraImage);
    }
}
