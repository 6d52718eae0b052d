/*
 * Bridges Volley's success and error listener interfaces to one handler object. A caller hands
 * both getters' results to a Volley request, and each listener forwards to an overridable method.
 * Subclasses must implement onEResponse, while error handling and onEFinish do nothing by default;
 * nothing in this class calls onEFinish.
 */
package com.lanmevia.chargestation.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Description: 抽象http相应事件处理
 */
public abstract class EHttpResponse {

    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            onEResponse(response);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onEErrorResponse(error);
        }
    };

    public abstract void onEResponse(final String response);

    public void onEErrorResponse(final VolleyError error) {

    }

    public void onEFinish() {

    }

    public Response.Listener<String> getmListener() {
        return mListener;
    }

    public Response.ErrorListener getmErrorListener() {
        return mErrorListener;
    }
}
