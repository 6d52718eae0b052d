/*
 * Shows the bundled help page from the app's assets in a WebView below the shared toolbar.
 */
package com.lanmevia.chargestation.activity.assist;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

/**
 * 使用帮助：显示内置的帮助页面 help/index.html
 */
public class ActivityHelp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolBar2();
        WebView webview = findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/help/index.html");
    }
}
