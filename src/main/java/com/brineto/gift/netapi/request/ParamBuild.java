/*
 * Accumulates request parameters in a key-sorted map and, on each get(), merges in a shared set of
 * client and device fields. The common map is built once per process and kept in a static field.
 * In non-release builds against one host, an env tag is rewritten into it on every call.
 * getCommonUrlParams produces the same fields as a query string. The needToken flag is read by the
 * request to decide whether to attach cookie headers.
 */
package com.brineto.gift.netapi.request;

import android.os.Build;

import com.brineto.gift.application.App;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.utils.ServerUtil;
import com.brineto.gift.utils.SystemUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ParamBuild {
  /**
   * Only create() allocates this map, so instances must come from create() before add or get is
   * called. TreeMap keeps the keys sorted when iterating.
   */
  private Map<String, String> param;
  /**
   * Defaults to true, so cookie headers are sent unless a caller opts out.
   */
  private boolean needToken = true;
  private static Map<String, String> commonParams;

  public static ParamBuild create() {
    ParamBuild pb = new ParamBuild();
    pb.param = new TreeMap<String, String>();
    return pb;
  }

  public ParamBuild needToken(boolean need) {
    needToken = need;
    return this;
  }

  public boolean needToken() {
    return needToken;
  }

  public ParamBuild add(String key, Object value) {
    // Null values are skipped, so add("k", null) leaves any earlier value under k unchanged. Other
    // values go through String.valueOf; for example, 5 becomes "5".
    if (value != null) {
      param.put(key, String.valueOf(value));
    }
    return this;
  }

  public Map<String, String> get() throws InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, SignatureException, NoSuchProviderException, IOException {
    // Common fields are written after the caller's, so a caller key such as "os" is overwritten.
    // The same map instance is returned and mutated on every call.
    param.putAll(getCommonParams());
    return param;
  }

  public static Map<String, String> getCommonParams() {
    // Device values are read only on the first call and reused afterwards.
    if (commonParams == null) {
      Map<String, String> param = new HashMap<String, String>();
      param.put("client", "android");
      param.put("cv", SystemUtil.getVersionName());
      param.put("av", "1.0.0");
      param.put("vendor", AnalyticsConfig.getChannel(App.get()));
      param.put("mac", SystemUtil.getLocalMacAddress());
      param.put("imei", SystemUtil.getImei());
      param.put("uuid", SystemUtil.getAndroidId());
      param.put("ptype", SystemUtil.getDeviceType());
      param.put("os", String.valueOf(Build.VERSION.SDK_INT));
      commonParams = param;
    }
    // Because env is put into the cached map, it keeps its last value even after this condition
    // stops holding.
    if (!SystemUtil.isRelease() && "http://api.example".equals(Consts.host)) {
      if (ServerUtil.isPreview) {
        commonParams.put("env", "preview");
      } else if (ServerUtil.isDraft) {
        commonParams.put("env", "draft");
      } else {
        commonParams.put("env", "online");
      }
    }
    return commonParams;
  }

  /**
   * Starts with "?". Only ptype is URL-encoded; the other values are appended as they are.
   */
  public static String getCommonUrlParams() throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    builder.append("?");
    builder.append("client").append("=").append("android");
    builder.append("&");
    builder.append("cv").append("=").append(SystemUtil.getVersionName());
    builder.append("&");
    builder.append("av").append("=").append("1.0.0");
    builder.append("&");
    builder.append("vendor").append("=").append(AnalyticsConfig.getChannel(App.get()));
    builder.append("&");
    builder.append("mac").append("=").append(SystemUtil.getLocalMacAddress());
    builder.append("&");
    builder.append("imei").append("=").append(SystemUtil.getImei());
    builder.append("&");
    builder.append("uuid").append("=").append(SystemUtil.getAndroidId());
    builder.append("&");
    builder.append("ptype").append("=")
        .append(URLEncoder.encode(SystemUtil.getDeviceType(), "UTF-8"));
    builder.append("&");
    builder.append("os").append("=").append(Build.VERSION.SDK_INT);
    if (!SystemUtil.isRelease() && "http://api.example".equals(Consts.host)) {
      if (ServerUtil.isPreview) {
        builder.append("&");
        builder.append("env").append("=").append("preview");
      } else if (ServerUtil.isDraft) {
        builder.append("&");
        builder.append("env").append("=").append("draft");
      } else {
        builder.append("&");
        builder.append("env").append("=").append("online");
      }
    }
    return builder.toString();
  }
}
