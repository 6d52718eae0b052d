/*
 * Displays the license text from a bundled HTML asset in a WebView with JavaScript off and UTF-8
 * as the default text encoding, below the shared toolbar. setupView must run before setupData,
 * because setupData loads into the WebView that setupView finds.
 */
package com.lanmevia.chargestation.activity.assist;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

/**
 * 使用授权
 */
public class ActivityLicense extends BaseActivity {

    private WebView mWebView;
    public static final String LICENSE_URL = "file:///android_asset/license/main.html";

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
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
            // UTF-8 applies when the page itself declares no encoding.
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    private void setupData() {
        mWebView.loadUrl(LICENSE_URL);
    }

}
