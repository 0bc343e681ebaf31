package com.brineto.gift.reuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds the intent that opens a fragment in ReusingActivity:
 * builder(context).setFragment(Some.class, args).build().
 */
public class ReusingActivityHelper {

    static final String EXTRA_FRAGMENT = "reusing_fragment";

    static final String EXTRA_ARGS = "reusing_args";

    private final Context context;

    private Class<? extends Fragment> fragment;

    private Bundle args;

    private ReusingActivityHelper(Context context) {
        this.context = context;
    }

    public static ReusingActivityHelper builder(Context context) {
        return new ReusingActivityHelper(context);
    }

    public static ReusingActivityHelper builder(Fragment fragment) {
        return new ReusingActivityHelper(fragment.getActivity());
    }

    /**
     * The fragment class is made with a no-argument constructor; args (may be null) become its
     * arguments.
     */
    public ReusingActivityHelper setFragment(Class<? extends Fragment> fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, ReusingActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        intent.putExtra(EXTRA_ARGS, args);
        return intent;
    }
}
