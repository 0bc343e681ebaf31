/*
 * Five search calls under /search: role, quick, category, scene and bar. Each sends the same three
 * parameters, kw, ct and len, by GET. They differ only in the path appended to Consts.host. A
 * caller pages through results by passing ct and len, and the queued BrinetoRequest is returned so
 * it can be cancelled.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class SearchApi extends BaseApi {

    final private static String base = "/search";
    final String role = base + "/role";
    final String quick = base + "/quick";
    final String category = base + "/category";
    final String scene = base + "/scene";
    final String bar = base + "/bar";

    /**
     * 搜索角色列表
     * @param kw
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest role(String kw, long ct, int len, Listener<BrinetoResponse> listener) {
        // The parameter chain is the same in every method here, so a change to the search
        // parameters has to be made in all five places.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.kw, kw).add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        String url = Consts.host + role;
        return startRequest(Method.GET, url, pb, listener);
    }

    /**
     * 快速搜索列表
     * @param kw
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest quick(String kw, long ct, int len, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.kw, kw).add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        // Same request as role, but sent to /search/quick.
        String url = Consts.host + quick;
        return startRequest(Method.GET, url, pb, listener);
    }

    /**
     * 分类搜索列表
     * @param kw
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest category(String kw, long ct, int len, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.kw, kw).add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        // Same parameters again; only the /search/category path distinguishes it.
        String url = Consts.host + category;
        return startRequest(Method.GET, url, pb, listener);
    }

    /**
     * 场景搜索
     * @param kw
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest scene(String kw, long ct, int len, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.kw, kw).add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        // Sent to /search/scene with the same kw, ct and len.
        String url = Consts.host + scene;
        return startRequest(Method.GET, url, pb, listener);
    }

    /**
     * 横幅搜索
     * @param kw
     * @param ct
     * @param len
     * @return
     */
    public BrinetoRequest bar(String kw, long ct, int len, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.kw, kw).add(ApiKeys.ct, ct).add(ApiKeys.len, len);
        // Sent to /search/bar; kw is passed even though this search is named after a banner.
        String url = Consts.host + bar;
        return startRequest(Method.GET, url, pb, listener);
    }
}
