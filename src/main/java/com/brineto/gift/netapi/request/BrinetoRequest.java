/*
 * Builds a Volley request from a ParamBuild. POST sends the parameters as the body via getParams,
 * while GET and DELETE append the same parameters to the URL. When the ParamBuild asks for a
 * token, the stored cookie is added to the headers. Every response first has its cookies saved,
 * then its body is decoded and parsed into a BrinetoResponse for the RequestListener.
 */
package com.brineto.gift.netapi.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brineto.gift.utils.LogCat;
import com.brineto.gift.utils.UserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose parameters come from a ParamBuild and whose body is parsed into a
 * BrinetoResponse.
 */
public class BrinetoRequest extends Request<BrinetoResponse> {
  /**
   * This is the source of both the parameters and the token flag. Each get() call merges the
   * common device fields into it.
   */
  private final ParamBuild paramBuild;
  private final RequestListener<BrinetoResponse> listener;

  public BrinetoRequest(String url, ParamBuild params, RequestListener<BrinetoResponse> listener) {
    // Defaults to POST, so parameters travel in the body.
    this(Method.POST, url, params, listener);
  }

  public BrinetoRequest(int method, String url, ParamBuild params,
      RequestListener<BrinetoResponse> listener) {
    super(method, url, listener);
    this.listener = listener;
    this.paramBuild = params;
    // Each attempt times out after 10 s, with up to 2 retries. With the default backoff multiplier
    // of 1, the timeout doubles each time: 10 s, then 20 s, then 40 s.
    setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    try {
      // Stays null when there is no ParamBuild, so Volley sends no body.
      Map<String, String> param = null;
      if (paramBuild != null) {
        param = paramBuild.get();
        // Only the keys are logged, not their values.
        LogCat.L.i("request url : ", getUrl(), "\n post params : ", param.keySet());
      }
      return param;
    } catch (Exception e) {
      LogCat.L.e(e);
      throw new AuthFailureError("session out of date");
    }
  }

  @Override
  protected Response<BrinetoResponse> parseNetworkResponse(NetworkResponse response) {
    Response<BrinetoResponse> result = null;
    try {
      // Cookies are saved before decoding, so the session updates even when the body later fails
      // to parse.
      UserUtil.saveCookie(response.headers);
      String jsonString =
          new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      LogCat.L.i("request url : ", getUrl(), "\n", jsonString);
      BrinetoResponse res = BrinetoResponse.parse(jsonString);
      result = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      result = Response.error(new ParseError(e));
    } catch (Exception e) {
      // Any parse failure becomes a ParseError and goes to the error callback instead of
      // deliverResponse.
      result = Response.error(new ParseError(e));
    }
    return result;
  }

  @Override
  protected void deliverResponse(BrinetoResponse response) {
    listener.onResponse(response);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // The cookie headers are written first, so a same-named header returned by super overwrites
    // them.
    if (paramBuild.needToken()) {
      Map<String, String> headers = new HashMap<String, String>();
      UserUtil.setCookie(headers);
      headers.putAll(super.getHeaders());
      return headers;
    }
    return super.getHeaders();
  }

  @Override
  public String getUrl() {
    // Returns null when pb.get() throws. TextUtils.isEmpty treats null as empty, so the URL stays
    // bare.
    String ps = encodeParameters(paramBuild, getParamsEncoding());
    switch (getMethod()) {
      case Method.DELETE:
      case Method.GET:
        return TextUtils.isEmpty(ps) ? super.getUrl() : String.format("%s?%s", super.getUrl(), ps);
      default:
        return super.getUrl();
    }
  }

  private String encodeParameters(ParamBuild pb, String paramsEncoding) {
    Map<String, String> params = null;
    try {
      params = pb.get();
    } catch (Exception e1) {
      return null;
    }
    StringBuilder encodedParams = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // Pairs with an empty key or value are left out of the query string, though a POST body
        // built from getParams still contains them.
        if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
          continue;
        }
        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
        encodedParams.append('=');
        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        encodedParams.append('&');
      }
      return encodedParams.toString();
    } catch (UnsupportedEncodingException uee) {
      // Rethrown unchecked, so getUrl need not declare it.
      throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
    }
  }
}
