/*
 * Thin helpers that each build an OkHttpUtils request, start it with execute(callback) and return
 * the RequestCall as a handle for the caller.
 */
package com.lanmevia.chargestation.api;

import com.lanmevia.chargestation.AppContext;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class APIWrapper {

    /**
     * Mutates the caller's map by adding token, but only when the token is longer than one
     * character.
     */
    public static RequestCall postWithToken(String URL, Map<String, String> params, Callback<?> callback) {
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        RequestCall request = OkHttpUtils.post().url(URL).params(params).build();
        request.execute(callback);
        return request;
    }

    /**
     * Sends the map exactly as given, with no token added.
     */
    public static RequestCall post(String URL, Map<String, String> params, Callback<?> callback) {
        RequestCall request = OkHttpUtils.post().url(URL).params(params).build();
        request.execute(callback);
        return request;
    }

    /**
     * A GET with no parameter map, so any query must already be part of URL.
     */
    public static RequestCall get(String URL, Callback<?> callback) {
        RequestCall request = OkHttpUtils.get().url(URL).build();
        request.execute(callback);
        return request;
    }

}
