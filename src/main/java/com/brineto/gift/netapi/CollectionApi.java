/*
 * Two collection calls. view fetches a collection by cid with GET, and shareCount POSTs an article
 * id and a type to a counting endpoint.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class CollectionApi extends BaseApi {


    final private static String base = "/collection";

    final String view = base + "/view";
    /**
     * Not prefixed with base, so shareCount goes to Consts.host + /v/count rather than under
     * /collection.
     */
    final String shareCount = "/v/count";

    public BrinetoRequest shareCount(long id, int type, Listener<BrinetoResponse> listener) {
        // The id argument is sent under the articleId key, not id.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.articleId, id).add(ApiKeys.type, type);
        String url = Consts.host + shareCount;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 根据类别获取礼物列表
     * @param cid
     * @return
     */
    public BrinetoRequest view(long cid, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.cid, cid);
        String url = Consts.host +  view;
        return startRequest(Method.GET, url, pb, listener);
    }
    
}
