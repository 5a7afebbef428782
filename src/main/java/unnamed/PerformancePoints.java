/*
 * Wraps the MediaCodecInfo PerformancePoint constructor, returning a point for the given width,
 * height and frame rate.
 */
package unnamed;

public final class PerformancePoints {
    public static android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(final int width, final int height, final int frameRate) {
        return new android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

}
