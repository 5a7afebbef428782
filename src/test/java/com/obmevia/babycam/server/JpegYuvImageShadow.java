package com.obmevia.babycam.server;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test-side stand-in for the device's JPEG encoder, which Robolectric's legacy graphics lack
 * (YuvImage.compressToJpeg is native): encodes the NV21 luma plane of the rectangle as a grey JPEG.
 */
@Implements(YuvImage.class)
public class JpegYuvImageShadow {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // NV21 starts with a width×height luma plane, so row r, column c is at r × width + c; the
        // chroma after it is ignored.
        byte[] data = realImage.getYuvData();
        int width = realImage.getWidth();
        // Sized to the rectangle, not the whole image; the rectangle's offset is added when
        // reading.
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                // The mask turns the signed byte into 0–255.
                int luma = data[(rectangle.top + y) * width + rectangle.left + x] & 0xff;
                image.getRaster().setSample(x, y, 0, luma);
            }
        }
        try {
            // False when no JPEG writer is found; an exception also becomes false.
            return ImageIO.write(image, "jpeg", stream);
        } catch (Exception e) {
            return false;
        }
    }
}
