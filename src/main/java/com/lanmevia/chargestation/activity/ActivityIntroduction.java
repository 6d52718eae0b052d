/*
 * Shows an introduction page by loading an HTML file bundled in the app's assets into a WebView
 * below the base class toolbar.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;

/**
 * 版本介绍，使用webview加载本地assets中的html页面显示
 */
public class ActivityIntroduction extends EBaseActivity {
    private WebView webview;
    public static final String ABOUT_PATH = "about/about.html";//关于页面html名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        setupView();
    }

    private void setupView() {
        setupToolBar2();//这个在基类

        webview = (WebView) findViewById(R.id.webview);
        loadWebPageFromAsset();
    }

    private void loadWebPageFromAsset() {
        webview.loadUrl("file:///android_asset/about/index.html");
    }

}
