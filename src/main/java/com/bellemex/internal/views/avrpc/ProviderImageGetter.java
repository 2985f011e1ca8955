/*
 * Each call starts a new named thread that downloads the URL, decodes the body into a Bitmap and
 * posts it to the ImageView, so the image is set on the UI thread.
 */
package com.bellemex.internal.views.avrpc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad provider's icon off the main thread and shows it.
 */
public class ProviderImageGetter {

    public static void fetchAndSetImage(final ImageView imageView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            // Views may only be touched on the UI thread, and post queues the call
                            // there; a body that does not decode leaves the view as it was.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } finally {
                        // The connection is released whether decoding worked or threw.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Without its icon the title still names the provider.
                }
            }
        }, "ProviderImageGetter").start();
    }
}
