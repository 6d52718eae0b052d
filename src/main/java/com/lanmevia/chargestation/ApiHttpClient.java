/*
 * Builds the server root URL from ChargeStationURL settings and appends relative API paths to it.
 */
package com.lanmevia.chargestation;

import android.util.Log;

import com.lanmevia.chargestation.api.ChargeStationURL;

public class ApiHttpClient {
	public static final String TAG = ApiHttpClient.class.getSimpleName();
	public static String getRootURL() {
		String url;
		if(System.getProperty("chargestation.server") != null) {
			url = ChargeStationURL.getRootURL() + "/";
		}else if(ChargeStationURL.URLS[ChargeStationURL.workNetMode][1] == null) {
			url = String.format("http://%s/", ChargeStationURL.URLS[ChargeStationURL.workNetMode][0]);
		}else {
			url = String.format("http://%s/%s/", ChargeStationURL.URLS[ChargeStationURL.workNetMode][0], ChargeStationURL.URLS[ChargeStationURL.workNetMode][1]);
		}
		return url;
	}
	public static String getAbsoluteApiUrlFromRoot(String partUrl) {
		// Every call rebuilds the root, so a change to workNetMode or the system property takes
		// effect on the next request.
		String url = new StringBuilder(getRootURL()).append(partUrl).toString();
		Log.d("BASE_CLIENT_ROOT", "request:" + url);
		return url;
	}
}
