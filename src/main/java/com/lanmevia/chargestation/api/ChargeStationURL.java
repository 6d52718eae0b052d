package com.lanmevia.chargestation.api;

import android.util.Log;

public class ChargeStationURL {
	public static int workNetMode = 0;

	// per mode: host and optional context path
	public static final String[][] URLS = {
			{"station.evcharge-a.example", null},
			{"192.168.162.105", "ChargingStation-WebMobile"},
			{"debug.vendor-b.example", "ChargingStation-WebMobile"},
			{"192.168.1.21", "WebMobile"},
			{"203.0.113.10", "WebMobile"},
			{"mobile.partner-c.example", null},
			{"203.0.113.20", "WebMobile"},
			{"partner-d.example", "WebMobile"},
			{"station.partner-e.example", "WebMobile"},
	};

	public static String getRootURL() {
		String url = null;
		// system property "chargestation.server" (host:port) points the app at another server, e.g.
		// a stand-in on this machine; without it the host table above stands
		if (System.getProperty("chargestation.server") != null) {
			url = "http://" + System.getProperty("chargestation.server");
		} else if (URLS[workNetMode][1] == null) {
			url = String.format("http://%s", URLS[workNetMode][0]);
		} else {
			url = String.format("http://%s/%s", URLS[workNetMode][0], URLS[workNetMode][1]);
		}
		return url;
	}

	public static String format(String partUrl) {
		return getRootURL() + partUrl;
	}

	public static String getAbsoluteApiUrlFromRoot(String partUrl) {
		String requset = getRootURL() + partUrl;
		Log.d("BASE_CLIENT_ROOT", "request:" + requset);
		return requset;
	}
}
