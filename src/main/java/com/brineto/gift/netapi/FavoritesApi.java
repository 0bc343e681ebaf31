/*
 * Three favorites endpoints under /favorites, each building a ParamBuild and passing it to
 * BaseApi.startRequest. collect and cancel send one aid parameter, and list pages with ct and len.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

/**
 * collect and cancel are POST calls that change state. list is a GET read.
 */
public class FavoritesApi extends BaseApi {


    final private static String base = "/favorites";
    
    final String list = base + "/list";
    final String collect = base +  "/collect";
    final String cancel = base + "/cancel";

    public BrinetoRequest collect(long aid, Listener<BrinetoResponse> listener) {
        // collect and cancel build identical parameters and differ only in path; calling either
        // twice sends the same request again.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.aid, aid);
        String url = Consts.host + collect;
        return startRequest(url, pb, listener);
    }

    public BrinetoRequest cancel(long aid, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.aid, aid);
        String url = Consts.host + cancel;
        return startRequest(url, pb, listener);
    }
    /**
     * 获取收藏列表
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest list(long ct, int len, Listener<BrinetoResponse> listener) {
        // Paging uses ct and len without a page number, unlike ArticleApi.list, which also sends
        // page.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        String url = Consts.host + list;
        return startRequest(Method.GET, url, pb, listener);
    }
}
