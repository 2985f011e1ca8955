package com.bellemex.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's own images, shipped with its classes under com/bellemex/images.
 */
public class ImageUtils {

    /**
     * @return the image of that name, or null when there is none
     */
    public static Bitmap getImageBitMapData(String name) {
        // The leading slash makes the path absolute from the classpath root, not relative to this
        // package.
        InputStream in = ImageUtils.class.getResourceAsStream("/com/bellemex/images/" + name + ".png");
        if (in == null) {
            return null;
        }
        try {
            // Returns null too when the bytes are not a decodable image.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // Closed in finally so the stream is released even when decoding throws.
                in.close();
            } catch (IOException e) {
                // Nothing is left to release.
            }
        }
    }
}
