/*
 * Runs one MediaStore query in doInBackground, leaves either result or error in the fields, and
 * onPostExecute hands both with the success flag to the listener on the UI thread. Those two
 * fields are the only state carried from the background thread to the callback.
 */
package com.brineto.gift.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.brineto.gift.R;
import com.brineto.gift.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the images on external storage from the MediaStore, newest first, and groups them by
 * folder. The result is a map of one entry: the group of all images, to the list of folder groups.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    private OnTaskResultListener listener;

    private Map<ImageGroup, List<ImageGroup>> result;

    private String error;

    public ImageLoadTask(Context context, OnTaskResultListener listener) {
        // The application context keeps the task from holding a caller Activity alive while the
        // query runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the DATA column, the file path, is read, so index 0 below is that path; rows
            // arrive newest-modified first.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor is reported as a failure without an exception.
            if (cursor == null) {
                error = "no media store";
                return false;
            }
            List<String> all = new ArrayList<>();
            // Insertion order is kept, so folders follow the order of their newest image, while
            // the all list keeps the full newest-first order.
            Map<String, List<String>> folders = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are left out of every group.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                all.add(path);
                File parent = new File(path).getParentFile();
                // Grouping is by folder name only, so /a/Camera and /b/Camera share one Camera
                // group; a path with no parent directory goes under "/".
                String dirName = parent == null ? "/" : parent.getName();
                List<String> images = folders.get(dirName);
                if (images == null) {
                    images = new ArrayList<>();
                    folders.put(dirName, images);
                }
                images.add(path);
            }
            List<ImageGroup> groups = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : folders.entrySet()) {
                groups.add(new ImageGroup(entry.getKey(), entry.getValue()));
            }
            result = new HashMap<>();
            // The all-images group is the map's single key, and its value is the folder list.
            result.put(new ImageGroup(context.getString(R.string.all_img), all), groups);
            return true;
        } catch (Exception e) {
            // The exception's message becomes the error text, and finally still closes the cursor.
            error = e.getMessage();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onResult(success, error, result);
        }
    }
}
