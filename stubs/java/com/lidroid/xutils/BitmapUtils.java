// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils, written from this project's callers:
// display loads an image from a URL on a background thread, decodes it with the configured bitmap
// config and sets it on the ImageView on the main thread, or the load-failed image if it fails.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /**
     * Every call downloads the image again; the library's BitmapUtils keeps memory and disk caches
     * and serves repeat urls from them.
     */
    public void display(final ImageView imageView, final String url) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        final int failedImage = loadFailedImage;
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                if (loaded != null) {
                    imageView.setImageBitmap(loaded);
                } else if (failedImage != 0) {
                    imageView.setImageResource(failedImage);
                }
            });
        }, "BitmapUtils").start();
    }
}
