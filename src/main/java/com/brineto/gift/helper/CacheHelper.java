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
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    /** The cache roots, leaving out any that lies inside another one. */
    private static List<File> getCacheDirs() {
        List<File> candidates = new ArrayList<>();
        App app = App.get();
        candidates.add(app.getCacheDir());
        candidates.add(app.getExternalCacheDir());
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited() && imageLoader.getDiskCache() != null) {
            candidates.add(imageLoader.getDiskCache().getDirectory());
        }
        List<File> dirs = new ArrayList<>();
        for (File dir : candidates) {
            if (dir == null || !dir.exists()) {
                continue;
            }
            boolean nested = false;
            for (File other : candidates) {
                if (other != null && other != dir && isInside(dir, other)) {
                    nested = true;
                    break;
                }
            }
            if (!nested && !dirs.contains(dir.getAbsoluteFile())) {
                dirs.add(dir.getAbsoluteFile());
            }
        }
        return dirs;
    }

    private static boolean isInside(File dir, File root) {
        String path = dir.getAbsolutePath();
        String rootPath = root.getAbsolutePath();
        return path.startsWith(rootPath + File.separator);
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
