/*
 * Builds the charging-related POST requests to the charge station server and hands each one to the
 * network layer before returning it, so the request the caller gets back is already in flight. The
 * short calls go through postWithToken. The charge-control, refresh, list and scan calls build
 * their own StringRequestWithHeader subclass so they can set their own timeout and retry policy.
 * Each call reads the session token from the AppContext singleton and adds it as the form field
 * token only when it is longer than one character. The hand-built requests report to the caller's
 * EHttpResponse through its listener, its error listener and onEFinish.
 */
package com.lanmevia.chargestation.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.net.StringRequestWithHeader;

import java.util.HashMap;
import java.util.Map;

public class APIForCharge {

    /**
     * Adds token to the caller's own params map, then sends through EHttpWrapper.post and returns
     * what that gives. A null token or one of length 0 or 1 is left out, so a token "a" is never
     * sent.
     */
    private static StringRequestWithHeader postWithToken(final String URL, final Map<String, String> params, EHttpResponse response) {
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        return EHttpWrapper.post(URL, params, response);
    }

    /**
     * The gun number is always sent as "00", so this method cannot ask about any other gun of the
     * pile.
     */
    public static StringRequestWithHeader getChargeGunStatus(String pileSn, final EHttpResponse response) {

        String URL = ChargeStationURL.format("/charge/startcharge!status.do");
        final Map<String, String> params = new HashMap<>();
        params.put("model.pileSn", pileSn);
        params.put("model.gunNum", "00");
        return postWithToken(URL, params, response);
    }

    /**
     * chargeLimit is optional and is left out of the form when null. voltageBMS is sent as its
     * decimal text, so 380 becomes "380".
     */
    public static StringRequestWithHeader startCharge(String pileSn, String chargeMethod, String chargeLimit,
                                                      String gunNum, int voltageBMS, final EHttpResponse response) {

        String URL = ChargeStationURL.format("/charge/startcharge.do");
        final Map<String, String> params = new HashMap<>();
        params.put("model.pileSn", pileSn);
        params.put("model.chargeMethod", chargeMethod);
        if (chargeLimit != null) {
            params.put("model.chargeLimit", chargeLimit);
        }
        params.put("model.gunNum", gunNum);
        params.put("model.voltage_BMS", voltageBMS + "");
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        // The anonymous subclass serves the captured params map as the form body through
        // getParams. After the base class's onFinish, it calls response.onEFinish so the caller is
        // told the request has ended.
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, URL, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        // 1000 * 60 * 5 = 300000 ms, a five-minute socket timeout. With 0 retries and a backoff
        // multiplier of 0, Volley makes exactly one attempt.
        int MY_SOCKET_TIMEOUT_MS = 1000 * 60 * 5;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0);
        request.setRetryPolicy(policy);
        // The request is queued before it is returned, so the caller holds a live request it can
        // cancel, not one it still has to send.
        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }


    /**
     * 充电刷新 status
     * 刷新
     */

    public static StringRequestWithHeader refreshCharge(String pileSn, final EHttpResponse response) {

        // pileSn may be null. In that case only the token, if there is a usable one, is posted.
        String URL = ChargeStationURL.format("/charge/startcharge!refresh.do");
        final Map<String, String> params = new HashMap<>();
        if (pileSn != null) {
            params.put("model.pileSn", pileSn);
        }
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, URL, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        // 1000 * 30 = 30000 ms, one attempt with no retry.
        int MY_SOCKET_TIMEOUT_MS = 1000 * 30;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0);
        request.setRetryPolicy(policy);
        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }


    /**
     * 充电刷新 status
     * 刷新
     */
    public static StringRequestWithHeader refreshCharge(String pileSn, String gunNum, final EHttpResponse response) {

        // Same endpoint as the single-argument refreshCharge, but this overload also posts
        // model.gunNum to pick the gun.
        String URL = ChargeStationURL.format("/charge/startcharge!refresh.do");
        final Map<String, String> params = new HashMap<>();
        if (pileSn != null) {
            params.put("model.pileSn", pileSn);
        }

        params.put("model.gunNum", gunNum);

        //token
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, URL, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        int MY_SOCKET_TIMEOUT_MS = 1000 * 30;
        // A backoff multiplier of 1 has no effect here because the retry count is 0, so this is
        // still a single 30-second attempt.
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1);
        request.setRetryPolicy(policy);
        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }


    /**
     * 获得充电列表
     */
    public static StringRequestWithHeader getChargeList(final EHttpResponse response) {

        // The form body carries only the token field, and no field at all when no usable token is
        // held.
        String URL = ChargeStationURL.format("/charge/chargedlist.do");
        final Map<String, String> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, URL, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        int MY_SOCKET_TIMEOUT_MS = 1000 * 30;
        // Same single 30-second attempt as the gun-specific refresh; the multiplier is unused
        // without retries.
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1);
        request.setRetryPolicy(policy);
        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }


    /**
     * 结束充电
     */
    public static StringRequestWithHeader stopCharge(String pileSn, String gunNum, final EHttpResponse response) {

        // Both pileSn and gunNum are always put, unlike refreshCharge where pileSn may be null.
        String URL = ChargeStationURL.format("/charge/stopcharge.do");
        final Map<String, String> params = new HashMap<>();
        params.put("model.pileSn", pileSn);
        params.put("model.gunNum", gunNum);

        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, URL, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        //超时较长，且不重试
        int MY_SOCKET_TIMEOUT_MS = 1000 * 60 * 5;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0);
        request.setRetryPolicy(policy);


        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }


    /**
     * 获取我的充电信息
     */
    public static StringRequestWithHeader getMyChargeInfo(final EHttpResponse response) {
        // The empty map is filled with nothing but the token by postWithToken.
        String URL = ChargeStationURL.format("/charge/chargetab.do");
        final Map<String, String> params = new HashMap<>();
        return postWithToken(URL, params, response);
    }

    /**
     * 扫码获取充电点
     */
    public static StringRequestWithHeader qrScan(String pileSn, final EHttpResponse response) {
        // Posts the scanned pile serial. It uses the same five-minute, single-attempt policy as
        // startCharge and stopCharge.
        String url = ChargeStationURL.format("/charge/connect.do");
        final Map<String, String> params = new HashMap<>();
        params.put("model.pileSn", pileSn);
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        if (token != null && token.length() > 1) {
            params.put("token", appContext.getToken());
        }
        StringRequestWithHeader request = new StringRequestWithHeader(Request.Method.POST, url, response.getmListener(), response.getmErrorListener()) {

            @Override
            protected void onFinish() {
                super.onFinish();
                response.onEFinish();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        int MY_SOCKET_TIMEOUT_MS = 1000 * 60 * 5;
        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0);
        request.setRetryPolicy(policy);
        AppContext.getInstance().getVolleyQueue().add(request);
        return request;
    }

    /**
     * 地锁信息上传
     *
     * @param pileSn 设备编号
     * @param lockNo 地锁编号
     */
    public static StringRequestWithHeader lockRequest(String pileSn, String lockNo, final EHttpResponse response) {
        // Unlike the charge-control calls, this goes through postWithToken and sets no timeout or
        // retry policy of its own.
        String URL = ChargeStationURL.format("/charge/groundlock.do");
        final Map<String, String> params = new HashMap<>();
        params.put("model.pileSn", pileSn);//设备号
        params.put("model.lockNo", lockNo);//地锁编号
        return postWithToken(URL, params, response);
    }

}
