/*
 * Builds the paged article list request by adding ct, page and len to a ParamBuild and appending
 * /article/list to Consts.host.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class ArticleApi extends BaseApi {

    final private static String base = "/article";


    final String list = base + "/list";
    /**
     * 获取礼物列表
     * @param ct
     * @param page
     * @param len
     * @return
     */
    public BrinetoRequest list (long ct, int page, int len, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.ct, ct).add(ApiKeys.page, page).add(ApiKeys.len, len);
        String url = Consts.host + list;
        // Method.GET is given explicitly because the three-argument startRequest would default to
        // POST.
        return startRequest(Method.GET, url, pb, listener);
    }
}
