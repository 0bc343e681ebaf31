/*
 * Decodes image files into bitmaps sized near the screen and, when asked, turned upright from
 * their EXIF orientation. It also shrinks a bitmap by re-encoding it as JPEG at falling quality.
 * loadBitmap decodes in two passes: the first reads only the bounds to choose a power-of-two
 * sample size, and the second decodes for real, with readPictureDegree giving the rotation angle.
 */
package com.brineto.gift.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.brineto.gift.application.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Upper bound for compressImage, in bytes. */
    private static final int MAX_IMAGE_BYTES = 100 * 1024;

    /**
     * Decodes the file at about the screen size. With adjustOrientation the picture is turned
     * upright as its EXIF orientation (set by cameras) says.
     */
    public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills outWidth and outHeight only and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = App.get().getResources().getDisplayMetrics();
        // Clamped to at least 1 because a zero target would keep the loop below true forever.
        int reqWidth = Math.max(dm.widthPixels, 1);
        int reqHeight = Math.max(dm.heightPixels, 1);
        int sampleSize = 1;
        // Doubles while halving again still leaves either side at or above the screen size; a
        // 4000x3000 photo on a 1080x1920 screen goes to 2 (2000 >= 1080), then stops because 1000
        // < 1080 and 750 < 1920, so 2000x1500 is decoded.
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !adjustOrientation) {
            return bitmap;
        }
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap may hand back the same bitmap when the matrix changes nothing, so the
        // source is recycled only when a new one was made.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotations are mapped; mirrored orientations, a missing tag and
            // an unreadable file all give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Lowers the JPEG quality until the picture fits MAX_IMAGE_BYTES (or the quality reaches 10)
     * and returns it decoded from those bytes.
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 100, 90, … down to 10, so there are at most ten encodings, and the result
        // at 10 is kept even if it is still over the limit.
        while (out.size() > MAX_IMAGE_BYTES && quality > 10) {
            quality -= 10;
            // Clearing the stream makes size measure only the latest encoding.
            out.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the bytes fail to decode, the input bitmap is returned unchanged.
        return compressed == null ? image : compressed;
    }
}
