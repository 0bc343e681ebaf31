/*
 * Combines Volley's success and error callbacks into one listener that can also be handed its
 * request.
 */
package com.brineto.gift.netapi.request;

import com.android.volley.Request;
import com.android.volley.Response;

public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {
  public void setRequest(Request<T> request);
}
