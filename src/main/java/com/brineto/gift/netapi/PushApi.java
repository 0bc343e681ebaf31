/*
 * Push endpoints under /push that POST through the two-argument startRequest. getuiBind registers
 * a client id, and count sends a type value.
 */
package com.brineto.gift.netapi;

import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class PushApi extends BaseApi {

    final private static String base = "/push";

    
    /**
     * getuiBind sends the clientId argument under the clientId key to /push/g/bind.
     */
    final  String getuiBind = base + "/g/bind";
    final  String count = base + "/count";
    

    public BrinetoRequest getuiBind(String clientId, Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.clientId, clientId);
        String url = Consts.host + getuiBind;
        return startRequest(url, pb, listener);
    }
    
    public BrinetoRequest count(int type, Listener<BrinetoResponse> listener) {
        // type is the only parameter; count reads no other state.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.type, type);
        String url = Consts.host + count;
        return startRequest(url, pb, listener);
    }
}
