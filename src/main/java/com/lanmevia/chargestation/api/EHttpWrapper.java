/*
 * Builds GET and POST string requests and hands each one to add(). add() sets the timeout and
 * retry policy and queues the request on the app's shared Volley queue. The queued request is then
 * returned to the caller. The EHttpResponse's listener or error listener receives the result, and
 * its onEFinish runs afterwards.
 */
package com.lanmevia.chargestation.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.net.StringRequestWithHeader;

import java.util.Map;

/**
 * 生成Volley请求并加入AppContext的请求队列, 结果交给EHttpResponse(onEResponse/onEErrorResponse, 之后onEFinish)。
 */
public class EHttpWrapper {

	// 20秒超时, 不重试
	private static final int SOCKET_TIMEOUT_MS = 20000;

	public static StringRequestWithHeader post(String url, final Map<String, String> params, final EHttpResponse response) {
		// The anonymous subclass hooks onFinish. StringRequestWithHeader calls it after delivering
		// either a result or an error, so onEFinish runs after whichever callback fired.
		StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, url, response.getmListener(), response.getmErrorListener()) {
			@Override
			protected void onFinish() {
				super.onFinish();
				response.onEFinish();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body; a null or empty map sends no
				// body.
				return params;
			}
		};
		return add(request);
	}

	public static StringRequestWithHeader get(String url, final EHttpResponse response) {
		StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.GET, url, response.getmListener(), response.getmErrorListener()) {
			@Override
			protected void onFinish() {
				super.onFinish();
				response.onEFinish();
			}
		};
		return add(request);
	}

	private static StringRequestWithHeader add(StringRequestWithHeader request) {
		// Max retries is 0, so a timed-out request is not sent a second time. The backoff
		// multiplier has no effect without retries.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppContext.getInstance().getVolleyQueue().add(request);
		return request;
	}
}
