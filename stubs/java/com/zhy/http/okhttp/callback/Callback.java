/*
 * Stand-in for the okhttputils library, which no package registry serves: the callback the app
 * implements. parseNetworkResponse runs on okhttp's thread; the others on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns the reply into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Runs after onResponse or onError. */
    public void onAfter(int id) {
    }
}
