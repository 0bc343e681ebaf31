/*
 * Requests upload parameters from the /cdn/upt endpoint by GET, sending the file format and a from
 * value.
 */
package com.brineto.gift.netapi;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

public class CDNApi extends BaseApi {

    final private static String base = "/cdn";

    
    final String upt = base + "/upt"; 
    /**
     * 
     * @param it 文件格式
     * @param from
     * @return
     */
    public BrinetoRequest upt (String it, int from, Listener<BrinetoResponse> listener) {
        // A null or empty format falls back to jpg, so upt(null, 1, l) sends it=jpg and from=1.
        if (TextUtils.isEmpty(it)) {
            it = "jpg";
        }
        ParamBuild pb = ParamBuild.create().add(ApiKeys.it, it).add(ApiKeys.from, from);
        String url = Consts.host + upt;
        return startRequest(Method.GET, url, pb, listener);
    }
}
