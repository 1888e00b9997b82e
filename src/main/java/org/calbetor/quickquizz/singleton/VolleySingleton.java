/*
 * Creates, on first use, one Volley RequestQueue for the app and an ImageLoader that shares it.
 * The ImageLoader keeps bitmaps in an in-memory LRU cache keyed by URL. Every caller of
 * getInstance therefore works with the same queue and the same cache.
 */
package org.calbetor.quickquizz.singleton;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.calbetor.quickquizz.QuickQuizzApplication;

/**
 * Cola de peticiones Volley y cargador de imagenes, unicos para toda la aplicacion.
 */
public class VolleySingleton {

    /**
     * Null until getInstance runs the private constructor for the first time.
     */
    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        // Uses the application context, so the queue is not tied to any activity.
        mRequestQueue = Volley.newRequestQueue(QuickQuizzApplication.getAppContext());
        // Cache capacity is an eighth of the maximum heap, counted in KB; with a 64 MB heap, 65536
        // KB / 8 gives 8192 KB.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            // Cache de imagenes en memoria: una octava parte de la memoria, medida en KB
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    (int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measures each bitmap in KB, the same unit as the capacity, so entries are
                    // evicted once the stored bitmaps exceed that budget.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                // Returns null on a miss, in which case the ImageLoader fetches the image over the
                // network.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static VolleySingleton getInstance() {
        // Creates the instance on the first call; later calls return the same one.
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
