/*
 * Client information endpoints under /info. nps and feedback are POSTed through the two-argument
 * startRequest, and latest and latestStatus are fetched with GET. Each method builds its
 * parameters, joins Consts.host with its path and returns the queued request. Results reach the
 * caller through the listener.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class InfoApi extends BaseApi {


    final private static String base = "/info";
    
    final  String nps = base + "/nps";
    final  String latest= base + "/latest";		
    final  String feedback = base + "/feedback";
    /**
     * Nested under the latest path, giving /info/latest/status.
     */
    final  String latestStatus = base + "/latest/status";
    
    
    /**
     * nps 用户满意度调查
     * @param score
     * @return
     */
    public BrinetoRequest nps(int score, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.content, "content").add(ApiKeys.score, score);
        String url = Consts.host + nps;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 意见反馈
     * @param content
     * @return
     */
    public BrinetoRequest feedback(String content, Listener<BrinetoResponse> listener) {
        // content is passed through as given, with no emptiness check here.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.content, content);
        String url = Consts.host + feedback;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 最近版本更新状态
     * @return
     */
    public BrinetoRequest latestStatus(String client, Listener<BrinetoResponse> listener) {
        // client is sent as is, so a null client is passed straight to ParamBuild.add.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.client, client);
        String url = Consts.host + latestStatus;
        return startRequest(Method.GET, url, pb, listener);
    }
    
    /**
     * 获取最后版本信息
     * @return
     */
    public BrinetoRequest latest(Listener<BrinetoResponse> listener) {
        // No parameters; the latest version info depends only on the path.
        ParamBuild pb = ParamBuild.create();
        String url = Consts.host + latest;
        return startRequest(Method.GET, url, pb, listener);
    }
}
