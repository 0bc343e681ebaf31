package com.brineto.gift.helper;

import com.brineto.gift.application.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's cache: its internal and external cache dirs (network responses, photos being
 * cropped) and the image loader's disk cache.
 */
public class CacheHelper {

    /** The total size, e.g. "0B", "12K", "1.2M". */
    public static String getAllCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    /** Deletes everything in the cache dirs (the dirs stay) and empties the image loader caches. */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    /** The cache roots, each once: the image loader's disk cache is one of the cache dirs. */
    private static List<File> getCacheDirs() {
        App app = App.get();
        List<File> dirs = new ArrayList<>();
        for (File dir : new File[]{app.getCacheDir(), app.getExternalCacheDir(),
                ImageLoader.getInstance().getDiskCache().getDirectory()}) {
            if (dir != null && dir.exists() && !dirs.contains(dir.getAbsoluteFile())) {
                dirs.add(dir.getAbsoluteFile());
            }
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        DecimalFormat format = new DecimalFormat("0.#");
        double value = size / 1024.0;
        if (value < 1024) {
            return format.format(value) + "K";
        }
        value /= 1024;
        if (value < 1024) {
            return format.format(value) + "M";
        }
        return format.format(value / 1024) + "G";
    }
}
