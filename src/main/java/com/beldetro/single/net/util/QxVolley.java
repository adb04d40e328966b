/*
 * Volley string request that sends the header map given at construction with the request.
 */
package com.beldetro.single.net.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 带请求头的字符串请求
 */
public class QxVolley extends StringRequest {

    private Map<String, String> headers;

    public QxVolley(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the stored map itself, so entries the caller adds before the request is sent
        // also go out.
        return headers;
    }
}
