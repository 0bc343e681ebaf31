/*
 * Common base for the endpoint classes, which build a ParamBuild and a URL and hand them to
 * startRequest. startRequest wraps the caller's Listener, creates a BrinetoRequest and adds it to
 * a queue. Each instance creates its own Volley queue lazily on first use and keeps it. Responses
 * and errors come back through ListenerWrap, which adds the originating request to each callback.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.helper.VolleyHelper;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;
import com.brineto.gift.netapi.request.RequestListener;

public class BaseApi {

    private RequestQueue requestQueue;

    /**
     * Created on the first request, so stopAll and cancelAll do nothing on an instance that has
     * never sent one.
     */
    protected RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyHelper.newRequestQueue();
        }
        return requestQueue;
    }

    public void addToQueue(Request<?> request) {
        getRequestQueue().add(request);
    }

    /**
     * Two-argument form defaults to POST, which is why the read-only endpoints pass Method.GET.
     */
    protected BrinetoRequest startRequest(String url, ParamBuild pb, Listener<BrinetoResponse> listener) {
        return startRequest(Method.POST, url, pb, listener, false);
    }

    protected BrinetoRequest startRequest(int method, String url, ParamBuild pb, Listener<BrinetoResponse> listener) {
        return startRequest(method, url, pb, listener, false);
    }

    /**
     * Order matters: the wrapper must exist before the request that takes it, and setRequest must
     * follow, otherwise callbacks would report a null request. Caching is off for both public
     * overloads.
     */
    private BrinetoRequest startRequest(int method, String url, ParamBuild pb, Listener<BrinetoResponse> listener, boolean shouldCache) {
        ListenerWrap<BrinetoResponse> listenerWrap = new ListenerWrap<BrinetoResponse>(listener);
        BrinetoRequest request = new BrinetoRequest(method, url, pb, listenerWrap);
        listenerWrap.setRequest(request);
        request.setShouldCache(shouldCache);
        addToQueue(request);
        return request;
    }

    public void stopAll() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public void cancelAll() {
        if (requestQueue != null) {
            // The filter accepts every request, so all pending requests on this instance's queue
            // are cancelled.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public static interface Listener<T> {
        public void onResponse(Request<T> request, T response);
        public void onError(Request<T> request, DescribableException e);
    }

    /**
     * Inner class bridging Volley's single-argument callbacks to Listener. Volley errors are
     * converted to DescribableException before they reach the caller.
     */
    public class ListenerWrap<T> implements RequestListener<T> {

        private Request<T> request;
        private Listener<T> listener;

        public ListenerWrap(Listener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void setRequest(Request<T> request) {
            this.request = request;
        }

        @Override
        public void onResponse(T response) {
            listener.onResponse(request, response);
        }
        

        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onError(request, DescribableException.createFromVolleyError(error));
        }
    }
}
