package com.brineto.gift.image;

import android.os.AsyncTask;

public class TaskUtil {

    /**
     * Runs the task on the shared thread pool, so it does not wait behind other AsyncTasks.
     */
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
