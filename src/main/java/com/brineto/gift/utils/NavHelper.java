package com.brineto.gift.utils;

import android.content.Context;
import android.os.Bundle;

import com.brineto.gift.fragment.WebFragment;
import com.brineto.gift.reuse.ReusingActivityHelper;

public class NavHelper {

    /** Shows the page in WebFragment, with the title on its toolbar. */
    public static void openWeb(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        context.startActivity(ReusingActivityHelper.builder(context).setFragment(WebFragment.class, bundle).build());
    }
}
