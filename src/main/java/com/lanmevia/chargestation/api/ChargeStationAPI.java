/*
 * Builds one HTTP request per server operation of the charging app. Each endpoint method picks a
 * path, resolves it against the current server root through ChargeStationURL.format, fills a fresh
 * string map of form fields (mostly under model.* keys), and passes URL, map and callback to
 * EHttpWrapper. Where a session token is sent, it comes from the AppContext singleton in one of
 * three ways: through postWithToken or the same inline non-null and longer-than-one-character
 * check, only when isLogin() is true, or unconditionally. bespeakPile alone builds its Volley
 * request directly, sets its own retry policy and queues it on the shared Volley queue.
 * getVersionInfo uses a fixed absolute URL, so the server choice in ChargeStationURL does not
 * affect it.
 */
package com.lanmevia.chargestation.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.net.StringRequestWithHeader;

import java.util.HashMap;
import java.util.Map;

public class ChargeStationAPI {
	/**
	 * Adds the token to the caller's own map in place, so that map is changed, and then posts it.
	 * The length check skips a null token and any token of zero or one character: "a" is not sent,
	 * while "ab" is.
	 */
	public static StringRequestWithHeader postWithToken(String URL, Map<String, String> params, EHttpResponse response) {
		AppContext ac = AppContext.getInstance();
		String token = ac.getToken();
		if (token != null && token.length() > 1) {
			params.put("token", ac.getToken());
		}
		// The request is sent whether or not a token was added; when the check fails, the body has
		// no token key at all.
		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Sends no token, as it runs before a session exists. The type is written as decimal text, so
	 * type 1 gives companyFlag "1". loginSource and randomStr are fixed literals sent on every
	 * login.
	 */
	public static StringRequestWithHeader login(String user, String pwd, String message, int type, EHttpResponse response) {
		String URL = ChargeStationURL.format("/app/app/V1.0/login");
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginSource", "0");
		map.put("userName", user);
		map.put("password", pwd);
		map.put("companyFlag", type + "");
		map.put("randomStr", "34091574666412963");
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * cID is sent only when clientid is non-null, so a null id leaves the key out, while an empty
	 * string is still sent.
	 */
	public static StringRequestWithHeader register(String username, String pwd, String vcode, String clientid, EHttpResponse response) {
		String URL = ChargeStationURL.format("/register.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("model.username", username);
		map.put("model.password", pwd);
		map.put("model.vcode", vcode);
		if (clientid != null) {
			map.put("model.cID", clientid);
		}
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * This overload is chosen by a boolean second argument, which becomes the text "true" or
	 * "false". For example, getSimpleSMS(phone, true, cb) sends model.flag=true. Unlike the other
	 * methods, its declared return type is StringRequest.
	 */
	public static StringRequest getSimpleSMS(String mobileNo, boolean isSignup, EHttpResponse response) {
		String URL = ChargeStationURL.format("/sms.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("model.mobile", mobileNo);
		map.put("model.flag", isSignup ? "true" : "false");
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * This overload is chosen when the second argument is a String. It posts to a different path
	 * and takes randomStr from the constant APIForOkhttp.RANDOM_STR instead of the literal that
	 * login uses.
	 */
	public static StringRequestWithHeader getSimpleSMS(String phone, String code, EHttpResponse response) {
		String URL = ChargeStationURL.format("/app/app/sms/sendWxRegSms");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("code", code);
		map.put("randomStr", APIForOkhttp.RANDOM_STR);
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Sends no token. Both password copies go to the server as given, and nothing here compares
	 * pwd with pwdConfirm.
	 */
	public static StringRequestWithHeader findPassword(String mobileNo, String pwd, String pwdConfirm, String vcode, EHttpResponse response) {
		String URL = ChargeStationURL.format("/forget.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("model.username", mobileNo);
		map.put("model.newPassword", pwd);
		map.put("model.passwordConfirm", pwdConfirm);
		map.put("model.vcode", vcode);
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Issued as GET with no parameter map, so unlike the post methods, no token field is added
	 * here.
	 */
	public static StringRequestWithHeader logout(EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/user!logout.do");
		return EHttpWrapper.get(URL, response);
	}

	/**
	 * Uses the same token check as postWithToken, written inline; with no valid token the posted
	 * map is empty.
	 */
	public static StringRequestWithHeader getUserInfo(EHttpResponse response) {
		String URL = ChargeStationURL.format("/app/app/V1.0/userInfo");
		Map<String, String> map = new HashMap<String, String>();
		AppContext ac = AppContext.getInstance();
		String token = ac.getToken();
		if (token != null && token.length() > 1) {
			map.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Arguments are put unchanged, so a null argument is stored as a null map value rather than
	 * skipped as in setUserInfo. Because the map is a HashMap, adding the token last has no effect
	 * on field order.
	 */
	public static StringRequestWithHeader resetPassword(String oldpasswork, String password, String passwordConfirm, String vcode, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/resetpassword.do");
		Map<String, String> map = new HashMap<String, String>();
		AppContext ac = AppContext.getInstance();
		String token = ac.getToken();
		map.put("model.oldPassword", oldpasswork);
		map.put("model.newPassword", password);
		map.put("model.newPasswordConfirm", passwordConfirm);
		map.put("model.vcode", vcode);
		if (token != null && token.length() > 1) {
			map.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Each profile field is sent only if non-null, so one field can be updated alone. For example,
	 * setUserInfo(null, "hi", null, null, null, null, cb) sends model.signature plus the token if
	 * it is valid. An empty string is not null and is sent.
	 */
	public static StringRequestWithHeader setUserInfo(String realName, String signature, String mobile, String address, String zip, String cardNo, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/user!edit.do");
		Map<String, String> map = new HashMap<String, String>();
		if (realName != null) {
			map.put("model.realName", realName);
		}
		if (signature != null) {
			map.put("model.signature", signature);
		}
		if (cardNo != null) {
			map.put("model.cardNo", cardNo);
		}
		if (mobile != null) {
			map.put("model.mobile", mobile);
		}
		if (address != null) {
			map.put("model.address", address);
		}
		if (zip != null) {
			map.put("model.zip", zip);
		}
		return postWithToken(URL, map, response);
	}

	/**
	 * Both fields are optional in the same way; with both null, only a valid token is posted.
	 */
	public static StringRequestWithHeader bindPhone(String mobile, String password, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/subenterprise!bind.do");

		Map<String, String> map = new HashMap<String, String>();
		if (mobile != null) {
			map.put("model.mobile", mobile);
		}
		if (password != null) {
			map.put("model.password", password);
		}

		return postWithToken(URL, map, response);
	}

	public static StringRequestWithHeader unBindPhone(String password, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/subenterprise!unbind.do");

		Map<String, String> map = new HashMap<String, String>();
		if (password != null) {
			map.put("model.password", password);
		}
		return postWithToken(URL, map, response);
	}

	/**
	 * Always asks for page "1" of size "10" with bespeakEnum "1"; for paging, see
	 * getBespeakHistory. The token is put with no null or length check, so the map holds whatever
	 * getToken returns.
	 */
	public static StringRequestWithHeader getMyBespeak(EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/bespeak!getList.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", ac.getToken());
		map.put("model.pageIndex", "1");
		map.put("model.pageSize", "10");
		map.put("model.bespeakEnum", "1");

		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Page values go out as decimal text, e.g. page 2 of size 20 sends "2" and "20". getMyBespeak
	 * uses "1" for its first page. As in getMyBespeak, the token is put without a check.
	 */
	public static StringRequestWithHeader getBespeakHistory(int mPageIndex, int page_size, EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/bespeak!history.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", ac.getToken());
		map.put("model.pageIndex", mPageIndex + "");
		map.put("model.pageSize", page_size + "");

		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * The booking is identified only by the pile serial passed in; the token is put without a
	 * check.
	 */
	public static StringRequestWithHeader revokePileBespeak(String pileSn, EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/bespeak!revoke.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> map = new HashMap<String, String>();
		map.put("model.pileSn", pileSn);
		map.put("token", ac.getToken());

		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * Both overloads post to the same path with an unchecked token. This one sends only the
	 * mobile; the other also passes through a caller-supplied timestamp and signature, and no
	 * signing happens in this class.
	 */
	public static StringRequestWithHeader getUserBindSMS(String mobile, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/sms.do");

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", AppContext.getInstance().getToken());
		map.put("model.mobile", mobile);

		return EHttpWrapper.post(URL, map, response);
	}

	public static StringRequestWithHeader getUserBindSMS(String mobile, String timeStamp, String sign, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/sms.do");

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", AppContext.getInstance().getToken());
		map.put("model.mobile", mobile);
		map.put("model.timeStamp", timeStamp);
		map.put("model.sign", sign);

		return EHttpWrapper.post(URL, map, response);
	}

	/**
	 * This is the only method here with a fixed absolute URL, so neither workNetMode nor the
	 * chargestation.server property changes its target. phoneEnum is always "1" and no token is
	 * sent.
	 */
	public static StringRequestWithHeader getVersionInfo(EHttpResponse response) {
		String URL = "http://api.evcharge-a.example/api/version!update.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("model.phoneEnum", "1");
		return EHttpWrapper.post(URL, map, response);
	}

	public static StringRequestWithHeader getMyPointCollections(int pageIndex, int pageSize, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/collection!list.do");
		Map<String, String> params = new HashMap<String, String>();
		AppContext ac = AppContext.getInstance();
		{
			// The bare block around this only limits the scope of token; the test matches
			// postWithToken.
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}
		params.put("model.pageIndex", pageIndex + "");
		params.put("model.pageSize", pageSize + "");


		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Token inclusion here follows ac.isLogin() rather than the null-and-length test; mRecordType
	 * goes out as decimal text.
	 */
	public static StringRequestWithHeader getWalletRecord(int pageIndex, int pageSize, int mRecordType, EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/wallet!all.do");

		Map<String, String> params = new HashMap<String, String>();
		AppContext ac = AppContext.getInstance();

		params.put("model.pageIndex", pageIndex + "");
		params.put("model.pageSize", pageSize + "");
		params.put("model.recordType", mRecordType + "");
		if (ac.isLogin()){
			params.put("token", ac.getToken());
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Both ids go out as decimal text, e.g. tradingLogId 42 becomes "42"; the token again depends
	 * on isLogin().
	 */
	public static StringRequestWithHeader getConsumptiontRecord(int tradingLogId, int detailType, EHttpResponse resp) {
		String URL = ChargeStationURL.format("/charge/wallet!consume.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("model.tradingLogId", tradingLogId + "");
		params.put("model.detailType", detailType + "");
		if (ac.isLogin()){
			params.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, params, resp);
	}

	/**
	 * Built the same way as getGiftRecord; the two differ only in path and in the fixed
	 * tradingType, "2" here and "3" there.
	 */
	public static StringRequestWithHeader getRechargeRecord(int tradingLogId, EHttpResponse resp) {
		String URL = ChargeStationURL.format("/charge/wallet!recharge.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("model.tradingLogId", tradingLogId + "");
		params.put("model.tradingType", "2");
		if (ac.isLogin()){
			params.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, params, resp);
	}

	public static StringRequestWithHeader getGiftRecord(int tradingLogId, EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/wallet!gift.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("model.tradingLogId", tradingLogId + "");
		params.put("model.tradingType", "3");
		if (ac.isLogin()){
			params.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * The double amount becomes text through Double.toString. So 50 is sent as "50.0" and 0.1
	 * stays "0.1", while values below 0.001 switch to exponent form: 0.0001 becomes "1.0E-4".
	 */
	public static StringRequestWithHeader payWithAli(double tradingValue, EHttpResponse response) {
		String URL = ChargeStationURL.format("/pay/alipay.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.rechargeValue", tradingValue + "");
		return postWithToken(URL, params, response);
	}

	/**
	 * tradingNo is an int sent as decimal text; the token follows isLogin().
	 */
	public static StringRequestWithHeader cancelRecharge(int tradingNo, EHttpResponse response) {
		String URL = ChargeStationURL.format("/pay/alipay!revoke.do");
		AppContext ac = AppContext.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("model.tradingNo", tradingNo + "");
		if (ac.isLogin()){
			params.put("token", ac.getToken());
		}
		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * The amount is an int, so 50 is sent as "50", with no decimal part, unlike the "50.0" that
	 * payWithAli sends for the same value.
	 */
	public static StringRequestWithHeader payWithWeixin(int tradingValue, EHttpResponse response) {
		String URL = ChargeStationURL.format("/pay/micropay.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.rechargeValue", "" + tradingValue);
		return postWithToken(URL, params, response);
	}

	/**
	 * The scanned text is sent unchanged as model.pileSn; nothing here checks its format.
	 */
	public static StringRequestWithHeader qrScan(String content, EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/connect.do");

		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pileSn", content);

		return postWithToken(URL, params, response);
	}

	public static StringRequestWithHeader getPointsOverview(EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/overview!points.do");
		Map<String, String> params = new HashMap<String, String>();
		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * The point id is always sent, and the token only when valid, so the request goes out with or
	 * without a session.
	 */
	public static StringRequestWithHeader getPointDetail(int pid, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/pile!details.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pointId", pid + "");

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * collectPoint and cancelCollectPoint send the same key and differ only in path; "" + pid and
	 * pid + "" give the same text.
	 */
	public static StringRequestWithHeader collectPoint(int pid, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/collection!collect.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pointId", pid + "");

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	public static StringRequestWithHeader cancelCollectPoint(int pid, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/collection!undo.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pointId", "" + pid);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Coordinates follow Double.toString, with no rounding or fixed precision: 31.23 becomes
	 * "31.23". The district argument is sent under model.countryName. String fields are put even
	 * when null.
	 */
	public static StringRequestWithHeader correctPointGeography(int pid, double mLatitude, double mLongitude, String mProvince, String mCity, String mDistrict, String mAddress, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/correct.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.chargePointId", pid + "");
		params.put("model.lat", mLatitude + "");
		params.put("model.lng", mLongitude + "");
		params.put("model.provinceName", mProvince);
		params.put("model.cityName", mCity);
		params.put("model.countryName", mDistrict);
		params.put("model.address", mAddress);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * type becomes model.complaintItem as text. info is left out when null, while the point id is
	 * always sent.
	 */
	public static StringRequestWithHeader complain(int type, String info, int pid, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/correct!complaint.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.complaintItem", type + "");
		if (info != null) {
			params.put("model.complaintInfo", info);
		}
		params.put("model.chargePointId", pid + "");

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * mark goes out as decimal text, e.g. 5 becomes "5"; the comment is put as given.
	 */
	public static StringRequestWithHeader submitPointComment(int pid, String comment, int mark, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/comment!add.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pointId", pid + "");
		params.put("model.comment", comment);
		params.put("model.mark", mark + "");

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	public static StringRequestWithHeader correctPointContact(int pid, String contact, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/correct!phone.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.chargePointId", pid + "");
		params.put("model.contactNum", contact);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * isToComent selects specialFlag "true" or "false"; both the target client id and the comment
	 * id are sent in either case.
	 */
	public static StringRequestWithHeader replyComment(int toClientId, String comment, int chargePointCommentId, boolean isToComent, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/comment!toReply.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.toClientId", toClientId + "");
		params.put("model.comment", comment);
		params.put("model.chargePointCommentId", chargePointCommentId + "");
		params.put("model.specialFlag", isToComent ? "true" : "false");
		return postWithToken(URL, params, response);
	}


	/**
	 * Keywords are put raw; Volley URL-encodes form parameters when it builds the POST body.
	 */
	public static StringRequestWithHeader keywordSearch(String keywords, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/search!points.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.keys", keywords);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Builds and queues its Volley request itself instead of calling EHttpWrapper.post, which lets
	 * it set its own retry policy. The parameters and map are final because the anonymous request
	 * subclass captures them.
	 */
	public static StringRequestWithHeader bespeakPile(final String pileSn, final int bespeakTime, final String gunNum, final EHttpResponse response) {
		String URL = ChargeStationURL.format("/charge/bespeak.do");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("model.pileSn", pileSn);
		params.put("model.bespeakTime", bespeakTime + "");
		params.put("model.gunNum", gunNum);
		{
			AppContext ac = AppContext.getInstance();
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		// Volley calls getParams when it builds the body, so the map filled above is what gets
		// sent. onFinish runs Volley's own finishing first, then notifies the caller through
		// onEFinish. The success and error listeners come from the EHttpResponse getters.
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
		// Volley timeouts are in milliseconds, so the single attempt may take 20 seconds. With
		// zero retries, the backoff multiplier never comes into play.
		int socketTimeout = 20000;
		// no retries, so a booking is never sent twice
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(policy);
		// The request is queued before it is returned, so the caller receives a request that is
		// already in flight.
		AppContext.getInstance().getVolleyQueue().add(request);
		return request;
	}

	/**
	 * The body holds only the token, and only when it passes the length check; getCertification
	 * and getMyUploadPoints are built the same way.
	 */
	public static StringRequestWithHeader getCarMessage(EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/vehicleowner!vehicleInfos.do");
		Map<String, String> params = new HashMap<String, String>();

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	public static StringRequestWithHeader getCertification(EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/vehicleowner.do");
		Map<String, String> params = new HashMap<String, String>();

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * The record id goes out as decimal text as model.id.
	 */
	public static StringRequestWithHeader deleteCertification(int id, EHttpResponse response) {
		String URL = ChargeStationURL.format("/user/vehicleowner!delete.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.id", "" + id);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	public static StringRequestWithHeader getMyUploadPoints(EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/otherpile!list.do");
		Map<String, String> params = new HashMap<String, String>();

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * All four contact fields are put as given, including nulls; the token is added only if valid.
	 */
	public static StringRequestWithHeader buildMyPile(String usrName, String email, String contact, String other, EHttpResponse response) {
		String URL = ChargeStationURL.format("/other/buildpile.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.customerName", usrName);
		params.put("model.Email", email);
		params.put("model.phoneNum", contact);
		params.put("model.remark", other);

		AppContext ac = AppContext.getInstance();
		{
			String token = ac.getToken();
			if (token != null && token.length() > 1) {
				params.put("token", ac.getToken());
			}
		}

		return EHttpWrapper.post(URL, params, response);
	}

	/**
	 * Paging values become decimal text and the token is added through postWithToken.
	 */
	public static StringRequestWithHeader getMyPointComments(int pageIndex, int pageSize, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/comment!own.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.pageIndex", pageIndex + "");
		params.put("model.pageSize", pageSize + "");
		return postWithToken(URL, params, response);
	}

	public static StringRequestWithHeader deleteComment(int mCChargePointCommentId, EHttpResponse response) {
		String URL = ChargeStationURL.format("/station/comment!delete.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.chargePointCommentId", mCChargePointCommentId + "");
		return postWithToken(URL, params, response);
	}

	/**
	 * type is sent as model.id, and no token is added, so the call does not depend on a session.
	 */
	public static StringRequestWithHeader getWelcomeADsInfo(int type, EHttpResponse response) {
		String URL = ChargeStationURL.format("/homepageadv.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("model.id", "" + type);

		return EHttpWrapper.post(URL, params, response);
	}
}
