package com.brineto.gift.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.brineto.gift.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Writes the bitmap as a JPEG into the app's pictures directory on external storage, or its
     * cache directory without one, and returns the file's path; null when there is nothing to
     * save or the write fails. With recycle the bitmap is recycled afterwards.
     */
    public static String saveImage(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        File dir = null;
        if (SystemUtil.hasExternalStorage()) {
            dir = App.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = App.get().getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogCat.L.e("save image", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
