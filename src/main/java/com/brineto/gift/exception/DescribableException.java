package com.brineto.gift.exception;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brineto.gift.R;
import com.brineto.gift.utils.ResUtil;

/**
 * An error with a message that can be shown to the user as it is.
 */
public class DescribableException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The server's code, the HTTP status of a failed response, or -1 when there was none. */
    public int code;

    public DescribableException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static DescribableException createFromVolleyError(VolleyError error) {
        int code = error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
        String msg;
        if (error instanceof TimeoutError) {
            msg = "网络请求超时，请稍后再试";
        } else if (error instanceof NetworkError) {
            msg = ResUtil.getString(R.string.no_network);
        } else if (error instanceof AuthFailureError) {
            msg = "身份验证失败（" + code + "）";
        } else if (error instanceof ServerError) {
            msg = ResUtil.getString(R.string.server_error) + "（" + code + "）";
        } else if (error instanceof ParseError) {
            msg = "数据解析失败";
        } else {
            msg = "请求失败，请稍后再试";
        }
        return new DescribableException(code, msg);
    }
}
