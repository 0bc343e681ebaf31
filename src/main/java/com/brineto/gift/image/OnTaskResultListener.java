package com.brineto.gift.image;

/**
 * Result of a background task, delivered on the UI thread.
 */
public interface OnTaskResultListener {
    void onResult(boolean success, String error, Object result);
}
