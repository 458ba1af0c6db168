/*
 * The request is a Volley GET that sends the given headers. On Volley's worker thread it decodes
 * the body as UTF-8 and turns it into an object of clazz with gson. That object is then passed to
 * the listener when Volley delivers the response.
 */
package com.bravitix.washingtondctransitapp.controller.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley GET whose answer is read into an object of type T by gson.
 */
public class GsonRequest<T> extends Request<T> {
    protected final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null headers map becomes an empty one, since Volley reads this map to set the request
        // headers.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected void deliverResponse(T response) {
        // This receives the object built in parseNetworkResponse, on Volley's delivery thread.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the response declares.
        String json = new String(response.data, StandardCharsets.UTF_8);
        // The cache entry comes from Volley's own HttpHeaderParser, so it follows the response's
        // cache headers.
        return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
    }
}
