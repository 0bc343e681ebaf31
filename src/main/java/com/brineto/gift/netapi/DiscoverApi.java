/*
 * Two parameterless GET calls under /dis, list and quick, which differ only in their path. Both go
 * through BaseApi.startRequest, and results arrive at the given listener.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class DiscoverApi extends BaseApi {


    final private static String base = "/dis";

    final String list = base + "/list";
    final String quick = base + "/quick";

    
    public BrinetoRequest list(Listener<BrinetoResponse> listener) {
        // No parameters are added, so the request carries only the URL and whatever the request
        // class attaches itself.
        ParamBuild pb = ParamBuild.create();
        String url = Consts.host + list;
        return startRequest(Method.GET, url, pb, listener);
    }

    public BrinetoRequest quick(Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create();
        String url = Consts.host + quick;
        return startRequest(Method.GET, url, pb, listener);
    }
}
