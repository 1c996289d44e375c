/*
 * Stand-in for the LazyList image loader, which no package registry serves: a small working
 * replacement with the members the project calls. It fetches an address in the background,
 * decodes it scaled down toward REQUIRED_SIZE and sets it on the view on the main thread.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public int REQUIRED_SIZE = 70;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    // the address each view was last handed, as list rows are reused
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
    }

    /**
     * An address that fails leaves the view as it is.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        views.put(imageView, url);
        executor.submit(() -> {
            final Bitmap bitmap = decode(url);
            if (bitmap != null) {
                handler.post(() -> {
                    if (url.equals(views.get(imageView))) imageView.setImageBitmap(bitmap);
                });
            }
        });
    }

    private Bitmap decode(String url) {
        try (InputStream in = new URL(url).openStream()) {
            byte[] data = in.readAllBytes();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // the largest power of two that keeps both sides at REQUIRED_SIZE or more
            int scale = 1;
            while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE && bounds.outHeight / (scale * 2) >= REQUIRED_SIZE) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
