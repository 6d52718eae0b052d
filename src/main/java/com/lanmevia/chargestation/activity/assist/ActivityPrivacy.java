/*
 * Displays the user privacy text from a bundled HTML asset in a WebView with JavaScript off and
 * UTF-8 as the default encoding, below the shared toolbar. setupView must run before setupData,
 * which loads into the WebView that setupView finds.
 */
package com.lanmevia.chargestation.activity.assist;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

/**
 * 用户隐私
 */
public class ActivityPrivacy extends BaseActivity {

    private WebView mWebView;
    public static final String LICENSE_URL = "file:///android_asset/license/userPrivacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the license screen's layout, so the WebView is looked up by the same id.
        setContentView(R.layout.activity_license);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        mWebView = (WebView) findViewById(R.id.mywebview);
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    private void setupData() {
        mWebView.loadUrl(LICENSE_URL);
    }

}
