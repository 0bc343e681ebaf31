package com.brineto.gift.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.brineto.gift.utils.ThreadPoolUtil;

/**
 * Decodes local image files in the background, scaled down to the size they are shown at, and
 * keeps the bitmaps in a memory cache.
 */
public class LocalImageLoader {

    /**
     * Size used when the view has not been measured yet.
     */
    private static final int DEFAULT_SIZE = 200;

    private static LocalImageLoader instance;

    private final LruCache<String, Bitmap> cache;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallBack {
        void onImageLoaded(Bitmap bitmap, String path);
    }

    private LocalImageLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized LocalImageLoader getInstance() {
        if (instance == null) {
            instance = new LocalImageLoader();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap of the path at once, or null after starting a decode whose bitmap
     * (null when the file can't be decoded) goes to the callback on the UI thread.
     */
    public Bitmap loadImage(final String path, Point size, final ImageCallBack callBack) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        final int width = size == null || size.x <= 0 ? DEFAULT_SIZE : size.x;
        final int height = size == null || size.y <= 0 ? DEFAULT_SIZE : size.y;
        ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path, width, height);
                if (decoded != null) {
                    cache.put(path, decoded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onImageLoaded(decoded, path);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
