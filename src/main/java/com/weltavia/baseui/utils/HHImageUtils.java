/*
 * Keeps one instance per cache folder, while all instances share one byte-bounded memory cache, a
 * pool of three threads and a main-thread handler. loadImage tags the view with the URL and shows
 * a memory-cache hit at once. Otherwise it shows the placeholder and queues getBitmap. getBitmap
 * downloads http(s) URLs into an MD5-named file in the folder, then decodes it scaled down to fit
 * MAX_SIZE. The result is cached and posted back to the UI thread, where the tag check drops it if
 * the view has since been given another URL.
 */
package com.weltavia.baseui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.weltavia.linker.R;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL or a local file into ImageViews off the UI thread. Downloads are kept
 * in the cache folder given to getInstance; decoded images are kept in memory.
 */
public class HHImageUtils {
    /**
     * Longest side in pixels; larger images are decoded at a power-of-two sample size until both
     * sides fit.
     */
    private static final int MAX_SIZE = 1024;
    /**
     * Guarded by the lock of the synchronized getInstance, which is its only user.
     */
    private static Map<String, HHImageUtils> instances = new HashMap<String, HHImageUtils>();
    /**
     * Shared by every instance and keyed by URL alone, with a capacity of one eighth of the heap
     * in bytes.
     */
    private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measuring in bytes makes the capacity above a memory budget rather than an entry
            // count.
            return value.getByteCount();
        }
    };
    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper so results can be handed to ImageViews on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private String mCacheDir;

    private HHImageUtils(String cacheDir) {
        mCacheDir = cacheDir;
    }

    public static synchronized HHImageUtils getInstance(String cacheDir) {
        HHImageUtils utils = instances.get(cacheDir);
        if (utils == null) {
            utils = new HHImageUtils(cacheDir);
            instances.put(cacheDir, utils);
        }
        return utils;
    }

    public void loadImage(int defaultRes, String url, ImageView imageView) {
        loadImage(defaultRes, url, imageView, false);
    }

    /**
     * Shows defaultRes, then the image of url (http(s) or a file path) once it is loaded;
     * refresh fetches a URL again instead of using the copy kept before.
     */
    public void loadImage(int defaultRes, final String url, final ImageView imageView, final boolean refresh) {
        // The tag records the latest URL asked of this view, so a load started for an earlier URL
        // can tell it is stale.
        imageView.setTag(R.id.hh_tag_image_url, url);
        // An empty url has nothing to look up, and refresh deliberately skips the memory copy.
        Bitmap cached = TextUtils.isEmpty(url) || refresh ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Shown while loading, and left in place when the URL is empty or the load fails.
        imageView.setImageResource(defaultRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, refresh);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for this URL is a hit.
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reused list row that asked for A and then B holds tag B when A
                        // finishes, so A is not shown.
                        if (url.equals(imageView.getTag(R.id.hh_tag_image_url))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url, boolean refresh) {
        String path = url;
        // Only http and https go through the disk cache; any other string is decoded as a local
        // file path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File file = new File(mCacheDir, md5(url));
            // The interned path is one lock object per file across threads and instances, so a
            // second load of the same URL waits and then finds the file already there.
            synchronized (file.getAbsolutePath().intern()) {
                // refresh downloads again even when a copy exists; a failed download yields null
                // and the placeholder stays.
                if ((refresh || !file.exists()) && !HHDownLoadHelper.download(url, file.getAbsolutePath())) {
                    return null;
                }
            }
            path = file.getAbsolutePath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For 3000x2000 the sample size goes 1, 2, 4: 3000 and 1500 exceed 1024, 750 does not, so
        // it decodes at about 750x500.
        while (options.outWidth / options.inSampleSize > MAX_SIZE || options.outHeight / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Null when the file cannot be decoded, which loadImage treats as a failed load.
        return BitmapFactory.decodeFile(path, options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // %032x pads to 32 hex digits, restoring leading zeros that BigInteger's value drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Fallback name when MD5 is unavailable: the hex of the string's hash code.
            return Integer.toHexString(text.hashCode());
        }
    }
}
