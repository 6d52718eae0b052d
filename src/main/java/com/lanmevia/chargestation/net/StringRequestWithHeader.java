/*
 * Volley string request that starts from the app's default headers and adds the token captured
 * when the object was built. It calls onFinish after either delivery, so subclasses get one hook
 * for both outcomes.
 */
package com.lanmevia.chargestation.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;

import java.util.Map;

/**
 * Volley字符串请求: 带上AppContext的默认头信息和token头; 成功或失败交付之后都调用onFinish()。
 */
public class StringRequestWithHeader extends StringRequest {

    // the token when the request is made: a logout right after queueing clears it
    private final String mToken = AppContext.getInstance().getToken();

    public StringRequestWithHeader(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        AppContext ac = AppContext.getInstance();
        Map<String, String> headers = ac.getHeaders();
        // 表单请求的Content-Type由Volley按请求体设置
        headers.remove("Content-Type");
        // When getToken returned null, no token header is sent at all rather than an empty one.
        if (mToken != null)
            headers.put("token", mToken);
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        // onFinish runs after the success listener, so it sees any state that listener set.
        super.deliverResponse(response);
        onFinish();
    }

    @Override
    public void deliverError(VolleyError error) {
        // The same order holds for errors: the error listener runs first, then onFinish.
        super.deliverError(error);
        onFinish();
    }

    /**
     * 请求结束(成功或失败的回调之后)时调用。
     */
    protected void onFinish() {

    }
}
