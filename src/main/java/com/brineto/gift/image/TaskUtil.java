package com.brineto.gift.image;

import android.os.AsyncTask;

public class TaskUtil {

    /**
     * Runs the task on the shared thread pool, so it does not wait behind other AsyncTasks.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
