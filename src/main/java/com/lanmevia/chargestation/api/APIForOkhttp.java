/*
 * Builds and starts the HTTP requests a charging-station Android app sends to its backend. These
 * cover registration, login and password SMS, profile edits, station and pile lookups, charge and
 * appointment orders, favourites, top-ups, refunds, coupons and the version check. Most methods
 * follow the same path: pass a path to ChargeStationURL.format, fill a Gson JsonObject and
 * serialize it, take the header map from AppContext, add the stored token if there is one, build
 * an OkHttpUtils request, start it with the caller's Callback and return the RequestCall. The only
 * shared state is the per-run RANDOM_STR and what AppContext holds. None of the methods reads a
 * reply; results reach the caller only through the Callback.
 */
package com.lanmevia.chargestation.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.util.AES;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Every member is static, so the class is used without an instance. Because execute is called with
 * a callback, each method returns right after starting its request, and the result arrives later
 * through that Callback, not through the returned RequestCall.
 */
public class APIForOkhttp {
    /**
     * The key this app's captcha image is loaded under and sent back with in the SMS and
     * password-login bodies. It is drawn once per run, so two phones never share one captcha.
     */
    public static final String RANDOM_STR = Long.toString(new SecureRandom().nextLong() >>> 1);

    /**
     * Requests the registration SMS. The captcha text goes under code next to randomStr, so the
     * server can check it against the image fetched under the same RANDOM_STR. No token header is
     * added here, so this call works before any login.
     */
    public static RequestCall getSimpleSMS(String phone, String code, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/sms/sendWxRegSms");
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("randomStr", RANDOM_STR);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        // With postString and an explicit JSON media type, the Gson text becomes the raw request
        // body, sent with Content-Type application/json; charset=utf-8. Every postString call in
        // this class builds its request this way.
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        // In okhttputils, execute with a callback runs the request asynchronously. The RequestCall
        // is returned so the caller can keep a handle to the request, for example to cancel it.
        request.execute(callback);
        return request;
    }

    /**
     * Same body as getSimpleSMS plus companyFlag fixed at 0, sent to the login-SMS path. Gson
     * writes the int as a JSON number: {"phone":"…","code":"…","randomStr":"…","companyFlag":0}.
     */
    public static RequestCall getLoginSms(String phone, String code, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/sms/sendLoginSms");
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("randomStr", RANDOM_STR);
        json.addProperty("companyFlag", 0);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Completes an SMS login. The body holds only userName, phoneSms and companyFlag 0. It has no
     * randomStr, so this step is not tied to the captcha key the SMS request used.
     */
    public static RequestCall smsLogin(String username, String phoneSms, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/smsLogin");
        JsonObject json = new JsonObject();
        json.addProperty("userName", username);
        json.addProperty("phoneSms", phoneSms);
        json.addProperty("companyFlag", 0);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Password login. The caller chooses companyFlag, unlike the SMS calls above, which fix it at
     * 0.
     */
    public static RequestCall login(String username, String password, String vcode, int companyFlag, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/login");
        // The typed password enters the body only as the output of AES.getInstance().encrypt,
        // under the password key. The plain text is never put in the JSON.
        String encrypt = AES.getInstance().encrypt(password);
        JsonObject json = new JsonObject();
        json.addProperty("userName", username);
        // companyFlag + "" turns the int into text, so a flag of 1 is sent as "companyFlag":"1", a
        // JSON string. findPassword, getFindSms and resetPassword send the same flag as a JSON
        // number.
        json.addProperty("companyFlag", companyFlag + "");
        json.addProperty("password", encrypt);
        json.addProperty("code",vcode);
        // Sending RANDOM_STR with code pairs the typed captcha with the image this run loaded, as
        // in the SMS requests.
        json.addProperty("randomStr", RANDOM_STR);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Registration. The password and its confirmation each go through encrypt on their own. The
     * captcha text is sent under validCode rather than code, and no randomStr is added.
     */
    public static RequestCall register(String username, String password, String confirmPassword,String vcode, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/appReg");
        String encrypt = AES.getInstance().encrypt(password);
        String confirmEncypt = AES.getInstance().encrypt(confirmPassword);
        JsonObject json = new JsonObject();
        json.addProperty("userName", username);
        json.addProperty("validCode",vcode);
        json.addProperty("password", encrypt);
        json.addProperty("confirmPassword",confirmEncypt);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Sets a new password for the account on phone. Only the new password is encrypted. The code
     * field is expected to hold the text received after getFindSms, which posts to the matching
     * sms/forgetPassword path.
     */
    public static RequestCall findPassword(String phone, String newPassword, String code, int companyFlag,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/forgetPassword");
        String encrypt = AES.getInstance().encrypt(newPassword);
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("newPassword", encrypt);
        json.addProperty("code", code);
        json.addProperty("companyFlag", companyFlag);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Requests the forgotten-password SMS. The body has the same four keys as getReSetSms; the two
     * methods differ only in the path.
     */
    public static RequestCall getFindSms(String phone, String code, int companyFlag, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/sms/forgetPassword");
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("randomStr", RANDOM_STR);
        json.addProperty("companyFlag", companyFlag);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Requests the reset-password SMS. The caller's companyFlag is sent as a JSON number together
     * with the captcha code and RANDOM_STR.
     */
    public static RequestCall getReSetSms(String phone, String code, int companyFlag, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/sms/sendResetPasswordSms");
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("randomStr", RANDOM_STR);
        json.addProperty("companyFlag", companyFlag);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Changes a password when the old one is known. The old and new passwords are encrypted in two
     * separate calls.
     */
    public static RequestCall resetPassword(String phone, String oldPassword, String newPassword, String code,
                                            int companyFlag, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/resetPassword");
        String encrypt = AES.getInstance().encrypt(oldPassword);
        String confirmEncypt = AES.getInstance().encrypt(newPassword);
        JsonObject json = new JsonObject();
        json.addProperty("phone",phone);
        json.addProperty("code",code);
        // Despite the variable names, encrypt holds the old password's output and confirmEncypt
        // holds the new one's. They are written under oldPassword and newPassword, in that order.
        json.addProperty("oldPassword",encrypt);
        json.addProperty("newPassword",confirmEncypt);
        json.addProperty("companyFlag", companyFlag);
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * 修改个人资料
     */
    public static RequestCall setUserInfo(String realName, String signature,
                                          String mobile, String zip,
                                          Callback<String> callback) {
        // Sends a profile update built from the non-null arguments.
        String URL = ChargeStationURL.format("/app/app/V1.0/user/update");
        AppContext ac = AppContext.getInstance();

        JsonObject json = new JsonObject();
        // id is always sent, taken from AppContext.getMyUserId. Each following field is added only
        // when its argument is non-null, so null means "leave unchanged". For example,
        // setUserInfo(null, "hi", null, null, cb) sends {"id":<user id>,"remark":"hi"}. The zip
        // argument is sent under the email key.
        json.addProperty("id", ac.getMyUserId());
        if (realName != null) json.addProperty("nickname", realName); //姓名
        if (signature != null) json.addProperty("remark", signature); //个性签名
        if (mobile != null) json.addProperty("phone", mobile); //手机号
        if (zip != null) json.addProperty("email", zip); //邮箱

        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        // The token header is added only when AppContext holds one; with none, the request goes
        // out with the base headers alone. Most of the methods below repeat this guard.
        if(ac.getToken()!=null)
            headers.put("token",ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }
    /**
     * 获取个人资料
     */
    public static RequestCall getUserInfo(Callback<String> callback) {
        // Profile fetch. Unlike every other method, this one uses GET and calls no headers method,
        // so the token reaches the server only through the query string.
        AppContext ac = AppContext.getInstance();
        String token = ac.getToken();

        // The token is concatenated into the URL as text. If getToken returns null, Java string
        // concatenation makes the query read token=null.
        String URL = ChargeStationURL.format("/app/app/V1.0/userInfo?token="+token);
        RequestCall request = OkHttpUtils.get()
                .url(URL)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Fetches the station list with four fixed values added as strings. Gson therefore writes
     * "latB":"54" with quotes, not as a number.
     */
    public static RequestCall getPointsOverview( Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/getStationList");
        JsonObject json = new JsonObject();
        json.addProperty("latA","0");
        json.addProperty("latB",  "54");
        json.addProperty("lonA",  "76");
        json.addProperty("lonB",  "143");

        Gson gson = new Gson();
        String params = gson.toJson(json);
        // The header map is read before the AppContext instance is stored in ac. Both come from
        // the same getInstance call, so the order does not change the result.
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if(ac.getToken()!=null)
            headers.put("token",ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Same four fixed values as getPointsOverview, plus current "1" and size "300", also as
     * strings. getMyPointCollections sends its paging values as JSON numbers instead.
     */
    public static RequestCall getPointsCollect( Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/getStationListCollect");
        JsonObject json = new JsonObject();
        json.addProperty("latA","0");
        json.addProperty("latB",  "54");
        json.addProperty("lonA",  "76");
        json.addProperty("lonB",  "143");
        json.addProperty("current", "1");
        json.addProperty("size","300");

        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if(ac.getToken()!=null)
            headers.put("token",ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Adds a station to favourites. The id goes in the path, so for id 7 the request posts to
     * /app/app/collection/add/7. The JsonObject is left empty, so the body is {}.
     */
    public static RequestCall collectPoint(int id, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/collection/add/"+id);

        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Removes a favourite. Same shape as collectPoint, with del in place of add in the path.
     */
    public static RequestCall cancelCollectPoint(int id, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/collection/del/"+id);

        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Pages through the user's favourites. The ints are written as JSON numbers, so current 2 and
     * size 10 give {"current":2,"size":10}.
     */
    public static RequestCall getMyPointCollections(int current, int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/collection/list");

        JsonObject json = new JsonObject();
        json.addProperty("current",current);
        json.addProperty("size",size);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Searches stations by name. The keyword is the only body field, and no token header is added.
     */
    public static RequestCall keywordSearch( String keyword, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/getAppQueryStation");
        JsonObject json = new JsonObject();
        json.addProperty("stationName",  keyword);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Fetches one station's details. The id goes in the query string, so the body is {}. Because
     * id is a long, its full decimal value goes into the URL.
     */
    public static RequestCall getPointDetail(long id,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/station/info?id="+id);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Lists the piles of one station, passed as stationId in the query. Like the other lookups
     * here, it sends {} and no token header.
     */
    public static RequestCall getPileList(long stationId,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/getPileInfo?stationId="+stationId);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Fetches one pile by id, with the same query-string and empty-body shape as getPointDetail.
     */
    public static RequestCall getPileIdInfor(long id,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/pile/info?id="+id);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * The fee id goes in the path. The header map is read before the body is built; neither step
     * depends on the other, so the order does not matter.
     */
    public static RequestCall getServiceFee(long feeId,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/serviceFee/"+feeId);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Sends both ids in the query. feeId goes under id, so getUnitFee(5, 9, cb) posts to
     * appointmentInfo?id=5&agentId=9.
     */
    public static RequestCall getUnitFee(long feeId, long agentId,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/appointmentInfo?id="+feeId+"&agentId="+agentId);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Same query pattern as getUnitFee, on the parkingInfo path. Here mediaType is set before
     * content; the builder only collects values until build, so the request is the same either
     * way.
     */
    public static RequestCall getParkFee(long feeId, long agentId,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/V1.0/parkingInfo?id="+feeId+"&agentId="+agentId);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        RequestCall request = OkHttpUtils.postString()
                .url(URL).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Sends the scanned text as the only body field, with the token header when one is stored.
     */
    public static RequestCall getScanData(String scanData, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/check");
        JsonObject json = new JsonObject();
        json.addProperty("scanData",scanData);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Starts a charge. pileSn is sent under commSn, and gunNo, chargingType and tcu are always
     * present as JSON numbers. For example, chargingNumber -1 gives
     * {"commSn":"…","gunNo":1,"chargingType":0,"tcu":0}, with no chargingNumber key.
     */
    public static RequestCall startCharge(String pileSn, int gunNo, int chargingType, int chargingNumber, int tcu, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/addChargerOrder");
        JsonObject json = new JsonObject();
        json.addProperty("commSn", pileSn);
        json.addProperty("gunNo",gunNo);
        json.addProperty("chargingType",chargingType);
        json.addProperty("tcu",tcu);
        // -1 means no charging number is sent
        if(chargingNumber!=-1)
            json.addProperty("chargingNumber",chargingNumber);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Polls charging status. orderNo appears twice, in the query string and in the body, and the
     * body also carries interconnectionFlag 0.
     */
    public static RequestCall refreshCharge(String orderNo, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/getChargingStatus?orderNo="+orderNo);
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", orderNo);
        json.addProperty("interconnectionFlag",0);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Queries one order. This path begins with /finance rather than /app, and orderNo is the last
     * path segment, so the body is {}.
     */
    public static RequestCall orderQuery(String orderNo, Callback<String> callback) {
        String URL = ChargeStationURL.format("/finance/app/order/orderNo/"+orderNo);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Stops the charge named by orderNo in the query string. The body is {} and the token header
     * is added when one is stored.
     */
    public static RequestCall stopCharge(String orderNo, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/stopCharging?orderNo="+orderNo);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Posts to the same path as getCharglist, but the body holds only isOver 0 and no paging
     * fields.
     */
    public static RequestCall getChargingList(Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/charging/list");
        JsonObject json = new JsonObject();
        json.addProperty("isOver", 0);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Same path as getChargingList. This body carries current, size and orderType 1 as numbers, so
     * the two calls differ only in what they send.
     */
    public static RequestCall getCharglist(int current,int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/charging/list");
        JsonObject json = new JsonObject();
        json.addProperty("current", current);
        json.addProperty("size", size);
        json.addProperty("orderType", 1);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Asks for the user's unfinished order. It sends {}, and the token header, when one is stored,
     * is the only user-specific data.
     */
    public static RequestCall getNoFinishCharge(Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/getUserNotOverOrder");
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Fetches company charging status. The body is {}, and there are no arguments besides the
     * callback.
     */
    public static RequestCall getCompanyCharge(Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/company/charging/list/status");
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Pages through the user's appointments, with current and size sent as JSON numbers.
     */
    public static RequestCall getMyBespeak(int current, int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/appointment/list");
        JsonObject json = new JsonObject();
        json.addProperty("current",current);
        json.addProperty("size",size);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Pages through top-up records, with the same paging body as getMyBespeak.
     */
    public static RequestCall getReChargeList(int current, int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/recharge/list");
        JsonObject json = new JsonObject();
        json.addProperty("current",current);
        json.addProperty("size",size);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Pages through parking orders, with the same current and size body as the other list calls.
     */
    public static RequestCall getParkList(int current, int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/parking/list");
        JsonObject json = new JsonObject();
        json.addProperty("current",current);
        json.addProperty("size",size);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Pages through refund records, with the same paging shape as getReChargeList.
     */
    public static RequestCall getRefundList(int current, int size, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/refund/list");
        JsonObject json = new JsonObject();
        json.addProperty("current",current);
        json.addProperty("size",size);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Fetches one top-up record. The int id is the last path segment, so id 12 posts to
     * /app/app/recharge/info/12 with body {}.
     */
    public static RequestCall getReChargeInfo(int id,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/recharge/info/"+id);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Cancels the appointment named by orderNo in the query string. The path spells cancle as it
     * stands.
     */
    public static RequestCall cancelOrder(String orderNo,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/cancleAppointment?orderNo="+orderNo);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * The query order is gunId, time, pileId, which differs from the argument order.
     * bespeakPile(3, 12, 30, cb) builds ?gunId=3&time=30&pileId=12.
     */
    public static RequestCall bespeakPile(int gunId, int pileId, int time, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/order/startAppointment?gunId="+gunId+"&time="+time+"&pileId="+pileId);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Starts a WeChat top-up. rechargeSource is 0 and rechargeType is 0. chargerAmount is a
     * double, so Gson writes 50.0 for an amount of 50.
     */
    public static RequestCall payWithWeixin(double chargerAmount,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/recharge/wxAppPay");
        JsonObject json = new JsonObject();
        json.addProperty("rechargeSource",0);
        json.addProperty("rechargeType",0);
        json.addProperty("chargerAmount",chargerAmount);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Starts an Alipay top-up. The body matches payWithWeixin except rechargeType 1, and the path
     * differs.
     */
    public static RequestCall payWithAli(double chargerAmount,Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/recharge/aliAppPay");
        JsonObject json = new JsonObject();
            json.addProperty("rechargeSource",0);
            json.addProperty("rechargeType",1);
            json.addProperty("chargerAmount",chargerAmount);

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Applies for a refund. The method takes no data, sends {}, and the only user-specific part of
     * the request is the token header when one is stored.
     */
    public static RequestCall applyRefund(Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/refund/applyRefund");
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Cancels the refund whose int id is the last path segment. The body is {}.
     */
    public static RequestCall cancelRefund(int id, Callback<String> callback) {
        String URL = ChargeStationURL.format("/app/app/refund/cancelRefund/"+id);
        JsonObject json = new JsonObject();

        Gson gson = new Gson();
        String params = gson.toJson(json);

        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    }

    /**
     * Posts {} with the token header to the getCoupon path. The caller passes no coupon data.
     */
    public static  RequestCall getCoupon(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getCoupon");

        JsonObject json = new JsonObject();
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Unlike most methods here, this one sends a form, not JSON. The id becomes a form field as
     * decimal text, so id 42 sends id=42 in a form-encoded body.
     */
    public static  RequestCall bindCoupon(int id,Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/bindCoupon");

        Map<String, String> params = new HashMap<>();
        params.put("id",id+"");
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        // The casts keep the chain typed as PostFormBuilder after url and headers, so params, a
        // form-builder method, can follow in the same expression.
        RequestCall request = ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils
                .post()
                .url(URL))
                .headers(headers))
                .params(params)
                .build();
        request.execute(callback);
        return request;

    }

    /**
     * Lists unused coupons. The body is {} with the token header; only the path differs from
     * getUsedCoupon and getExpiredCoupon.
     */
    public static  RequestCall getUnUsedCoupon(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getUnUsed");

        JsonObject json = new JsonObject();
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Lists used coupons, with the same empty-body request as getUnUsedCoupon on its own path.
     */
    public static  RequestCall getUsedCoupon(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getUsed");

        JsonObject json = new JsonObject();
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Lists expired coupons, with the same empty-body request on the getExpired path.
     */
    public static  RequestCall getExpiredCoupon(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getExpired");

        JsonObject json = new JsonObject();
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Lists received coupons, with the same empty-body request on the getReceivedCoupon path.
     */
    public static  RequestCall getReceivedCoupon(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getReceivedCoupon");

        JsonObject json = new JsonObject();
        Gson gson = new Gson();
        String params = gson.toJson(json);
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = OkHttpUtils.postString()
                .url(URL)
                .content(params)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Fetches details of one unused coupon through a form post, like bindCoupon. The id is sent as
     * a text field, with the token header when one is stored.
     */
    public static  RequestCall getUnUsedInfo(int id,Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/coupon/getUnUsedInfo");
        Map<String, String> params = new HashMap<>();
        params.put("id",id+"");
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        AppContext ac = AppContext.getInstance();
        if (ac.getToken() != null)
            headers.put("token", ac.getToken());
        RequestCall request = ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils
                .post()
                .url(URL))
                .headers(headers))
                .params(params)
                .build();
        request.execute(callback);
        return request;
    };

    /**
     * Checks the app version through a form post with type set to "1". No token header is added,
     * even when one is stored.
     */
    public static  RequestCall getVersion(Callback<String> callback){
        String URL = ChargeStationURL.format("/app/app/V1.0/getVersion");
        Map<String, String> params = new HashMap<>();
        params.put("type","1");
        Map<String, String> headers = AppContext.getInstance().getHeaders();
        RequestCall request = ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils
                .post()
                .url(URL))
                .headers(headers))
                .params(params)
                .build();
        request.execute(callback);
        return request;
    };
}
