/*
 * Shows the launcher layout for one second, then opens MainActivity and finishes, or only finishes
 * if the screen was paused by then. onResume and onPause keep isForeground current so the delayed
 * task can tell which case applies. onCreate adds the activity to the app-wide activity list and
 * registers its handler under slot 3, and onDestroy undoes both.
 */
package com.brineto.gift.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.utils.WeakHandler;

public class Launcher extends Activity implements WeakHandler.IHandler {

    /**
     * Delay in milliseconds before the posted task runs, so 1000 means one second.
     */
    private static final long SPLASH_TIME = 1000;

    private WeakHandler mHandler = new WeakHandler(this);

    /**
     * Starts true so a task that fires before any pause still opens MainActivity.
     */
    private boolean isForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        App.get().activities.add(this);
        App.get().setHandler(mHandler, 3);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // jump to the main activity only if the splash is still shown
                if (isForeground) {
                    doAfterSplash();
                } else {
                    finish();
                }

            }

        }, SPLASH_TIME);
    }

    private void doAfterSplash() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        App.get().removeHandler(3);
        App.get().activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
}
