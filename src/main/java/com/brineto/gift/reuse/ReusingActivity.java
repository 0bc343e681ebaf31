package com.brineto.gift.reuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brineto.gift.R;
import com.brineto.gift.ui.BaseActivity;

/**
 * Hosts the one fragment named in its intent (see ReusingActivityHelper), with the arguments
 * given there. Back is offered to the fragment first when it implements onBackPressedCallback.
 */
public class ReusingActivity extends BaseActivity {

    /**
     * Implemented by hosted fragments that handle back themselves; returns true when the press
     * was handled.
     */
    public interface onBackPressedCallback {
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reusing_activity);
        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT);
            Bundle args = getIntent().getBundleExtra(ReusingActivityHelper.EXTRA_ARGS);
            Fragment fragment = Fragment.instantiate(this, name, args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.reusing_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reusing_container);
        if (fragment instanceof onBackPressedCallback
                && ((onBackPressedCallback) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
