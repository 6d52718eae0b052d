/*
 * Stand-in for the okhttputils library, which no package registry serves: a callback that hands
 * the reply body to onResponse as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
