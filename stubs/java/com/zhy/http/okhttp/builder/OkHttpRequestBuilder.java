/*
 * Stand-in for the okhttputils library, which no package registry serves: what the request
 * builders share (the url and the headers).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();

    /** A request builder for the url with the headers; entries without a value are left out. */
    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : withValues(headers).entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        return builder;
    }

    /** The entries of the map that have a key and a value, in its order (none for a null map). */
    protected static Map<String, String> withValues(Map<String, String> map) {
        Map<String, String> result = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }
}
