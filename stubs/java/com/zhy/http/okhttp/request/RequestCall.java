/*
 * Stand-in for the okhttputils library, which no package registry serves: a built request that
 * execute(callback) sends with the client given to OkHttpUtils.initClient, and cancel() stops.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

public class RequestCall {

    private final Request mRequest;
    private Call mCall;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils utils = OkHttpUtils.getInstance();
        mCall = utils.getOkHttpClient().newCall(mRequest);
        utils.execute(mCall, callback, 0);
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
