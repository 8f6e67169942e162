// Stand-in for Firebase ML Vision (not served here): an image reduced to its luminance, which is
// what the barcode detector reads.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    private final LuminanceSource luminance;

    private FirebaseVisionImage(LuminanceSource luminance) {
        this.luminance = luminance;
    }

    public LuminanceSource getLuminanceSource() {
        return luminance;
    }

    /** An NV21 frame: its first width * height bytes are the luminance plane. */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return new FirebaseVisionImage(new PlanarYUVLuminanceSource(bytes, metadata.width, metadata.height,
                0, 0, metadata.width, metadata.height, false));
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new FirebaseVisionImage(new RGBLuminanceSource(width, height, pixels));
    }

    /** A YUV image: plane 0 is the luminance. */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return new FirebaseVisionImage(new PlanarYUVLuminanceSource(bytes, plane.getRowStride(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false));
    }
}
