/*
 * Displays a web page named by the launching intent in an embedded WebView with JavaScript
 * enabled. The URL extra is required and the activity finishes without it. An optional title extra
 * fills the toolbar, and a boolean extra decides whether toolbar back opens MainActivity before
 * closing. Links load inside the same WebView, and the hardware back key walks the WebView history
 * before leaving the screen.
 */
package com.lanmevia.chargestation.activity.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;

/**
 * 使用内置的浏览器直接观看相应页面
 */
public class ActivityBrowser extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read in setupData; callers must supply KEY_URL or the screen closes at
     * once.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    private TextView mTextTitle;
    private WebView mWebView;
    public static final String KEY_IS_TO_MAIN = "key_is_to_main";
    private boolean mIsToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setupView();
        setupData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView() {
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        mTextTitle = (TextView) findViewById(R.id.toolbar_title);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // Loading every link in this same view keeps navigation inside the screen and builds the
        // history that onKeyDown walks back through.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setupData() {
        String url = getIntent().getStringExtra(KEY_URL);
        if (url == null) {
            finish();
        } else {
            mWebView.loadUrl(url);
        }

        String title = getIntent().getStringExtra(KEY_TITLE);
        if (title != null) mTextTitle.setText(title);

        // Defaults to false, so a caller that omits the extra only closes this screen on toolbar
        // back.
        mIsToMain = getIntent().getBooleanExtra(KEY_IS_TO_MAIN, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            if (mIsToMain) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the WebView has a previous page; otherwise normal
        // back handling runs and leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
