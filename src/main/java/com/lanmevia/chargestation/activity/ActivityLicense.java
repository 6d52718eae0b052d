/*
 * Shows the bundled license page from the app's assets in a WebView, with JavaScript turned off
 * and UTF-8 as the default text encoding.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;

public class ActivityLicense extends EBaseActivity {

    /**
     * Points into the APK's asset folder, so the page loads without network access.
     */
    public static final String LICENSE_URL = "file:///android_asset/license/main.html";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        mWebView = (WebView) findViewById(R.id.mywebview);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    private void setupData() {

        mWebView.loadUrl(LICENSE_URL);
    }
}
