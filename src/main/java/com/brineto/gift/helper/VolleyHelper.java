package com.brineto.gift.helper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brineto.gift.application.App;

public class VolleyHelper {

    /** A new started queue on the application context. */
    public static RequestQueue newRequestQueue() {
        return Volley.newRequestQueue(App.get());
    }
}
